package iaik.server.modules.xml;

import iaik.ixsil.algorithms.AlgorithmFactoryDefaultImpl;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmFactoryException;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

public class IXSILAlgorithmFactory extends AlgorithmFactoryDefaultImpl {

	public DigestAlgorithm createDigestAlgorithm(URI algorithmURI) throws AlgorithmFactoryException {
		Utils.checkArgForNull(algorithmURI, "algorithmURI");
		try {
			DigestAlgorithm digestAlgorithm = new IXSILDigestAlgorithmAdapter(
					algorithmURI.toString());
			return digestAlgorithm;
		} catch (Exception e) {
			Object[] params = { algorithmURI.toString() };
			throw new AlgorithmFactoryException("AlgorithmFactory.02", params, e);
		}
	}

	public SignatureAlgorithm createSignatureAlgorithm(URI algorithmURI)
			throws AlgorithmFactoryException {
		Utils.checkArgForNull(algorithmURI, "algorithmURI");
		try {
			SignatureAlgorithm signatureAlgorithm = new IXSILSignatureAlgorithmAdapter(
					algorithmURI.toString());
			return signatureAlgorithm;
		} catch (Exception ex) {
			Object[] params = { algorithmURI.toString() };
			throw new AlgorithmFactoryException("AlgorithmFactory.02", params, ex);
		}
	}
}
