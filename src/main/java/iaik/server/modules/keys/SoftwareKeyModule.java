package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.ConfigurationException;
import iaik.utils.Util;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * The software key module signs with the private keys of a key store (e.g. a PKCS#12 file) given by a
 * {@link SoftwareKeyModuleConfiguration}, through the installed JCA providers.
 */
class SoftwareKeyModule extends JCAKeyModule {


    /**
     * This key module's configuration.
     */
    protected SoftwareKeyModuleConfiguration configuration_;


    /**
     * Reads the key store of the configuration, or of a {@link DefaultSoftwareKeyModuleConfiguration} if
     * <code>null</code>.
     * @throws ConfigurationException if reading the key store fails.
     */
    protected SoftwareKeyModule(Log log, TransactionId transactionId, SoftwareKeyModuleConfiguration configuration)
            throws ConfigurationException {
        super(log, transactionId, null);
        // The configuration must be set before readKeyStore, which takes everything from it.
        configuration_ = (configuration != null) ? configuration : new DefaultSoftwareKeyModuleConfiguration(null);
        readKeyStore();
    } // SoftwareKeyModule


    /**
     * Puts each private key of the key store with its arranged certificate chain in
     * {@link #idToPrivateKeyEntryTable_}.
     * @throws ConfigurationException if reading the key store fails.
     */
    protected void readKeyStore() throws ConfigurationException {
        String type = configuration_.getKeyStoreTypeName();
        char[] password = configuration_.getKeyStoreAuthenticationData();
        InputStream keyStoreStream = configuration_.getKeyStoreAsStream();
        // The stream is closed whether the key store loads or not.
        try (keyStoreStream) {
            KeyStore keyStore = KeyStore.getInstance(
                DefaultSoftwareKeyModuleConfiguration.KEY_STORE_TYPE_PKCS12.equals(type) ? "PKCS12" : type);
            keyStore.load(keyStoreStream, password);
            for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();) {
                String alias = (String) aliases.nextElement();
                // The store password also unlocks each key, so a key protected by another password
                // fails the whole read.
                Key key = keyStore.getKey(alias, password);
                Certificate[] chain = keyStore.getCertificateChain(alias);
                // Skips entries with no private key or no certificate chain, such as trusted
                // certificate entries.
                if ((key instanceof PrivateKey) && (chain != null) && (chain.length > 0)) {
                    iaik.x509.X509Certificate[] iaikChain =
                        Util.arrangeCertificateChain(Util.convertCertificateChain(chain), false);
                    // The entry is identified by the module ID together with the first certificate
                    // of the arranged chain.
                    KeyEntryID keyID = new KeyEntryIDImplementation(configuration_.getModuleID(), iaikChain[0]);
                    idToPrivateKeyEntryTable_.put(keyID,
                        new PrivateKeyEntryJCAImplementation(Arrays.asList(iaikChain), (PrivateKey) key));
                    if (log_ != null) {
                        log_.debug(transactionId_, "Found key with ID: " + keyID, null);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure (unknown type, wrong password, bad chain) becomes a
            // ConfigurationException; entries put before the failure stay in the table.
            throw new ConfigurationException(logError("Error reading key store."), ex, getClass().getName() + ":1");
        }
    } // readKeyStore


} // SoftwareKeyModule
