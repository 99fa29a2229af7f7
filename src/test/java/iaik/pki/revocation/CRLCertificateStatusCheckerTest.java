/*
 * Runs revocation-enabled validations through one PKIModule whose directory trust store holds two
 * self-signed roots, ROOT and OTHER. Each test writes a CRL into a temporary file and issues
 * end-entity certificates whose CRL distribution point is that file's URI. It then checks for a
 * valid result or a REVOCATION failure whose status is Invalid, or Unknown with a reason. The
 * profile is shared and changed by crlKeptWithinMaxAge, while the DSA test builds its own module.
 * cert, crl and entry build the fixtures, and status and unknownReason assert the failure and pull
 * out its status.
 */
package iaik.pki.revocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iaik.TestHelper;
import iaik.logging.TransactionId;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.security.dsa.DSAPublicKey;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.x509.X509Certificate;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CRL checking while the PKI module validates certificates named by CRL distribution points.
 */
public class CRLCertificateStatusCheckerTest {

  /**
   * ROOT issues every end entity; OTHER acts as the separate CRL issuer in the indirect CRL test
   * and as the wrong signer in unreachableOrUntrustedCrl.
   */
  private static final String ROOT = "CN=CRL Root", OTHER = "CN=CRL Other";

  @ClassRule
  public static TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * otherKeys_ is also the subject key of every end-entity certificate.
   */
  private static KeyPair rootKeys_, otherKeys_;

  private static DefaultPKIProfile profile_;

  private static PKIModule module_;

  @BeforeClass
  public static void setUp() throws Exception {
    rootKeys_ = TestHelper.rsaKeyPair(1024);
    otherKeys_ = TestHelper.rsaKeyPair(1024);
    File trust = tmp_.newFolder();
    TestHelper.write(new File(trust, "root.der"),
        TestHelper.caCertificate(ROOT, rootKeys_.getPublic(), ROOT, rootKeys_.getPrivate()).getEncoded());
    TestHelper.write(new File(trust, "other.der"),
        TestHelper.caCertificate(OTHER, otherKeys_.getPublic(), OTHER, otherKeys_.getPrivate()).getEncoded());
    // The factory is configured without cert stores before the module is requested; the DSA test
    // later reuses this configuration.
    PKIFactory.getInstance().configure(new DefaultPKIConfiguration(new CertStoreParameters[0]), null);
    profile_ = new DefaultPKIProfile(new DefaultTrustStoreProfile("crl", "directory", trust.getPath()));
    // Revocation checking is on for the shared profile.
    profile_.setRevocationChecking(true);
    module_ = PKIFactory.getInstance().getPKIModule(profile_);
  }

  /** A certificate of ROOT whose distribution point names the file, limited to reasons (0: all). */
  private static X509Certificate cert(File crl, int reasons, String crlIssuer) throws Exception {
    // Several certificates share the name CN=EE and the same distribution point. The tests revoke
    // one and not another, so they rely on each call giving a different serial number.
    return TestHelper.iaik(TestHelper.certificate("CN=EE", otherKeys_.getPublic(), ROOT, rootKeys_.getPrivate(),
        TestHelper.days(-1), TestHelper.days(365), new Extension[] {
          TestHelper.crlDistributionPoint(crl.toURI().toString(), reasons, crlIssuer) }));
  }

  private static void crl(File file, String issuer, PrivateKey key, Object[][] entries, Extension ext)
      throws Exception {
    // The CRL is dated one minute before now. entries may be null for an empty CRL, and ext is an
    // optional single CRL extension.
    TestHelper.write(file, TestHelper.crl(issuer, key, new Date(System.currentTimeMillis() - 60000), entries,
        ext == null ? null : new Extension[] { ext }));
  }

  /** A CRL entry revoking cert the given milliseconds ago (negative: in the future). */
  private static Object[] entry(X509Certificate cert, long ago, int reason) {
    // Holds the serial, the revocation time and the reason code. For example, ago 60000 gives a
    // time one minute ago, and -3600000 gives one hour in the future.
    return new Object[] { cert.getSerialNumber(), new Date(System.currentTimeMillis() - ago), Integer.valueOf(reason) };
  }

  private static PKIResult validate(X509Certificate cert) throws Exception {
    // No additional certificates and no key usage requirement are given.
    return module_.validateCertificate(new Date(), cert, null, null, new TransactionId("crl"));
  }

