/*
 * Parses the ETSI SigningCertificate element into one CertID per Cert descendant, in document
 * order. Each CertID holds the digest algorithm URI, the decoded digest, the issuer name and the
 * serial number text. CertID.identifies matches a certificate against all three facts and turns
 * any failure into a non-match.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.IXSILDigestAlgorithmAdapter;
import iaik.server.modules.xml.SigningCertificate;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ETSI SigningCertificate property: a list of Cert elements (CertDigest, IssuerSerial).
 */
class SigningCertificateImplementation extends ETSIProperty implements SigningCertificate {
  protected List certIDs_ = new Vector();

  protected SigningCertificateImplementation(Element element) {
    element_ = element;
    // Finds Cert elements at any depth below the property element, in the ETSI namespace only.
    NodeList certs = element.getElementsByTagNameNS(ETSI_NAMESPACE, "Cert");
    for (int i = 0; i < certs.getLength(); i++) {
      certIDs_.add(new CertID((Element)certs.item(i)));
    }
  }

  public List getCertificateIdentifiers() {
    return certIDs_;
  }

  /**
   * One Cert element.
   */
  protected static class CertID implements SigningCertificate.CertIDType {
    protected String digestAlgorithmURI_;
    protected byte[] digestValue_;
    protected String issuerName_;
    protected String serialNumber_;

    protected CertID(Element cert) {
      // DigestMethod and DigestValue are found in any namespace, and the first match wins.
      Element method = (Element)cert.getElementsByTagNameNS("*", "DigestMethod").item(0);
      digestAlgorithmURI_ = (method != null) ? method.getAttribute("Algorithm") : null;
      String value = getChildText(cert, "DigestValue");
      // The MIME decoder accepts base64 text broken across lines, as it often is in XML.
      digestValue_ = (value != null) ? Base64.getMimeDecoder().decode(value) : null;
      issuerName_ = getChildText(cert, "X509IssuerName");
      serialNumber_ = getChildText(cert, "X509SerialNumber");
    }

    /** Matches digest, issuer and serial number of <code>certificate</code>. */
    public boolean identifies(X509Certificate certificate) {
      try {
        MessageDigest digest =
          MessageDigest.getInstance(IXSILDigestAlgorithmAdapter.getAlgorithmName(digestAlgorithmURI_));
        // The digest is taken over the DER encoding of the whole certificate. The serial number
        // must be decimal text, so hex such as "1A" fails the parse. Issuer names are compared as
        // X500Principal objects rather than as raw strings.
        return Arrays.equals(digest.digest(certificate.getEncoded()), digestValue_)
          && new BigInteger(serialNumber_).equals(certificate.getSerialNumber())
          && new X500Principal(issuerName_).equals(certificate.getIssuerX500Principal());
      } catch (Exception ex) {
        // Missing fields, an unknown algorithm or unparseable names and numbers all end here as
        // false, never as an exception.
        return false;
      }
    }
  }
}
