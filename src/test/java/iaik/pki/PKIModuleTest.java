/*
 * Builds a small RSA hierarchy once per class and validates end-entity certificates through a
 * PKIModule obtained from PKIFactory, with revocation checking off. The hierarchy is a self-signed
 * root, an intermediate CA and an end entity, and only the root is written into a temporary folder
 * that acts as the directory trust store. Every call to module() configures the shared PKIFactory
 * instance before asking it for a module. check and reason reduce a PKIResult to "VALID" or the
 * failure reason string, and they assert that exactly one chain was constructed. The tests compare
 * those strings for validity periods, signatures, basic constraints, key usage, critical
 * extensions, policies, name constraints and chaining mode.
 */
package iaik.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.TestHelper;
import iaik.pki.pathvalidation.ValidationFactory;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.CRLCertificateStatusChecker;
import iaik.pki.store.certinfo.CertInfoStore;
import iaik.pki.store.certinfo.CertInfoStoreFactory;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Path construction and validation through PKIFactory and PKIModule (RFC 3280 section 6), revocation checking off.
 */
public class PKIModuleTest {

  /**
   * ROOT and CA are distinguished names used both as subjects and as issuers. P and Q are policy
   * OIDs for explicitPolicy, where only P is in the initial policy set.
   */
  private static final String ROOT = "CN=Path Root", CA = "CN=Path CA", P = "1.2.3.1", Q = "1.2.3.2";

  /**
   * Empty extension list handed to cert() for plain end-entity certificates.
   */
  private static final Extension[] EE = new Extension[0];

  /**
   * Created before setUp runs and shared by every test in the class, so each test takes a new
   * folder or file from it instead of reusing names.
   */
  @ClassRule
  public static TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * ca_ is the key of every intermediate built in the tests (Path CA, No BC, Len0, Sub, KU CA and
   * others). Those certificates therefore differ only in name and extensions, and any of them
   * verifies a certificate signed with ca_.
   */
  private static KeyPair root_, ca_, ee_;

  private static X509Certificate rootCert_, caCert_, eeCert_;

  /**
   * Holds only root.der; profile("directory") points its trust store here.
   */
  private static File trust_;

  @BeforeClass
  public static void setUp() throws Exception {
    root_ = TestHelper.rsaKeyPair(1024);
    ca_ = TestHelper.rsaKeyPair(1024);
    ee_ = TestHelper.rsaKeyPair(1024);
    // Subject and issuer are both ROOT and the certificate is signed with its own key, so it is
    // self-signed. The validity window is built from the offsets -1000 and 1000 passed through
    // TestHelper.days. ca(-1, ...) gives it a cA basic constraint without path length plus a
    // critical keyCertSign key usage.
    rootCert_ = cert(ROOT, root_, ROOT, root_, -1000, 1000, ca(-1, KeyUsage.keyCertSign, null));
    caCert_ = cert(CA, ca_, ROOT, root_, -1000, 1000, ca(-1, KeyUsage.keyCertSign, null));
    // Issued under the CA name and signed with ca_'s private key, so caCert_ is its issuer.
    eeCert_ = TestHelper.eeCertificate("CN=EE", ee_.getPublic(), CA, ca_.getPrivate());
    trust_ = tmp_.newFolder();
    // Only the root becomes a trust anchor, so caCert_ must reach the module as an additional
    // certificate or through a cert store.
    TestHelper.write(new File(trust_, "root.der"), rootCert_.getEncoded());
  }

  /**
   * The public key of keys goes into the certificate and the private key of issuerKeys signs it.
   * from and to pass through TestHelper.days to form the validity bounds, which is why, for
   * example, 1 to 365 yields a certificate that is not yet valid.
   */
  private static X509Certificate cert(String subject, KeyPair keys, String issuer, KeyPair issuerKeys, int from,
      int to, Extension[] extensions) throws Exception {
    return TestHelper.certificate(subject, keys.getPublic(), issuer, issuerKeys.getPrivate(), TestHelper.days(from),
        TestHelper.days(to), extensions);
  }