  /** The revocation status that made the validation fail. */
  private static RevocationStatus status(X509Certificate cert) throws Exception {
    PKIResult result = validate(cert);
    // Checks that the failure is a revocation failure before returning its status.
    assertFalse(result.isCertificateValid());
    ValidationResultInvalid invalid = (ValidationResultInvalid) result.getValidationResult();
    assertEquals("REVOCATION", invalid.getFailedReason());
    return invalid.getCertificateStatus();
  }

  private static String unknownReason(X509Certificate cert) throws Exception {
    RevocationStatus status = status(cert);
    // Only an Unknown status carries a reason, so the cast follows the check.
    assertEquals("Unknown", status.getStatusCode());
    return ((RevocationStatusUnknown) status).getUnknownReason();
  }

  @Test
  public void revokedCertificateIsInvalid() throws Exception {
    File file = tmp_.newFile();
    X509Certificate good = cert(file, 0, null), bad = cert(file, 0, null);
    // Signed by the issuer's own key and listing only bad, so good passes and bad is Invalid.
    crl(file, ROOT, rootKeys_.getPrivate(), new Object[][] { entry(bad, 60000, CRLReason.keyCompromise) }, null);
    assertTrue(validate(good).isCertificateValid());
    assertEquals("Invalid", status(bad).getStatusCode());
  }

  @Test
  public void holdAndRevocationAfterTheDate() throws Exception {
    File file = tmp_.newFile();
    X509Certificate held = cert(file, 0, null), later = cert(file, 0, null);
    // The revocation time for later lies one hour after the validation time.
    crl(file, ROOT, rootKeys_.getPrivate(), new Object[][] { entry(held, 60000, CRLReason.certificateHold),
      entry(later, -3600000, CRLReason.keyCompromise) }, null);
    // A hold is reported as Unknown with reason CertificateOnHold, not as Invalid.
    assertEquals("CertificateOnHold", unknownReason(held));
    assertTrue(validate(later).isCertificateValid());
  }

  @Test
  public void unreachableOrUntrustedCrl() throws Exception {
    // The named file is never created, so the CRL cannot be fetched.
    assertEquals("ServiceUnavailable", unknownReason(cert(new File(tmp_.getRoot(), "none.crl"), 0, null)));
    File file = tmp_.newFile();
    X509Certificate cert = cert(file, 0, null);
    // The CRL carries ROOT's name but is signed with OTHER's key, so its signature does not verify
    // and the status is Unknown with reason Unspecified.
    crl(file, ROOT, otherKeys_.getPrivate(), null, null);
    assertEquals("Unspecified", unknownReason(cert));
  }

  @Test
  public void distributionPointNotCoveringAllReasons() throws Exception {
    File file = tmp_.newFile();
    // The distribution point lists only two reasons, so the CRL fetched from it is expected to
    // leave the status Unknown.
    X509Certificate cert = cert(file, ReasonFlags.keyCompromise | ReasonFlags.cACompromise, null);
    crl(file, ROOT, rootKeys_.getPrivate(), null, null);
    assertEquals("Unspecified", unknownReason(cert));
  }

  @Test
  public void indirectCrlMustBeMarked() throws Exception {
    File file = tmp_.newFile();
    // The distribution point names OTHER as CRL issuer, so the CRL is signed by a party other than
    // the certificate issuer.
    X509Certificate cert = cert(file, 0, OTHER);
    // The fifth argument of IssuingDistributionPoint is the indirectCRL flag; set to true, it
    // makes this CRL acceptable for the certificate.
    crl(file, OTHER, otherKeys_.getPrivate(), null, new Extension(Extension.issuingDistributionPoint, true,
        new IssuingDistributionPoint(null, false, false, null, true, false).getEncoded()));
    assertTrue(validate(cert).isCertificateValid());
    // Without the indirectCRL flag, or with no issuing distribution point at all, the CRL is not
    // accepted for this certificate.
    crl(file, OTHER, otherKeys_.getPrivate(), null, new Extension(Extension.issuingDistributionPoint, true,
        new IssuingDistributionPoint(null, false, false, null, false, false).getEncoded()));
    assertEquals("Unspecified", unknownReason(cert));
    crl(file, OTHER, otherKeys_.getPrivate(), null, null);
    assertEquals("Unspecified", unknownReason(cert));
  }

