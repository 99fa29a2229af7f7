/*
 * Checks a certificate-info store over one in-memory certificate store: which lookups read only
 * its cache, which also search the store, and what reset, notify and store removal leave behind.
 * Two CA certificates share the subject CN=CA, so lookups of the end entity's issuer by name find
 * two candidates.
 */
package iaik.pki.store.certinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import iaik.TestHelper;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.MemoryCertStore;
import iaik.x509.X509Certificate;

import java.security.KeyPair;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CertInfoStore lookups, cache and cert stores.
 */
public class CertInfoStoreTest {

  /**
   * ca1_ and ca2_ have the same subject and issuer but different keys, and only ca1_ holds the key
   * that signed ee_.
   */
  private static X509Certificate root_, ca1_, ca2_, ee_;

  @BeforeClass
  public static void setUp() throws Exception {
    KeyPair root = TestHelper.rsaKeyPair(1024), ca = TestHelper.rsaKeyPair(1024);
    root_ = TestHelper.iaik(TestHelper.caCertificate("CN=Root", root.getPublic(), "CN=Root", root.getPrivate()));
    ca1_ = TestHelper.iaik(TestHelper.caCertificate("CN=CA", ca.getPublic(), "CN=Root", root.getPrivate()));
    ca2_ = TestHelper.iaik(TestHelper.caCertificate("CN=CA", root.getPublic(), "CN=Root", root.getPrivate()));
    ee_ = TestHelper.iaik(TestHelper.eeCertificate("CN=EE", ca.getPublic(), "CN=CA", ca.getPrivate()));
  }

  private static CertStore store(X509Certificate[] certs) {
    return new MemoryCertStore(new GenericCertStoreParameters("m", true, "memory"), certs);
  }

  @Test
  public void looksUpAndCachesCertInfos() throws Exception {
    // With false the lookup finds nothing before any info has been created, so the test treats it
    // as a read of cached infos only.
    CertInfoStore infoStore = CertInfoStoreFactory.getInstance(new CertStore[] { store(new X509Certificate[] {
      root_, ca1_, ca2_ }) });
    assertEquals(0, infoStore.getCertInfoBySubjectDN(ca1_.getSubjectDN(), false, null).length);
    // Both CN=CA certificates match the end entity's issuer name, which gives two issuers even
    // though only ca1_ signed it.
    CertIssuer[] issuers = infoStore.createCertInfo(ee_, null).getIssuers(null, true);
    assertEquals(2, issuers.length);
    CertInfo[] cached = infoStore.getCertInfoBySubjectDN(ca1_.getSubjectDN(), false, null);
    assertEquals(2, cached.length);
    // The same object comes back by id and by certificate, so the cache keeps one info per
    // certificate.
    assertSame(cached[0], infoStore.getCertInfo(cached[0].getCertId(null), null));
    assertSame(cached[0], infoStore.createCertInfo(cached[0].getCertificate(null), null));
    assertTrue(issuers[0].getCertificate(null).equals(ca1_) || issuers[0].getCertificate(null).equals(ca2_));

    // The input lists root_ before ca1_, and the result is expected in issuer order with the end
    // entity first.
    CertInfo[] chain = infoStore.createCertInfoChain(new X509Certificate[] { ee_, root_, ca1_ }, null);
    assertEquals(3, chain.length);
    assertEquals(ca1_, chain[1].getCertificate(null));
    assertEquals(root_, chain[2].getCertificate(null));

    infoStore.reset(null);
    assertEquals(0, infoStore.getCertInfoBySubjectDN(ca1_.getSubjectDN(), false, null).length);
    // true also searches the cert store, which still holds the root after the cache was reset.
    assertEquals(1, infoStore.getCertInfoBySubjectDN(root_.getSubjectDN(), true, null).length);
    infoStore.notify(null);
    // notify must also drop the root info that the store search just cached again.
    assertNull(infoStore.getCertInfo(chain[2].getCertId(null), null));
  }

  @Test
  public void removedCertStoreIsNotSearched() throws Exception {
    CertStore store = store(new X509Certificate[] { root_ });
    CertInfoStore infoStore = CertInfoStoreFactory.getInstance(new CertStore[] { store });
    assertTrue(infoStore.removeCertStore(store, null));
    assertEquals(0, infoStore.getCertInfoBySubjectDN(root_.getSubjectDN(), true, null).length);
  }
}
