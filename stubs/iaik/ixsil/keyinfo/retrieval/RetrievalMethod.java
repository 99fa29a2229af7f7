// Stands in for the maker's IXSIL class iaik.ixsil.keyinfo.retrieval.RetrievalMethod.
package iaik.ixsil.keyinfo.retrieval;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.core.VerifierReference;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.exceptions.RetrievalMethodException;
import iaik.ixsil.keyinfo.x509.X509Data;
import iaik.ixsil.util.DOMUtils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import org.w3c.dom.Element;

/** A ds:RetrievalMethod: dereferenced and transformed like a reference, read as its Type says. */
public class RetrievalMethod {

  protected static final String DS = "http://www.w3.org/2000/09/xmldsig#";

  protected String type_;
  protected VerifierReference reference_;

  public RetrievalMethod(Element retrievalMethod, Verifier verifier) throws ReferenceException {
    type_ = retrievalMethod.getAttribute("Type");
    reference_ = new VerifierReference(retrievalMethod, verifier);
  }

  public boolean refersToDSAKeyValue() {
    return (DS + "DSAKeyValue").equals(type_);
  }

  public boolean refersToRSAKeyValue() {
    return (DS + "RSAKeyValue").equals(type_);
  }

  public boolean refersToX509Data() {
    return (DS + "X509Data").equals(type_);
  }

  public boolean refersToRawX509Certificate() {
    return (DS + "rawX509Certificate").equals(type_);
  }

  public PublicKey toRSAPublicKey() throws RetrievalMethodException {
    Element e = toElement();
    return toKey("RSA", new RSAPublicKeySpec(number(e, "Modulus"), number(e, "Exponent")));
  }

  public PublicKey toDSAPublicKey() throws RetrievalMethodException {
    Element e = toElement();
    return toKey("DSA", new DSAPublicKeySpec(number(e, "Y"), number(e, "P"), number(e, "Q"), number(e, "G")));
  }

  public X509Certificate toX509Certificate() throws RetrievalMethodException {
    try {
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
        new ByteArrayInputStream(reference_.getHashInput()));
    } catch (Exception ex) {
      throw new RetrievalMethodException("RetrievalMethod.01", ex);
    }
  }

  public X509Data toX509Data() throws RetrievalMethodException {
    try {
      return new X509Data(toElement());
    } catch (Exception ex) {
      throw new RetrievalMethodException("RetrievalMethod.02", ex);
    }
  }

  protected Element toElement() throws RetrievalMethodException {
    try {
      return reference_.getTransformedElement();
    } catch (ReferenceException ex) {
      throw new RetrievalMethodException("RetrievalMethod.00", ex);
    }
  }

  protected static BigInteger number(Element keyValue, String name) {
    Element e = DOMUtils.getChild(keyValue, name);
    return e == null ? null : new BigInteger(1, Base64.getMimeDecoder().decode(DOMUtils.getCharacterData(e)));
  }

  protected static PublicKey toKey(String algorithm, java.security.spec.KeySpec spec)
    throws RetrievalMethodException {
    try {
      return KeyFactory.getInstance(algorithm).generatePublic(spec);
    } catch (Exception ex) {
      throw new RetrievalMethodException("RetrievalMethod.03", ex);
    }
  }
}
