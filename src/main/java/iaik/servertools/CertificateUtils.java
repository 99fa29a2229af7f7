package iaik.servertools;

import iaik.x509.X509ExtensionException;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Tells whether certificates are qualified or public authority certificates.
 */
public class CertificateUtils {

  /** QCStatements (RFC 3739). */
  public static final String QC_STATEMENTS_OID = "1.3.6.1.5.5.7.1.3";

  /** QcCompliance statement (ETSI TS 101 862). */
  public static final String QC_COMPLIANCE_OID = "0.4.0.1862.1.1";

  /** Austrian public authority extension: BOOLEAN TRUE or a DirectoryString code. */
  public static final String PUBLIC_AUTHORITY_OID = "1.2.40.0.10.1.1.1";

  /** Whether the certificate's QCStatements hold QcCompliance. */
  public static boolean isQualifiedCertificate(X509Certificate certificate) throws X509ExtensionException {
    ASN1Primitive statements = getExtension(certificate, QC_STATEMENTS_OID);
    if (statements == null) {
      return false;
    }
    try {
      ASN1Sequence sequence = ASN1Sequence.getInstance(statements);
      for (int i = 0; i < sequence.size(); i++) {
        if (QC_COMPLIANCE_OID.equals(QCStatement.getInstance(sequence.getObjectAt(i)).getStatementId().getId())) {
          return true;
        }
      }
      return false;
    } catch (RuntimeException ex) {
      throw new X509ExtensionException("Invalid QCStatements extension: " + ex);
    }
  }

  /** Whether the certificate has the public authority extension. */
  public static boolean isPublicAuthorityCertificate(X509Certificate certificate) throws X509ExtensionException {
    ASN1Primitive value = getExtension(certificate, PUBLIC_AUTHORITY_OID);
    return (value instanceof ASN1Boolean) ? ((ASN1Boolean)value).isTrue() : value != null;
  }

  /** The public authority code of the certificate, or <code>null</code>. */
  public static String getPublicAuthorityID(X509Certificate certificate) throws X509ExtensionException {
    ASN1Encodable value = getExtension(certificate, PUBLIC_AUTHORITY_OID);
    return (value instanceof ASN1String) ? ((ASN1String)value).getString() : null;
  }

  /** The parsed value of extension <code>oid</code>, or <code>null</code>. */
  protected static ASN1Primitive getExtension(X509Certificate certificate, String oid)
    throws X509ExtensionException {
    byte[] encoded = certificate.getExtensionValue(oid);
    if (encoded == null) {
      return null;
    }
    try {
      return ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(encoded).getOctets());
    } catch (Exception ex) {
      throw new X509ExtensionException("Invalid extension " + oid + ": " + ex);
    }
  }
}