  /** CA extensions: basic constraints (pathLen -1: none; -2: no extension), key usage, one more if not null. */
  private static Extension[] ca(int pathLen, int keyUsage, Extension more) throws Exception {
    List l = new ArrayList();
    if (pathLen > -2) {
      // BasicConstraints(int) marks the subject as a CA and sets that path length. For example,
      // ca(0, ...) gives a CA that may issue only end-entity certificates, as caBasicConstraints
      // relies on.
      l.add(Extension.create(Extension.basicConstraints, true, pathLen == -1 ? new BasicConstraints(true)
          : new BasicConstraints(pathLen)));
    }
    // Key usage is always added and always critical, even when basic constraints are left out.
    l.add(Extension.create(Extension.keyUsage, true, new KeyUsage(keyUsage)));
    if (more != null) {
      l.add(more);
    }
    return (Extension[]) l.toArray(new Extension[l.size()]);
  }

  /**
   * Non-critical certificatePolicies extension holding one policy OID without qualifiers.
   */
  private static Extension policy(String oid) throws Exception {
    return Extension.create(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
        new ASN1ObjectIdentifier(oid))));
  }

  /**
   * The trust store profile has the id "trust", the given type and trust_ as its location.
   * "directory" finds root.der, "memory" yields no anchor in noTrustAnchorBuildsNoChain, and "db2"
   * is rejected in storeTypesWithoutStoreFail.
   */
  private static DefaultPKIProfile profile(String trustStoreType) {
    DefaultPKIProfile profile = new DefaultPKIProfile(new DefaultTrustStoreProfile("trust", trustStoreType,
        trust_.getPath()));
    // With revocation off, no CRL has to exist for any certificate built here.
    profile.setRevocationChecking(false);
    return profile;
  }

  private static PKIModule module(DefaultPKIProfile profile, String chainingMode, CertStoreParameters[] stores)
      throws Exception {
    // stores may be null, which the tests use for a configuration without cert stores.
    DefaultPKIConfiguration config = new DefaultPKIConfiguration(stores);
    config.setChainingMode(chainingMode);
    // The configuration has to be applied before getPKIModule, because the module is fetched from
    // the same singleton just configured.
    PKIFactory.getInstance().configure(config, null);
    return PKIFactory.getInstance().getPKIModule(profile);
  }

  private static PKIResult validate(PKIModule module, X509Certificate cert, X509Certificate ca, boolean[] keyUsage)
      throws Exception {
    // A null ca gives no additional certificates; otherwise the CA goes in as the only extra
    // certificate, converted with TestHelper.iaik to the type validateCertificate takes.
    iaik.x509.X509Certificate[] additional = (ca == null) ? null : new iaik.x509.X509Certificate[] {
      TestHelper.iaik(ca) };
    // Validates at the current time. keyUsage is passed on unchanged, and the last argument (a
    // transaction id in the CRL tests) is null.
    return module.validateCertificate(new Date(), TestHelper.iaik(cert), additional, keyUsage, null);
  }

  /** "VALID" or the failed reason of the certificate validated with the default profile in "pkix" mode. */
  private static String check(X509Certificate cert, X509Certificate ca) throws Exception {
    // Builds a fresh module for each call, so the factory is reconfigured with no cert stores in
    // "pkix" mode every time.
    return reason(validate(module(profile("directory"), "pkix", null), cert, ca, null));
  }

  private static String reason(PKIResult result) {
    ValidationResult vr = result.getValidationResult();
    // Every case that goes through reason must build exactly one chain, otherwise there is no
    // validation result to read a reason from.
    assertEquals(1, result.getConstructionResult().getChainsCount());
    // Keeps the boolean validity flag consistent with the status string of the validation result.
    assertEquals(vr.getValidationResult().equals("VALID"), result.isCertificateValid());
    // The cast holds only for failed results; valid ones return the literal "VALID" before it is
    // reached.
    return result.isCertificateValid() ? "VALID" : ((ValidationResultInvalid) vr).getFailedReason();
  }

  @Test
  public void validatesCertificateAgainstDirectoryTrustStore() throws Exception {
    PKIResult result = validate(module(profile("directory"), "pkix", null), eeCert_, caCert_, null);
    assertTrue(result.isCertificateValid());
    assertTrue(result.isKeyUsageValid());
    assertEquals(1, result.getConstructionResult().getChainsCount());
    // The chain runs from the end entity at index 0 to the trust anchor at the end, with caCert_
    // between them, hence its size of 3.
    List chain = result.getValidationResult().getCertificateChain();
    assertEquals(3, chain.size());
    assertEquals(eeCert_, chain.get(0));
    assertEquals(rootCert_, chain.get(2));
  }

  @Test
  public void findsIssuerInDirectoryCertStore() throws Exception {
    File dir = tmp_.newFolder();
    // The CA certificate is stored in PEM form: MIME Base64 between BEGIN and END lines.
    TestHelper.write(new File(dir, "ca.pem"), ("-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder().encodeToString(caCert_.getEncoded()) + "\n-----END CERTIFICATE-----\n").getBytes());
    // A file that holds no certificate sits in the same directory; the test expects the store to
    // tolerate it.
    TestHelper.write(new File(dir, "readme.txt"), "no certificate".getBytes());
    // This directory does not exist beforehand; the isDirectory assertion below expects it to be
    // created when the module is set up and used.
    File created = new File(dir, "new");
    PKIModule module = module(profile("directory"), "pkix", new CertStoreParameters[] {
      new DefaultDirectoryCertStoreParameters("dir", dir.getPath(), false, true),
      new DefaultDirectoryCertStoreParameters("new", created.getPath(), true, false) });
    // No additional certificate is given, so the issuing CA can only come from the directory
    // store.
    assertEquals("VALID", reason(validate(module, eeCert_, null, null)));
    assertTrue(created.isDirectory());
    // A module reconfigured without stores cannot find the CA and builds no chain. This also shows
    // that the earlier store configuration does not carry over.
    assertEquals(0, validate(module(profile("directory"), "pkix", null), eeCert_, null, null)
        .getConstructionResult().getChainsCount());
  }

  @Test
  public void storeTypesWithoutStoreFail() throws Exception {
    try {
      // A generic store of type "ldap" has no store behind it, so configuring must throw a
      // PKIException naming that type.
      module(profile("directory"), "pkix", new CertStoreParameters[] { new GenericCertStoreParameters("l", true,
          "ldap") });
      fail();
    } catch (PKIException e) {
      assertTrue(e.getMessage().indexOf("ldap") >= 0);
    }
    try {
      // The trust store type "db2" is rejected when the module is requested, and the message names
      // the type.
      module(profile("db2"), "pkix", null);
      fail();
    } catch (PKIException e) {
      assertTrue(e.getMessage().indexOf("db2") >= 0);
    }
  }

  @Test
  public void noTrustAnchorBuildsNoChain() throws Exception {
    // With no anchor, construction yields zero chains and the result carries no validation result
    // at all, so reason cannot be used here.
    PKIResult result = validate(module(profile("memory"), "pkix", null), eeCert_, caCert_, null);
    assertEquals(0, result.getConstructionResult().getChainsCount());
    assertFalse(result.isCertificateValid());
    assertNull(result.getValidationResult());
  }

  @Test
  public void requiredKeyUsage() throws Exception {
    PKIModule module = module(profile("directory"), "pkix", null);
    // The array index is the X.509 KeyUsage bit position. Requiring bit 1 passes; requiring bit 2
    // is expected to fail both the key usage check and overall validity.
    assertTrue(validate(module, eeCert_, caCert_, new boolean[] { false, true }).isCertificateValid());
    PKIResult result = validate(module, eeCert_, caCert_, new boolean[] { false, false, true });
    assertFalse(result.isKeyUsageValid());
    assertFalse(result.isCertificateValid());
  }

  @Test
  public void validityPeriod() throws Exception {
    // A window from +1 to +365 days has not started yet; the window from -30 to -1 days has
    // already ended.
    assertEquals("CERTIFICATE NOT YET VALID", check(cert("CN=EE", ee_, CA, ca_, 1, 365, EE), caCert_));
    assertEquals("CERTIFICATE EXPIRED", check(cert("CN=EE", ee_, CA, ca_, -30, -1, EE), caCert_));
  }

  @Test
  public void wrongIssuerSignature() throws Exception {
    // The certificate is signed with ee_ instead of ca_, so CA's key cannot verify it. The failure
    // is CHAINING at index 0, the end entity's position.
    PKIResult result = validate(module(profile("directory"), "pkix", null), cert("CN=EE", ee_, CA, ee_, -1, 365, EE),
        caCert_, null);
    assertEquals("CHAINING", reason(result));
    assertEquals(0, ((ValidationResultInvalid) result.getValidationResult()).getIndex());
  }

  @Test
  public void caBasicConstraints() throws Exception {
    // ca(-2, ...) leaves out basic constraints, so this issuer is not accepted as a CA.
    X509Certificate noBc = cert("CN=No BC", ca_, ROOT, root_, -1, 365, ca(-2, KeyUsage.keyCertSign, null));
    assertEquals("EXTENSIONS", check(cert("CN=EE", ee_, "CN=No BC", ca_, -1, 365, EE), noBc));
    // Path length 0 still lets the CA sign an end entity directly.
    X509Certificate len0 = cert("CN=Len0", ca_, ROOT, root_, -1, 365, ca(0, KeyUsage.keyCertSign, null));
    assertEquals("VALID", check(cert("CN=EE", ee_, "CN=Len0", ca_, -1, 365, EE), len0));
    // Sub is signed by Len0's key ca_, so its signature verifies, but it is a CA below a
    // path-length-0 CA and must be rejected.
    X509Certificate sub = cert("CN=Sub", ca_, "CN=Len0", ca_, -1, 365, ca(-1, KeyUsage.keyCertSign, null));
    // Both intermediates go in as additional certificates so that the chain EE, Sub, Len0, root
    // can be built.
    PKIResult result = module(profile("directory"), "pkix", null).validateCertificate(new Date(),
        TestHelper.iaik(cert("CN=EE", ee_, "CN=Sub", ca_, -1, 365, EE)), new iaik.x509.X509Certificate[] {
          TestHelper.iaik(sub), TestHelper.iaik(len0) }, null, null);
    assertEquals("EXTENSIONS", reason(result));
  }

  @Test
  public void caKeyUsageWithoutKeyCertSign() throws Exception {
    // The CA carries only digitalSignature, without keyCertSign, so its signature on the end
    // entity is not accepted.
    X509Certificate ca = cert("CN=KU CA", ca_, ROOT, root_, -1, 365, ca(-1, KeyUsage.digitalSignature, null));
    assertEquals("EXTENSIONS", check(cert("CN=EE", ee_, "CN=KU CA", ca_, -1, 365, EE), ca));
  }

  @Test
  public void unknownCriticalExtension() throws Exception {
    ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.3.4");
    // The same unrecognised OID fails when marked critical and is ignored when non-critical.
    assertEquals("EXTENSIONS", check(cert("CN=EE", ee_, CA, ca_, -1, 365, new Extension[] {
      Extension.create(oid, true, DERNull.INSTANCE) }), caCert_));
    assertEquals("VALID", check(cert("CN=EE", ee_, CA, ca_, -1, 365, new Extension[] {
      Extension.create(oid, false, DERNull.INSTANCE) }), caCert_));
  }

  @Test
  public void explicitPolicy() throws Exception {
    DefaultPKIProfile profile = profile("directory");
    // Requires an acceptable policy on the whole path, and the only acceptable policy is P.
    profile.setInitialExplicitPolicy(true);
    profile.setInitialPolicySet(Collections.singleton(P));
    PKIModule module = module(profile, "pkix", null);
    String[] policies = { P, Q };
    for (int i = 0; i < policies.length; i++) {
      // CA and end entity always assert the same policy. P yields VALID; Q is outside the initial
      // set, so it yields EXTENSIONS.
      X509Certificate ca = cert("CN=Policy CA", ca_, ROOT, root_, -1, 365, ca(-1, KeyUsage.keyCertSign,
          policy(policies[i])));
      X509Certificate ee = cert("CN=EE", ee_, "CN=Policy CA", ca_, -1, 365, new Extension[] { policy(policies[i]) });
      assertEquals(i == 0 ? "VALID" : "EXTENSIONS", reason(validate(module, ee, ca, null)));
    }
  }

  @Test
  public void nameConstraints() throws Exception {
    // Permits only names under the directory subtree O=Good and sets no excluded subtrees.
    Extension nc = Extension.create(Extension.nameConstraints, true, new NameConstraints(new GeneralSubtree[] {
      new GeneralSubtree(new GeneralName(new X500Name("O=Good"))) }, null));
    X509Certificate ca = cert("CN=NC CA", ca_, ROOT, root_, -1, 365, ca(-1, KeyUsage.keyCertSign, nc));
    assertEquals("VALID", check(cert("O=Good,CN=EE", ee_, "CN=NC CA", ca_, -1, 365, EE), ca));
    assertEquals("EXTENSIONS", check(cert("O=Bad,CN=EE", ee_, "CN=NC CA", ca_, -1, 365, EE), ca));
    // The second constraint permits one exact mailbox in rfc822 form, checked against the subject
    // alternative name.
    nc = Extension.create(Extension.nameConstraints, true, new NameConstraints(new GeneralSubtree[] {
      new GeneralSubtree(new GeneralName(GeneralName.rfc822Name, "user@example.org")) }, null));
    ca = cert("CN=Mail CA", ca_, ROOT, root_, -1, 365, ca(-1, KeyUsage.keyCertSign, nc));
    // The second address differs in its local part, so it falls outside the permitted mailbox and
    // is expected to fail.
    String[] mails = { "user@example.org", "x.user@example.org" };
    for (int i = 0; i < mails.length; i++) {
      Extension san = Extension.create(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(
          GeneralName.rfc822Name, mails[i])));
      assertEquals(i == 0 ? "VALID" : "EXTENSIONS", check(cert("CN=EE", ee_, "CN=Mail CA", ca_, -1, 365,
          new Extension[] { san }), ca));
    }
  }

  /** A chain given to the validator whose issuer name does not match the subject name of the certificate above. */
  @Test
  public void issuerNameMustMatch() throws Exception {
    // A store with no cert stores serves only to wrap the certificates into the issuer objects the
    // validator expects.
    CertInfoStore store = CertInfoStoreFactory.getInstance(new CertStore[0]);
    // The end entity names "CN=Other CA" as issuer but is signed with ca_, so the signature would
    // verify while the name does not match caCert_'s subject.
    X509Certificate[] certs = { cert("CN=EE", ee_, "CN=Other CA", ca_, -1, 365, EE), caCert_, rootCert_ };
    List chain = new ArrayList();
    for (int i = 0; i < certs.length; i++) {
      chain.add(store.createCertIssuer(store.createCertInfo(TestHelper.iaik(certs[i]), null), 0, null));
    }
    DefaultPKIProfile profile = profile("directory");
    // Calls the validator directly with a hand-built chain in end-entity-first order, because
    // construction would not link these certificates.
    ValidationResult result = ValidationFactory.getValidator(profile, new DefaultPKIConfiguration(null),
        new CRLCertificateStatusChecker(), null)
        .validateChain(chain, new Date(), null, profile, null);
    assertEquals("CHAINING", ((ValidationResultInvalid) result).getFailedReason());
  }

  @Test
  public void chainModeAcceptsCaExpiredAfterIssuing() throws Exception {
    // The CA's window, from -100 to -10 days, has ended, while the end entity was issued inside it
    // (from -50 days).
    X509Certificate ca = cert("CN=Old CA", ca_, ROOT, root_, -100, -10, ca(-1, KeyUsage.keyCertSign, null));
    X509Certificate ee = cert("CN=EE", ee_, "CN=Old CA", ca_, -50, 365, EE);
    // pkix checks every certificate at the current time and reports the expired CA; chain mode is
    // expected to accept the same path.
    assertEquals("CERTIFICATE EXPIRED", reason(validate(module(profile("directory"), "pkix", null), ee, ca, null)));
    assertEquals("VALID", reason(validate(module(profile("directory"), "chain", null), ee, ca, null)));
  }
}
