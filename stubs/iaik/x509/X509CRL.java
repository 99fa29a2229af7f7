// Stands in for the maker's crypto-toolkit class iaik.x509.X509CRL (toolkit not available):
// the JDK parses the CRL and does the work; extensions are read with BouncyCastle.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 CRL; adds the issuer as {@link Name}, revocation lookup and extensions as objects.
 */
public class X509CRL extends java.security.cert.X509CRL {

  /** the parsed JDK CRL */
  protected java.security.cert.X509CRL crl_;

  /** Reads a DER (or PEM) encoded CRL. */
  public X509CRL(InputStream in) throws CRLException {
    try {
      crl_ = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
    } catch (CertificateException e) {
      throw new CRLException(e);
    }
  }

  /** The entry of the given certificate, null if it is not on this CRL. */
  public RevokedCertificate containsCertificate(java.security.cert.X509Certificate cert) {
    X509CRLEntry entry = crl_.getRevokedCertificate(cert);
    return entry == null ? null : new RevokedCertificate(entry);
  }

  /** The CRL extension of the given id, null if absent. */
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    return X509Certificate.createExtension(oid, crl_.getExtensionValue(oid.getID()));
  }

  public Name getIssuerDN() {
    return new Name(crl_.getIssuerX500Principal().getEncoded());
  }

  public byte[] getEncoded() throws CRLException {
    return crl_.getEncoded();
  }

  public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
      NoSuchProviderException, SignatureException {
    crl_.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    crl_.verify(key, sigProvider);
  }

  public int getVersion() {
    return crl_.getVersion();
  }

  public Date getThisUpdate() {
    return crl_.getThisUpdate();
  }

  public Date getNextUpdate() {
    return crl_.getNextUpdate();
  }

  public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
    return crl_.getRevokedCertificate(serialNumber);
  }

  public Set getRevokedCertificates() {
    return crl_.getRevokedCertificates();
  }

  public byte[] getTBSCertList() throws CRLException {
    return crl_.getTBSCertList();
  }

  public byte[] getSignature() {
    return crl_.getSignature();
  }

  public String getSigAlgName() {
    return crl_.getSigAlgName();
  }

  public String getSigAlgOID() {
    return crl_.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return crl_.getSigAlgParams();
  }

  public String toString() {
    return crl_.toString();
  }

  public boolean isRevoked(Certificate cert) {
    return crl_.isRevoked(cert);
  }

  public boolean hasUnsupportedCriticalExtension() {
    return crl_.hasUnsupportedCriticalExtension();
  }

  public Set getCriticalExtensionOIDs() {
    return crl_.getCriticalExtensionOIDs();
  }

  public Set getNonCriticalExtensionOIDs() {
    return crl_.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return crl_.getExtensionValue(oid);
  }
}
