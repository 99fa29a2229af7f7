/*
 * Checks XML signature verification end to end. setUp makes a root and a signer chain, stores the
 * root in a temporary trust directory and builds a PKI profile over it. sign creates a signed
 * document from data objects, and verify passes the document, the data and the profile to the
 * verification module. The tests alter the data, the signature value, the signer, the manifests
 * and the signing time, and check the result codes.
 */
package iaik.server.modules.xmlverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iaik.TestHelper;
import iaik.logging.TransactionId;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIFactory;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.server.modules.xml.BinaryDataObjectImplementation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Verifies Security-Layer XML signatures through the public start of the module.
 */
public class SecurityLayerVerificationModuleTest {

  private static final String ROOT = "CN=XML Root", SIGNER = "CN=XML Signer";

  private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
      + "<xsl:template match='/'>text: <xsl:value-of select='.'/></xsl:template></xsl:stylesheet>";

  /**
   * Set one hour before class load with milliseconds dropped, so the signing time read back from a
   * signature can compare equal to it.
   */
  private static final Date TIME = new Date(System.currentTimeMillis() / 1000 * 1000 - 3600000);

  @ClassRule
  public static TemporaryFolder tmp_ = new TemporaryFolder();

  private static KeyPair keys_;

  private static X509Certificate[] chain_;

  private static DefaultPKIProfile pkiProfile_;

  @BeforeClass
  public static void setUp() throws Exception {
    KeyPair rootKeys = TestHelper.rsaKeyPair(1024);
    keys_ = TestHelper.rsaKeyPair(1024);
    X509Certificate root = TestHelper.caCertificate(ROOT, rootKeys.getPublic(), ROOT, rootKeys.getPrivate());
    chain_ = new X509Certificate[] {
      TestHelper.eeCertificate(SIGNER, keys_.getPublic(), ROOT, rootKeys.getPrivate()), root };
    File trust = tmp_.newFolder();
    TestHelper.write(new File(trust, "root.der"), root.getEncoded());
    // No certificate stores are configured, so the chain comes from the signature and trust comes
    // from the directory.
    PKIFactory.getInstance().configure(new DefaultPKIConfiguration(new CertStoreParameters[0]), null);
    // The directory holds only root.der, so only chains that end at the XML root can be trusted.
    pkiProfile_ = new DefaultPKIProfile(new DefaultTrustStoreProfile("xml", "directory", trust.getPath()));
    // Revocation checking stays off for every verification in this class.
    pkiProfile_.setRevocationChecking(false);
  }

