/*
 * Implements an IXSIL digest algorithm by mapping the XML signature digest URI to a crypto module
 * algorithm name and hashing the inherited input stream through that module. The two static maps
 * give the lookup in both directions, and the constructor accepts only URIs present in the table.
 * toElement writes the DigestMethod element for the stored URI, and digest, which needs the input
 * stream set beforehand, returns the hash bytes as a new stream.
 */
package iaik.server.modules.xml;

import iaik.io.utils.Util;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.crypto.InputStreamHashEngine;
import iaik.servertools.CollectionUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IXSILDigestAlgorithmAdapter extends DigestAlgorithm {

	// maps XML signature digest algorithm URIs to crypto module algorithm names
	protected static Map ixsilAlgorithmNamesMap_ = new Hashtable(4);

	static {
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#md5", "MD5");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#md2", "MD2");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig-more#ripemd128",
				"RIPEMD128");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig-more#ripemd160",
				"RIPEMD160");
	}

	/**
	 * Built once from the forward table, so a name such as SHA-256 maps back to the xmlenc sha256
	 * URI; it holds only the entries put in above.
	 */
	protected static Map ixsilAlgorithmURIMap_ = CollectionUtils.invert(ixsilAlgorithmNamesMap_);

	public static String getAlgorithmName(String digestAlgorithmURI) {
		return (String) ixsilAlgorithmNamesMap_.get(digestAlgorithmURI);
	}

	public static String getAlgorithmURI(String digestAlgorithmName) {
		return (String) ixsilAlgorithmURIMap_.get(digestAlgorithmName);
	}

	protected String uriString_;
	protected String algorithmName_;
	/**
	 * Passed to CryptoModuleFactory when digesting; it stays null unless setTransactionId is
	 * called first.
	 */
	protected TransactionId transactionId_;

	public IXSILDigestAlgorithmAdapter(String algorithmURI) throws AlgorithmException {
		if (algorithmURI == null) {
			throw new NullPointerException("Argument \"algorithmURI\" must not be null.");
		}
		// Lookup is an exact string match on the table, so the xmldsig sha1 URI is accepted while
		// any other spelling throws Algorithm.00.
		String algorithmName = getAlgorithmName(algorithmURI);
		if (algorithmName == null) {
			Object[] params = { algorithmURI.toString() };
			throw new AlgorithmException("Algorithm.00", params);
		}
		setURI(algorithmURI);
		setAlgorithmName(algorithmName);
	}

	public void setAlgorithmName(String algorithmName) {
		algorithmName_ = algorithmName;
	}

	public String getAlgorithmName() {
		return algorithmName_;
	}

	public void setTransactionId(TransactionId transactionId) {
		transactionId_ = transactionId;
	}

	public TransactionId getTransactionId() {
		return transactionId_;
	}

	// begin Algorithm
	public URI getURI() {
		return uri_;
	}

	/**
	 * A null URI is ignored, leaving the previous values in place.
	 */
	public void setURI(URI uri) {
		if (uri != null) {
			uri_ = uri;
			uriString_ = uri.toString();
		}
	}

	public void setURI(String algorithmURI) {
		if (algorithmURI == null) {
			throw new NullPointerException("Argument \"algorithmURI\" must not be null.");
		}
		// The raw string is kept even when it does not parse; in that case uri_ becomes null and
		// toElement later fails with Algorithm.20.
		uriString_ = algorithmURI;
		try {
			uri_ = new URI(algorithmURI);
		} catch (URIException ex) {
			uri_ = null;
		}
	}

	public Element toElement(Document signatureDOMDoc) throws AlgorithmException {
		Utils.checkArgForNull(signatureDOMDoc, "signatureDOMDoc");
		if (uri_ == null) {
			throw new AlgorithmException("Algorithm.20");
		}
		Element algorithmDOMElem = signatureDOMDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
				IXSILInit.getInitProperty("namespacePrefix.XMLSignature") + "DigestMethod");
		algorithmDOMElem.setAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Algorithm",
				uri_.toString());
		return algorithmDOMElem;
	}

	// end Algorithm

	public InputStream digest() throws AlgorithmException {
		if (input_ == null) {
			throw new AlgorithmException("Algorithm.01");
		}
		try {
			CryptoModule cryptoModule = CryptoModuleFactory.getInstance(transactionId_);
			InputStreamHashEngine streamHasher = cryptoModule.getInputStreamHashEngine(input_,
					algorithmName_);
			// force complete reading of the input stream
			Util.forward(streamHasher.getInputStream(), null, null);
			// The hash bytes are handed back as a fresh stream, for example 20 bytes for SHA-1.
			byte[] digestValue = streamHasher.getHash();
			return new ByteArrayInputStream(digestValue);
		} catch (Exception ex) {
			// AlgorithmExceptions pass through unchanged; any other failure from the crypto module
			// or from reading the stream is wrapped as Algorithm.02.
			if (ex instanceof AlgorithmException) {
				throw (AlgorithmException) ex;
			} else {
				throw new AlgorithmException("Algorithm.02", ex);
			}
		}
	}
}
