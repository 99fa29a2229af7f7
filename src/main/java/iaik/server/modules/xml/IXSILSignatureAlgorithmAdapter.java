/*
 * Connects the XML signature library to the crypto module. The constructor maps the signature
 * method URI to a JCA-style name, and the caller then sets a public key. verify passes the
 * inherited input bytes, the signature value and the key to the crypto module. Only the seven URIs
 * registered below are accepted.
 */
package iaik.server.modules.xml;

import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.util.URI;
import iaik.server.modules.crypto.CryptoModuleFactory;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

/**
 * Signature algorithm for the XML signature library that verifies through the crypto module.
 */
public class IXSILSignatureAlgorithmAdapter extends SignatureAlgorithm {

	// maps XML signature algorithm URIs to crypto module algorithm names
	protected static Map ixsilAlgorithmNamesMap_ = new Hashtable(8);

	static {
		// Keys are exact URI strings, so any other spelling finds nothing and the constructor
		// rejects it.
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-md5", "MD5withRSA");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160", "RIPEMD160withRSA");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig#dsa-sha1", "SHA1withDSA");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "SHA1withECDSA");
		ixsilAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "SHA256withECDSA");
	}

	public static String getAlgorithmName(String signatureAlgorithmURI) {
		return (String) ixsilAlgorithmNamesMap_.get(signatureAlgorithmURI);
	}

	protected String algorithmName_;
	protected PublicKey verificationKey_;

	public IXSILSignatureAlgorithmAdapter(String algorithmURI) throws AlgorithmException {
		// Unknown URIs are rejected here, so algorithmName_ is non-null in every constructed
		// instance.
		algorithmName_ = getAlgorithmName(algorithmURI);
		if (algorithmName_ == null) {
			throw new AlgorithmException("Algorithm.00", new Object[] { algorithmURI });
		}
		try {
			uri_ = new URI(algorithmURI);
		} catch (URIException ex) {
			throw new AlgorithmException("Algorithm.00", ex);
		}
	}

	public void setVerificationKey(PublicKey verificationKey) {
		verificationKey_ = verificationKey;
	}

	public boolean verify(byte[] signatureValue) throws AlgorithmException {
		// Both the inherited input and a key set through setVerificationKey are needed before
		// verify can run.
		if (input_ == null || verificationKey_ == null) {
			throw new AlgorithmException("Algorithm.01");
		}
		try {
			// Matches SHA1withDSA and both ECDSA names, but none of the RSA ones.
			if (algorithmName_.endsWith("DSA")) {
				// XML signatures hold r and s concatenated, the crypto module takes their DER sequence
				int n = signatureValue.length / 2;
				ASN1EncodableVector rs = new ASN1EncodableVector();
				// For a 64-byte value, bytes 0–31 become r and bytes 32–63 become s, each read as
				// an unsigned integer.
				rs.add(new ASN1Integer(new BigInteger(1, Arrays.copyOf(signatureValue, n))));
				rs.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signatureValue, n, 2 * n))));
				signatureValue = new DERSequence(rs).getEncoded();
			}
			return CryptoModuleFactory.getInstance(null).verifySignatureValue(
					input_.readAllBytes(), signatureValue, verificationKey_, algorithmName_);
		} catch (Exception ex) {
			// Any failure, including a failing read or encoding, surfaces as this exception rather
			// than false, so false comes only from the crypto module's own result.
			throw new AlgorithmException("Algorithm.02", ex);
		}
	}
}