  @Test
  public void crlKeptWithinMaxAge() throws Exception {
    File file = tmp_.newFile();
    X509Certificate cert = cert(file, 0, null);
    crl(file, ROOT, rootKeys_.getPrivate(), null, null);
    // Sets a one-hour maximum age for this URI on the shared profile.
    profile_.setMaxRevocationAge(file.toURI().toString(), 3600000);
    assertTrue(validate(cert).isCertificateValid());
    crl(file, ROOT, rootKeys_.getPrivate(), new Object[][] { entry(cert, 60000, CRLReason.keyCompromise) }, null);
    // Although the file now revokes the certificate, the result stays valid, which shows the CRL
    // read a moment ago is kept within the one-hour age.
    assertTrue(validate(cert).isCertificateValid());
    // With age 0 the kept CRL no longer counts, the new file is read and the certificate is
    // Invalid.
    profile_.setMaxRevocationAge(file.toURI().toString(), 0);
    assertEquals("Invalid", status(cert).getStatusCode());
  }

  /** The CRL of a DSA CA whose key has no domain parameters is verified with the parameters of the root's key. */
  @Test
  public void dsaCaInheritingDomainParametersVerifiesItsCrl() throws Exception {
    KeyPair root = TestHelper.keyPair("DSA", 2048);
    KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
    DSAParams params = ((DSAKey) root.getPublic()).getParams();
    // The CA key pair is generated with the root key's p, q and g.
    generator.initialize(new DSAParameterSpec(params.getP(), params.getQ(), params.getG()));
    KeyPair ca = generator.generateKeyPair();
    File trust = tmp_.newFolder(), rootCrl = tmp_.newFile(), caCrl = tmp_.newFile();
    TestHelper.write(new File(trust, "dsa.der"),
        TestHelper.caCertificate("CN=DSA Root", root.getPublic(), "CN=DSA Root", root.getPrivate()).getEncoded());
    // The CA certificate gets only the public value Y with null parameters, so its key must
    // inherit the domain parameters from the root.
    DSAPublicKey inheriting = new DSAPublicKey(((java.security.interfaces.DSAPublicKey) ca.getPublic()).getY(), null);
    // The CA certificate is a cA with its own distribution point to an empty root CRL, so the CA
    // itself is also checked for revocation.
    X509Certificate[] caCert = { TestHelper.iaik(TestHelper.certificate("CN=DSA CA", inheriting, "CN=DSA Root",
        root.getPrivate(), TestHelper.days(-1), TestHelper.days(365), new Extension[] {
          Extension.create(Extension.basicConstraints, true, new BasicConstraints(true)),
          TestHelper.crlDistributionPoint(rootCrl.toURI().toString(), 0, null) })) };
    X509Certificate[] ee = new X509Certificate[2];
    // Two end entities with the same name and key; only ee[1] is listed on the CA's CRL.
    for (int i = 0; i < ee.length; i++) {
      ee[i] = TestHelper.iaik(TestHelper.certificate("CN=DSA EE", otherKeys_.getPublic(), "CN=DSA CA",
          ca.getPrivate(), TestHelper.days(-1), TestHelper.days(365), new Extension[] {
            TestHelper.crlDistributionPoint(caCrl.toURI().toString(), 0, null) }));
    }
    crl(rootCrl, "CN=DSA Root", root.getPrivate(), null, null);
    crl(caCrl, "CN=DSA CA", ca.getPrivate(), new Object[][] { entry(ee[1], 60000, CRLReason.keyCompromise) }, null);
    DefaultPKIProfile profile = new DefaultPKIProfile(new DefaultTrustStoreProfile("dsa", "directory",
        trust.getPath()));
    // Built from a new profile left at its defaults; the REVOCATION failure expected below shows
    // that checking runs with it.
    PKIModule module = PKIFactory.getInstance().getPKIModule(profile);
    // ee[0] passes only if the CA's CRL signature verifies with the CA key completed by the root's
    // parameters.
    assertTrue(module.validateCertificate(new Date(), ee[0], caCert, null, null).isCertificateValid());
    ValidationResultInvalid invalid = (ValidationResultInvalid) module.validateCertificate(new Date(), ee[1], caCert,
        null, null).getValidationResult();
    assertEquals("REVOCATION", invalid.getFailedReason());
    assertEquals("Invalid", invalid.getCertificateStatus().getStatusCode());
  }
}
