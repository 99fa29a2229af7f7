/*
 * Parses PKI configuration XML with XMLConfigLoader and checks the resulting PKIConfiguration. It
 * covers a bundled resource that uses every element, then short inline documents for default
 * values and for rejected input.
 */
package iaik.pki.config.xml;

import static org.junit.Assert.*;

import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.pki.PKIConfiguration;
import iaik.pki.config.ParserException;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.db.DBCertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.certstore.ldap.DefaultLDAPCertStoreParameters;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.Test;

public class XMLConfigLoaderTest {

  /**
   * Transaction id passed on every load.
   */
  static final TransactionId TID = new TransactionId("test");

  static PKIConfiguration load(String xml) throws ParserException {
    // The XML string becomes bytes in the platform default charset before parsing.
    return new XMLConfigLoader().getPKIConfiguration(TID, new ByteArrayInputStream(xml.getBytes()));
  }

  @Test
  public void readsEveryElement() throws Exception {
    PKIConfiguration c = new XMLConfigLoader().getPKIConfiguration(TID,
        getClass().getResourceAsStream("/pki-configuration.xml"));
    CertStoreParameters[] s = c.getCertStoreParameters();
    assertEquals(5, s.length);
    StringBuffer ids = new StringBuffer();
    for (int i = 0; i < s.length; i++) {
      // Builds one "id type readOnly;" entry per store in document order, so a single comparison
      // checks order, ids, types and the read-only flag of all five stores.
      ids.append(s[i].getId()).append(' ').append(s[i].getType()).append(' ').append(s[i].isReadOnly()).append(';');
    }
    assertEquals("ldap ldap true;dir directory false;mem memory false;db db true;db2 db false;", ids.toString());
    DefaultLDAPCertStoreParameters ldap = (DefaultLDAPCertStoreParameters) s[0];
    assertEquals("ldap.example.org 636 o=Example,c=AT", ldap.getHost() + " " + ldap.getPort() + " " + ldap.getBaseDN());
    DefaultDirectoryCertStoreParameters dir = (DefaultDirectoryCertStoreParameters) s[1];
    assertEquals("/var/pki/certstore", dir.getRootDirectory());
    assertTrue(dir.isCreateNew());
    // The two database stores keep their JDBC URLs exactly as written, one without and one with
    // parameters in the query part.
    assertEquals("jdbc:postgresql://db.example.org:5432/certs", ((DBCertStoreParameters) s[3]).getJDBCUrl());
    assertEquals("jdbc:postgresql://db.example.org:5432/certs2?user=pki&password=secret",
        ((DBCertStoreParameters) s[4]).getJDBCUrl());
    assertEquals("database", c.getArchiveType());
    assertEquals("jdbc:postgresql://db.example.org:5432/archive?user=pki&password=secret",
        c.getArchiveParameter().getJDBCUrl());
    assertTrue(c.getDoArchiveAll());
    assertEquals("chain", c.getChainingMode(null));
    // The example property is read back from Configurator, not from c, so loading the
    // configuration also sets global properties.
    assertEquals("example value", Configurator.getPKIProperty("example.property"));
    assertEquals(Collections.singletonMap("http://ca.example.org/ca.crl", "crl"), c.getArchiveRevocationInfo());
  }

  @Test
  public void defaultsAndInvalidDocuments() throws Exception {
    String head = "<pki:PKIConfiguration xmlns:pki='http://www.iaik.tugraz.at/namespace/pki/20041109#'>";
    // A root element with no children must still parse.
    PKIConfiguration c = load(head + "</pki:PKIConfiguration>");
    // An empty configuration falls back to "pkix" chaining and leaves the archive type unset.
    assertEquals("pkix", c.getChainingMode(null));
    assertNull(c.getArchiveType());
    c = load(head + "<pki:LDAPCertStore id='l' host='h' basedn='o=x'/></pki:PKIConfiguration>");
    // Without a port attribute, the LDAP store uses 389.
    assertEquals(389, ((DefaultLDAPCertStoreParameters) c.getCertStoreParameters()[0]).getPort());
    // MemoryCertStore without its id breaks the schema
    try {
      load(head + "<pki:MemoryCertStore/></pki:PKIConfiguration>");
      fail();
    } catch (ParserException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("id"));
    }
    try {
      load(head + "<pki:LDAPCertStore id='l' host='h' port='ldap' basedn='o=x'/></pki:PKIConfiguration>");
      fail();
    } catch (ParserException e) {
      // The NumberFormatException for port "ldap" sits two causes below the ParserException.
      assertTrue(e.getCause().getCause() instanceof NumberFormatException);
    }
  }
}
