/*
 * Checks signing through key modules backed by a token file and by a key store. makeToken writes
 * three keys under one self-signed CA into the token file before any test runs. Subject filters
 * pick among these keys, and signAndVerify selects a key, signs a stream through the module and
 * checks the result with the JDK. Further tests cover choice by key size, refusal of foreign IDs
 * and non-signing keys, and a wrong PIN.
 */
package iaik.server.modules.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.TestHelper;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.ConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Signing with the keys of a token (hardware key module) and of a key store (software key module).
 */
public class KeyModuleTest {

    @ClassRule
    public static TemporaryFolder tmp_ = new TemporaryFolder();

    private static KeyPair large_;

    private static X509Certificate caCert_, largeCert_;

    @BeforeClass
    public static void makeToken() throws Exception {
        // The three token keys have distinct sizes (1024, 1536 and 2048 bits) so that selection by
        // size can be checked.
        KeyPair ca = TestHelper.rsaKeyPair(1024), small = TestHelper.rsaKeyPair(1024),
            noSign = TestHelper.rsaKeyPair(1536);
        large_ = TestHelper.rsaKeyPair(2048);
        caCert_ = TestHelper.caCertificate("CN=CA", ca.getPublic(), "CN=CA", ca.getPrivate());
        largeCert_ = TestHelper.eeCertificate("CN=Large", large_.getPublic(), "CN=CA", ca.getPrivate());
        // Valid from one day before to one day after creation, with a critical key-usage extension
        // that allows only key encipherment.
        X509Certificate noSignCert = TestHelper.certificate("CN=NoSign", noSign.getPublic(), "CN=CA", ca.getPrivate(),
            TestHelper.days(-1), TestHelper.days(1), new Extension[] {
                new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyEncipherment).getEncoded()) });
        // the token named by the tests' DefaultHardwareKeyModuleConfiguration.properties
        TestHelper.pkcs12(new File("target/test-token.p12"), new Object[][] {
            { "large", large_.getPrivate(), new Certificate[] { largeCert_, caCert_ } },
            { "small", small.getPrivate(), new Certificate[] {
                TestHelper.eeCertificate("CN=Small", small.getPublic(), "CN=CA", ca.getPrivate()), caCert_ } },
            { "nosign", noSign.getPrivate(), new Certificate[] { noSignCert, caCert_ } } }, "1234");
    }

    /** A key module of the token in the default configuration. */
    private static KeyModule token(String tid) {
        // With a null configuration the factory uses the default hardware configuration, and each
        // call builds a module with its own transaction id.
        return new HardwareKeyModuleFactory(null).getKeyModule(new TransactionId(tid));
    }

    private static CertificateFilter subject(final String cn, final boolean wanted) {
        return new CertificateFilter() {
            public boolean accept(List chain) {
                // Only the first certificate of the chain, the key's own, is matched, and the
                // chain is accepted when name equality agrees with wanted.
                return ((X509Certificate) chain.get(0)).getSubjectX500Principal().getName().equals(cn) == wanted;
            }
        };
    }

    /** Accept every chain / none (no subject is empty). */
    private static final CertificateFilter ALL = subject("", false), NONE = subject("", true);

    /** Lists, selects, signs a stream with the selected key; checks the signature with its certificate. */
    private static void signAndVerify(KeyModule module) throws Exception {
        // When every chain is accepted, the 2048-bit key is expected, and the key-store module
        // holds only that key.
        KeyEntryID id = module.selectPrivateKeyEntryID(module.getPrivateKeyEntryIDs(), ALL);
        List chain = module.getPrivateKeyEntry(id).getCertificateChain();
        assertEquals(largeCert_, chain.get(0));
        assertEquals(caCert_, chain.get(1));
        byte[] data = "data to sign".getBytes();
        InputStreamSignEngine engine = module.getInputStreamSignEngine(id, "SHA256withRSA",
            new ByteArrayInputStream(data));
        InputStream in = engine.getInputStream();
        // Drains the stream one byte at a time so that every byte passes through the engine before
        // create is called.
        while (in.read() != -1) {
        }
        assertTrue(engine.isStreamAtEOF());
        // "data to sign" is 12 bytes, and all of them must be counted.
        assertEquals(data.length, engine.getBytesSigned());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(((X509Certificate) chain.get(0)).getPublicKey());
        verifier.update(data);
        // The JDK checks the value from create with the public key of the chain's first
        // certificate.
        assertTrue(verifier.verify(engine.create()));
    }

    @Test
    public void signsWithTokenKey() throws Exception {
        signAndVerify(token("token"));
    }

    @Test
    public void signsWithKeyStoreKey() throws Exception {
        Map config = new HashMap();
        // Writes a PKCS#12 file with one entry to the temporary folder and refers to it by file
        // URI, and the authentication data opens it.
        config.put("KeyStoreURL", TestHelper.pkcs12(tmp_.newFile("store.p12"), new Object[][] {
            { "key", large_.getPrivate(), new Certificate[] { largeCert_, caCert_ } } }, "secret").toURI().toString());
        config.put("KeyStoreAuthenticationData", "secret");
        signAndVerify(new SoftwareKeyModuleFactory(new DefaultSoftwareKeyModuleConfiguration(config))
            .getKeyModule(new TransactionId("store")));
    }

    @Test
    public void selectsLargestAcceptedKey() throws Exception {
        KeyModule module = token("select");
        assertEquals(3, module.getPrivateKeyEntryIDs().size());
        // Excluding CN=Large leaves the 1024-bit and 1536-bit keys, and the larger one is chosen
        // even though its certificate does not allow signing.
        KeyEntryID id = module.selectPrivateKeyEntryID(module.getPrivateKeyEntryIDs(), subject("CN=Large", false));
        assertEquals(1536, module.getPrivateKeyEntry(id).getKeySize());
        id = module.selectPrivateKeyEntryID(module.getPrivateKeyEntryIDs(), subject("CN=Small", true));
        // Accepting only CN=Small leaves its 1024-bit key as the single choice.
        assertEquals(1024, module.getPrivateKeyEntry(id).getKeySize());
    }

    @Test
    public void refusesUnknownOrUnacceptableKeys() throws Exception {
        KeyModule module = token("refuse");
        // The set returned here is changed below, so it must be mutable.
        Set ids = module.getPrivateKeyEntryIDs();
        try {
            module.selectPrivateKeyEntryID(ids, NONE);
            fail();
        } catch (UnavailableKeyException ex) {
        }
        // An ID the module never issued, even for a certificate it holds under another alias,
        // makes selection fail with UnknownKeyException despite ALL.
        ids.add(new KeyEntryIDImplementation("other", new iaik.x509.X509Certificate(largeCert_.getEncoded())));
        try {
            module.selectPrivateKeyEntryID(ids, ALL);
            fail();
        } catch (UnknownKeyException ex) {
        }
        try {
            // Selecting the key-encipherment key works, but asking for a sign engine with it must
            // throw UnavailableKeyException.
            module.getInputStreamSignEngine(module.selectPrivateKeyEntryID(module.getPrivateKeyEntryIDs(),
                subject("CN=NoSign", true)), "SHA256withRSA", new ByteArrayInputStream(new byte[1]));
            fail("key not for signing");
        } catch (UnavailableKeyException ex) {
        }
    }

    @Test(expected = ConfigurationException.class)
    public void wrongPinFails() {
        Map config = new HashMap();
        // A PIN other than the one the token file was written with must make module creation fail
        // with ConfigurationException.
        config.put("USER_PIN", "4321");
        new HardwareKeyModuleFactory(new DefaultHardwareKeyModuleConfiguration(config)).getKeyModule(null);
    }
}
