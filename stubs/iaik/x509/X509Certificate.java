// Stands in for the maker's crypto-toolkit class iaik.x509.X509Certificate (toolkit not available):
// the JDK parses the certificate and does the work; extensions are read with BouncyCastle.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.ReasonCode;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * An X.509 certificate; adds the SHA-1 fingerprint, names as {@link Name} and extensions as objects.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  /** the extension classes by the id in their <code>oid</code> */
  private static final Map EXTENSIONS = new HashMap();

  static {
    Class[] c = { AuthorityKeyIdentifier.class, SubjectKeyIdentifier.class, BasicConstraints.class, KeyUsage.class,
      CertificatePolicies.class, PolicyMappings.class, PolicyConstraints.class, InhibitAnyPolicy.class,
      NameConstraints.class, SubjectAltName.class, CRLDistributionPoints.class, IssuingDistributionPoint.class,
      ReasonCode.class };
    try {
      for (int i = 0; i < c.length; i++) {
        EXTENSIONS.put(((ObjectID) c[i].getField("oid").get(null)).getID(), c[i]);
      }
    } catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** the parsed JDK certificate */
  protected java.security.cert.X509Certificate cert_;

  /** Reads a DER (or PEM) encoded certificate. */
  public X509Certificate(InputStream in) throws CertificateException {
    cert_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
  }

  public X509Certificate(byte[] encoded) throws CertificateException {
    this(new ByteArrayInputStream(encoded));
  }

  /** The SHA-1 hash of the DER encoding. */
  public byte[] getFingerprintSHA() {
    try {
      return MessageDigest.getInstance("SHA-1").digest(cert_.getEncoded());
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  /**
   * The extension of the given id as object of its class in iaik.x509.extensions, null if absent.
   * @throws X509ExtensionInitException if the value cannot be parsed or no class is known for the id
   */
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    return createExtension(oid, cert_.getExtensionValue(oid.getID()));
  }

  /** Makes the extension object of the given id from the DER OCTET STRING <code>value</code> (null: null). */
  static Object createExtension(ObjectID oid, byte[] value) throws X509ExtensionInitException {
    if (value == null) {
      return null;
    }
    Class c = (Class) EXTENSIONS.get(oid.getID());
    if (c == null) {
      throw new X509ExtensionInitException("No class known for extension " + oid.getName());
    }
    Throwable cause;
    try {
      return c.getConstructor(new Class[] { byte[].class }).newInstance(
          new Object[] { ASN1OctetString.getInstance(value).getOctets() });
    } catch (InvocationTargetException e) {
      cause = e.getTargetException();
    } catch (Exception e) {
      cause = e;
    }
    X509ExtensionInitException x = new X509ExtensionInitException("Cannot parse extension " + oid.getName() + ": "
        + cause);
    x.initCause(cause);
    throw x;
  }

  public Name getIssuerDN() {
    return new Name(cert_.getIssuerX500Principal().getEncoded());
  }

  public Name getSubjectDN() {
    return new Name(cert_.getSubjectX500Principal().getEncoded());
  }

  /** The public key; a DSA key is given as {@link iaik.security.dsa.DSAPublicKey}, which may lack parameters. */
  public PublicKey getPublicKey() {
    PublicKey key = cert_.getPublicKey();
    if (key instanceof DSAPublicKey) {
      DSAPublicKey dsa = (DSAPublicKey) key;
      return new iaik.security.dsa.DSAPublicKey(dsa.getY(), dsa.getParams());
    }
    return key;
  }

  public X500Principal getIssuerX500Principal() {
    return cert_.getIssuerX500Principal();
  }

  public X500Principal getSubjectX500Principal() {
    return cert_.getSubjectX500Principal();
  }

  public void checkValidity() throws java.security.cert.CertificateExpiredException,
      java.security.cert.CertificateNotYetValidException {
    cert_.checkValidity();
  }

  public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException,
      java.security.cert.CertificateNotYetValidException {
    cert_.checkValidity(date);
  }

  public int getVersion() {
    return cert_.getVersion();
  }

  public BigInteger getSerialNumber() {
    return cert_.getSerialNumber();
  }

  public Date getNotBefore() {
    return cert_.getNotBefore();
  }

  public Date getNotAfter() {
    return cert_.getNotAfter();
  }

  public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException {
    return cert_.getTBSCertificate();
  }

  public byte[] getSignature() {
    return cert_.getSignature();
  }

  public String getSigAlgName() {
    return cert_.getSigAlgName();
  }

  public String getSigAlgOID() {
    return cert_.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return cert_.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return cert_.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return cert_.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return cert_.getKeyUsage();
  }

  public int getBasicConstraints() {
    return cert_.getBasicConstraints();
  }

  public byte[] getEncoded() throws java.security.cert.CertificateEncodingException {
    return cert_.getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key, sigProvider);
  }

  public String toString() {
    return cert_.toString();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return cert_.hasUnsupportedCriticalExtension();
  }

  public Set getCriticalExtensionOIDs() {
    return cert_.getCriticalExtensionOIDs();
  }

  public Set getNonCriticalExtensionOIDs() {
    return cert_.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return cert_.getExtensionValue(oid);
  }
}
