package iaik.server.modules.xml;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The SigningCertificate property.
 */
public interface SigningCertificate extends Property {

  /** The identifiers (<code>CertIDType</code>) of the certificates. */
  public List getCertificateIdentifiers();

  /**
   * Identifies a certificate by its digest and issuer/serial.
   */
  public interface CertIDType {

    /** Tells whether this identifier matches <code>certificate</code>. */
    public boolean identifies(X509Certificate certificate);
  }
}
