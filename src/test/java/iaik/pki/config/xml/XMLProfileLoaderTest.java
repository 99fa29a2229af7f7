/*
 * Loads PKI profiles with XMLProfileLoader, first a bundled resource holding every element, then
 * inline documents. HEAD opens each inline document with a memory trust store, and load closes it,
 * so each test adds only the elements under test.
 */
package iaik.pki.config.xml;

import static org.junit.Assert.*;

import iaik.logging.TransactionId;
import iaik.pki.PKIProfile;
import iaik.pki.config.ParserException;
import iaik.pki.store.truststore.TrustStoreProfile;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class XMLProfileLoaderTest {

  static final TransactionId TID = new TransactionId("test");

  /**
   * The trust store element comes first so that every inline document already has one.
   */
  static final String HEAD = "<pki:PKIProfile xmlns:pki='http://www.iaik.tugraz.at/namespace/pki/20041109#'>"
      + "<pki:MemoryTrustStore id='m'/>";

  static PKIProfile load(String xml) throws ParserException {
    // Wraps the fragment between HEAD and the closing root tag.
    return new XMLProfileLoader().getPKIProfile(TID, new ByteArrayInputStream((HEAD + xml + "</pki:PKIProfile>").getBytes()));
  }

  @Test
  public void readsEveryElement() throws Exception {
    PKIProfile p = new XMLProfileLoader().getPKIProfile(TID, getClass().getResourceAsStream("/pki-profile.xml"));
    TrustStoreProfile t = p.getTrustStoreProfile();
    assertEquals("trust directory /var/pki/truststore", t.getId() + " " + t.getType() + " " + t.getURI());
    assertTrue(p.getAutoAddCertificates());
    assertTrue(p.getUseAuthorityInfoAccess());
    // the global age holds for every URL, also the one with its own age
    assertEquals(86400000, p.getMaxRevocationAge("http://ca.example.org/ca.crl"));
    assertEquals(86400000, p.getMaxRevocationAge("http://other.example.org/x.crl"));
    assertEquals(Arrays.asList("crl", "ocsp"), Arrays.asList(p.getPreferredServiceOrder()));
    // The OCSP hash algorithm is compared by its OID only.
    assertEquals("2.16.840.1.101.3.4.2.1", p.getOCSPRequestHashAlgorithm().getAlgorithm().getID());
    assertTrue(p.getPolicyProcessing());
    assertFalse(p.getNameConstraintsProcessing());
    assertTrue(p.getRevocationChecking());
    assertEquals(new HashSet(Arrays.asList("1.2.40.0.10.1.2", "1.3.6.1.4.1.99999.1")), p.getInitialPolicySet());
    assertTrue(p.getInitialPolicyMappingInhibit());
    assertTrue(p.getInitialExplicitPolicy());
    assertTrue(p.getInitialAnyPolicyInhibit());
  }

  @Test
  public void maxRevocationAgePerUrlElseDefault() throws Exception {
    PKIProfile p = load("<pki:MaxRevocationAge uri='http://a/a.crl' value='5000'/>");
    // A per-URL age applies to its own URL only; another URL gets 0 when no global age is set.
    assertEquals(5000, p.getMaxRevocationAge("http://a/a.crl"));
    assertEquals(0, p.getMaxRevocationAge("http://b/b.crl"));
    // The trust store type comes from HEAD.
    assertEquals("memory", p.getTrustStoreProfile().getType());
    // Without policy elements, the initial policy set is empty rather than null.
    assertTrue(p.getInitialPolicySet().isEmpty());
  }

  @Test
  public void rejectsNonNumericAge() throws Exception {
    try {
      load("<pki:MaxRevocationAge uri='http://a/a.crl' value='one hour'/>");
      fail();
    } catch (ParserException e) {
      // Here the NumberFormatException is the direct cause of the ParserException.
      assertTrue(e.getCause() instanceof NumberFormatException);
    }
  }
}
