/*
 * Replaces the default IXSIL algorithm factory so that digest and signature algorithms are built
 * as adapters keyed by the algorithm URI string.
 */
package iaik.server.modules.xml;

import iaik.ixsil.algorithms.AlgorithmFactoryDefaultImpl;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmFactoryException;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

public class IXSILAlgorithmFactory extends AlgorithmFactoryDefaultImpl {

	/**
	 * Any exception raised while building the adapter, for example for an unknown URI, is
	 * rewrapped as AlgorithmFactory.02 carrying the URI; the null check sits before the try, so
	 * its failure is not rewrapped.
	 */
	public DigestAlgorithm createDigestAlgorithm(URI algorithmURI) throws AlgorithmFactoryException {
		Utils.checkArgForNull(algorithmURI, "algorithmURI");
		try {
			return new IXSILDigestAlgorithmAdapter(algorithmURI.toString());
		} catch (Exception e) {
			Object[] params = { algorithmURI.toString() };
			throw new AlgorithmFactoryException("AlgorithmFactory.02", params, e);
		}
	}

	public SignatureAlgorithm createSignatureAlgorithm(URI algorithmURI)
			throws AlgorithmFactoryException {
		Utils.checkArgForNull(algorithmURI, "algorithmURI");
		try {
			return new IXSILSignatureAlgorithmAdapter(algorithmURI.toString());
		} catch (Exception ex) {
			Object[] params = { algorithmURI.toString() };
			throw new AlgorithmFactoryException("AlgorithmFactory.02", params, ex);
		}
	}
}
