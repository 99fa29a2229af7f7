/*
 * Builds self-signed RSA test certificates that carry at most one non-critical extension and
 * checks how CertificateUtils reads them. One check decides whether a QC statements extension
 * makes a certificate qualified. The other reads the public-authority extension, either as a
 * boolean flag or as an authority code string.
 */
package iaik.servertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iaik.TestHelper;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateUtilsTest
{

  private static KeyPair keys_;

  @BeforeClass
  public static void makeKeys() throws Exception
  {
    keys_ = TestHelper.rsaKeyPair(1024);
  }

  /**
   * Subject and issuer are both "CN=Holder" and the certificate is signed with its own key, valid
   * from one day before now to one day after; a null oid gives a certificate with no extensions.
   */
  private static X509Certificate certificate(String oid, ASN1Encodable value) throws Exception
  {
    Extension[] extensions = (oid == null) ? null
        : new Extension[] { Extension.create(new ASN1ObjectIdentifier(oid), false, value) };
    return TestHelper.certificate("CN=Holder", keys_.getPublic(), "CN=Holder", keys_.getPrivate(), TestHelper.days(-1),
        TestHelper.days(1), extensions);
  }

  private static DERSequence statements(String statementId)
  {
    return new DERSequence(new QCStatement(new ASN1ObjectIdentifier(statementId)));
  }

  @Test
  public void qualifiedOnlyWithQcCompliance() throws Exception
  {
    assertTrue(CertificateUtils.isQualifiedCertificate(
        certificate(CertificateUtils.QC_STATEMENTS_OID, statements(CertificateUtils.QC_COMPLIANCE_OID))));
    // A QC statements extension whose only statement has some other id does not count as
    // qualified.
    assertFalse(CertificateUtils.isQualifiedCertificate(
        certificate(CertificateUtils.QC_STATEMENTS_OID, statements("0.4.0.1862.1.4"))));
    assertFalse(CertificateUtils.isQualifiedCertificate(certificate(null, null)));
  }

  @Test
  public void publicAuthorityByFlagOrCode() throws Exception
  {
    // A TRUE boolean value marks a public authority but carries no code, so the ID lookup below
    // yields null.
    X509Certificate flagged = certificate(CertificateUtils.PUBLIC_AUTHORITY_OID, ASN1Boolean.TRUE);
    assertTrue(CertificateUtils.isPublicAuthorityCertificate(flagged));
    assertNull(CertificateUtils.getPublicAuthorityID(flagged));
    // A UTF8 string value both marks the authority and is returned unchanged as its ID.
    X509Certificate coded = certificate(CertificateUtils.PUBLIC_AUTHORITY_OID, new DERUTF8String("BMI-123"));
    assertTrue(CertificateUtils.isPublicAuthorityCertificate(coded));
    assertEquals("BMI-123", CertificateUtils.getPublicAuthorityID(coded));
    // An explicit FALSE flag is rejected the same way as a missing extension.
    assertFalse(CertificateUtils.isPublicAuthorityCertificate(
        certificate(CertificateUtils.PUBLIC_AUTHORITY_OID, ASN1Boolean.FALSE)));
    assertFalse(CertificateUtils.isPublicAuthorityCertificate(certificate(null, null)));
  }
}