  private static Map data(String[] uriAndText) {
    Map data = new HashMap();
    // Entries come in URI and text pairs, so an odd-length array ends in an
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < uriAndText.length; i += 2) {
      data.put(uriAndText[i], uriAndText[i + 1].getBytes());
    }
    return data;
  }

  private static Document sign(Map data, String xsltImport, Date time, String[] dsigManifest, String[] slManifest)
      throws Exception {
    // "data.xml" names the object that the signature itself references.
    return TestHelper.signedXML(keys_.getPrivate(), chain_, data, "data.xml", xsltImport, time, dsigManifest,
        slManifest);
  }

  /** Verifies with data objects (and as supplements those whose URI ends with ".xsl"). */
  private static XMLSignatureVerificationResult verify(final Document doc, Map data, Date time) throws Exception {
    List objects = new Vector(), supplements = new Vector();
    for (Iterator i = data.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      String uri = (String) entry.getKey();
      (uri.endsWith(".xsl") ? supplements : objects).add(new BinaryDataObjectImplementation(uri, null, null, null,
          new ByteArrayInputStream((byte[]) entry.getValue())));
    }
    // The lambda supplies the document element. With a null time the signing time reported is the
    // signed one, while a given time replaces it.
    return XMLSignatureVerificationModuleFactory.getInstance(null).verifySignature(() -> doc.getDocumentElement(), objects,
        new XMLSignatureVerificationProfileImplementation(pkiProfile_, supplements, true, true, false, false), time,
        new TransactionId("xml"));
  }

  @Test
  public void signatureWithPropertiesIsValidAndTrusted() throws Exception {
    Map data = data(new String[] { "data.xml", "<a>hello</a>" });
    // The same map is used for signing and verifying, so the reference hash must match.
    XMLSignatureVerificationResult result = verify(sign(data, null, TIME, null, null), data, null);
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertEquals(CertificateValidationResult.TRUSTED,
        result.getCertificateValidationResult().getValidationResultCode());
    ReferenceData reference = (ReferenceData) result.getReferenceDataList().get(0);
    assertTrue(reference.isHashValid());
    assertEquals("text/plain", reference.getDataObjectFormat().getMimeType());
    assertTrue(result.areRequiredSecurityLayerPropertiesPresent());
    assertEquals(TIME, result.getSigningTime());
  }

  @Test
  public void otherPrefixAndStandardSha256Digest() throws Exception {
    Map data = data(new String[] { "data.xml", "<a>hello</a>" });
    // Signs with the "ds" prefix and the standard SHA-256 digest URI, with TIME and no manifests.
    Document doc = TestHelper.signedXML("ds", "http://www.w3.org/2001/04/xmlenc#sha256", keys_.getPrivate(), chain_,
        data, "data.xml", null, TIME, null, null);
    XMLSignatureVerificationResult result = verify(doc, data, null);
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertTrue(((ReferenceData) result.getReferenceDataList().get(0)).isHashValid());
  }

  @Test
  public void changedDataOrSignatureValueIsInvalid() throws Exception {
    Map data = data(new String[] { "data.xml", "<a>hello</a>" });
    Document doc = sign(data, null, TIME, null, null);
    // "hallo" in place of "hello" changes only the referenced data, so the reference hash check
    // fails.
    assertEquals(XMLSignatureVerificationResult.CODE_REFERENCE_HASH_INVALID,
        verify(doc, data(new String[] { "data.xml", "<a>hallo</a>" }), null).getSignatureValueVerificationCode());
    Element value = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(0);
    // Replaces the first four base64 characters, which encode three bytes, in the document itself,
    // so with the original data the value check must fail.
    value.setTextContent("AAAA" + value.getTextContent().trim().substring(4));
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALUE_INVALID,
        verify(doc, data, null).getSignatureValueVerificationCode());
  }

  @Test(expected = XMLSignatureVerificationException.class)
  public void signatureWithoutSignerCertificateFails() throws Exception {
    Map data = data(new String[] { "data.xml", "<a>hello</a>" });
    // With no chain the signature carries no signer certificate, and the module must reject it
    // with an exception rather than a result code.
    verify(TestHelper.signedXML(keys_.getPrivate(), null, data, "data.xml", null, null, null, null), data, null);
  }

  @Test
  public void signerOfAnotherRootIsUntrusted() throws Exception {
    KeyPair keys = TestHelper.rsaKeyPair(1024);
    // The self-signed root is absent from the trust directory, so its chain cannot reach a trusted
    // root.
    X509Certificate other = TestHelper.caCertificate("CN=Other", keys.getPublic(), "CN=Other", keys.getPrivate());
    Map data = data(new String[] { "data.xml", "<a>hello</a>" });
    Document doc = TestHelper.signedXML(keys.getPrivate(), new X509Certificate[] { other }, data, "data.xml", null,
        TIME, null, null);
    assertEquals(CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT,
        verify(doc, data, null).getCertificateValidationResult().getValidationResultCode());
  }

  @Test
  public void securityLayerManifestMustCoverUsedSupplements() throws Exception {
    // The supplement is written to a real file, and its file URI serves both as the import and as
    // a data key, while the ".xsl" suffix makes verify pass it and "other.xsl" as supplements.
    String supplement = new File(tmp_.getRoot(), "supplement.xsl").toURI().toString();
    TestHelper.write(new File(tmp_.getRoot(), "supplement.xsl"), XSL.getBytes());
    Map data = data(new String[] { "data.xml", "<a>hello</a>", supplement, XSL, "other.xsl", XSL });
    // The Security-Layer manifest lists the imported supplement, so the manifest is required and
    // valid.
    XMLSignatureVerificationResult result =
        verify(sign(data, supplement, TIME, null, new String[] { supplement }), data, null);
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertTrue(result.isSecurityLayerManifestRequired());
    assertEquals(SecurityLayerManifest.CODE_MANIFEST_VALID,
        result.getSecurityLayerManifest().getManifestVerificationResult());
    // A manifest that lists only other.xsl leaves the used supplement uncovered, so it is
    // incomplete.
    result = verify(sign(data, supplement, TIME, null, new String[] { "other.xsl" }), data, null);
    assertEquals(SecurityLayerManifest.CODE_MANIFEST_INCOMPLETE,
        result.getSecurityLayerManifest().getManifestVerificationResult());
  }

  @Test
  public void changedXMLDsigManifestEntryIsInvalid() throws Exception {
    Map data = data(new String[] { "data.xml", "<a>hello</a>", "entry.txt", "entry" });
    Document doc = sign(data, null, TIME, new String[] { "entry.txt" }, null);
    // Changed after signing, and only the XMLDsig manifest covers this entry.
    data.put("entry.txt", "changed".getBytes());
    XMLSignatureVerificationResult result = verify(doc, data, null);
    // The signature value stays valid while the manifest reports the changed entry's hash as
    // invalid.
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertEquals(DsigManifest.CODE_REFERENCE_HASH_INVALID,
        ((DsigManifest) result.getDsigManifestList().get(0)).getManifestVerificationResult());
  }

  @Test
  public void signingTimeAndMissingProperties() throws Exception {
    Map data = data(new String[] { "data.xml", "<a>hello</a>" });
    // One minute (60000 ms) before the signed time, and the result must report this given time
    // rather than TIME.
    Date given = new Date(TIME.getTime() - 60000);
    assertEquals(given, verify(sign(data, null, TIME, null, null), data, given).getSigningTime());
    // Signed without a time, so the signature still verifies but the required Security-Layer
    // properties are reported missing.
    XMLSignatureVerificationResult result = verify(sign(data, null, null, null, null), data, null);
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertFalse(result.areRequiredSecurityLayerPropertiesPresent());
  }
}
