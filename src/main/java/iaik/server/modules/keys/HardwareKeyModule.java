package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;
import iaik.server.modules.crypto.ConfigurationException;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The hardware key module accesses key material provided by a smart card or hardware security module utilizing given
 * {@link iaik.server.modules.keys.HardwareKeyModuleConfiguration configuration settings}.
 * 
 * <p><strong>Important Notes:</strong></p>
 * <ul>
 * <li> In order to be able to use smart cards (and surely other means of hardware security) the
 *      PKCS #11 (Cryptographic Token Interface Standard) is used on the one hand for accessing a smart card or
 *      HSM by using its associated &quot;native&quot; code library and on the other hand on the
 *      JCA (Java Cryptography Architecture) service provider interface via IAIK's
 *      PKCS11Wrapper. <strong>So the native
 *      PKCS#11 library for your smart card or HSM must be available and configured in order to be able to access the
 *      hardware keys.</strong></li>
 * <li> If a key is used by this key module it has to be &quot;unlockable&quot; <strong>without user interaction</strong>
 *      by supplying the configured PIN otherwise an exception will be thrown.
 * <li> Using the hardware key module requires that the JCA provider installed during initialization
 *      ({@link iaik.pkcs.pkcs11.provider.IAIKPkcs11}) is
 *      available in the classpath at runtime.</li>
 * </ul>
 * 
 * @see iaik.server.modules.keys.HardwareKeyModuleConfiguration
 */
class HardwareKeyModule extends JCAKeyModule implements KeyModule, Cloneable {

    /**
     * The <em>type</em> of key store to use for reading the keystore. 
     */
    protected static final String KEY_STORE_TYPE = "PKCS11KeyStore";

    /**
     * This keymodule's configuration.
     */
    protected HardwareKeyModuleConfiguration configuration_;

    /**
     * The JCA provider for accessing the PKCS#11 available on the computer.
     * <p><strong>Note:</strong> the JCA provider to use must be on the classpath otherwise it can not be instantiated.
     */
    protected IAIKPkcs11 pkcs11Provider_;
    
    /**
     * Indicates whether this instance has installed the provider on the system.
     */
    protected boolean installedProvider_;


    /**
     * Initializes this key module with a particular key module configuration as well as tools having an optional log
     * and a transaction ID as a means for correlating log entries.
     * <p>If the {@link iaik.server.modules.keys.HardwareKeyModuleConfiguration configuration} passed to this
     * constructor is <code>null</code> a default configuration
     * ({@link iaik.server.modules.keys.DefaultHardwareKeyModuleConfiguration}) will be created and used. Notice that
     * reading the key store will fail if the token does not have the default PIN.</p>
     * 
     * @param log an optional {@link Log} instance for logging warnings, errors and debugging information.
     * @param transactionId an optional {@link TransactionId} instance for correlating log entries.
     * @param configuration the {@link iaik.server.modules.keys.HardwareKeyModuleConfiguration configuration} of this
     *   key module.
     * @throws ConfigurationException if reading the configuration fails. 
     */
    protected HardwareKeyModule(Log log, TransactionId transactionId, HardwareKeyModuleConfiguration configuration)
            throws ConfigurationException {
        // call super constructor
        super(log, transactionId, null);

        // use provided or create default configuration
        if (configuration != null) {
            configuration_ = configuration;
        } else {
            // This default is also used when the factory was reconfigured with null.
            configuration_ = new DefaultHardwareKeyModuleConfiguration(null);
        }

        // initialize JCA provider for accessing the PKCS#11 available on the computer.
        try {
            // create provider
            Properties pkcs11Properties = new Properties();
            // Properties rejects null values, so a null module name throws NullPointerException.
            // That exception is caught below and reported as a ConfigurationException.
            pkcs11Properties.put(
                "PKCS11_NATIVE_MODULE",
                configuration_.getModuleName());
            String slotID = configuration_.getSlotID();
            // The slot is only set when configured, because a null value cannot be stored.
            if (slotID != null) {
                pkcs11Properties.put(
                    "SLOT_ID",
                    slotID);
            }
            // This must be set before readKeyStore runs, which takes the provider name and
            // keystore from this instance.
            pkcs11Provider_ = new IAIKPkcs11(pkcs11Properties);

            // register it
            jcaProviders_ = Arrays.asList(new Provider[] { pkcs11Provider_ });
            // Security.addProvider returns -1 when a provider with the same name is already
            // installed. The flag then stays false, so finalize does not remove a registration
            // this instance did not make.
            installedProvider_ = Security.addProvider(pkcs11Provider_) != -1;
        } catch (Exception ex) {
            // Only Exceptions are wrapped here. Errors such as a missing class or native library
            // pass through unchanged.
            throw new ConfigurationException("Error installing PKCS#11 provider.", ex,
                getClass().getName() + ":1");
        }

        // read key store
        readKeyStore();
    } // HardwareKeyModule


    /**
     * Creates and returns a copy of this object.
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        HardwareKeyModule clone = (HardwareKeyModule) super.clone();
        // Clones are never the owner of the registration, so only the instance that installed the
        // provider removes it. A collected clone cannot unregister a provider that others still
        // use.
        clone.installedProvider_ = false;
        return clone;
    } // clone


    /**
     * @see iaik.server.modules.keys.KeyModule#selectPrivateKeyEntryID(java.util.Set, iaik.server.modules.keys.CertificateFilter)
     */
    public KeyEntryID selectPrivateKeyEntryID(Set keyIDs, CertificateFilter certificateFilter)
            throws UnknownKeyException, UnavailableKeyException {
        // check parameters
        if (keyIDs == null) {
            throw new NullPointerException("Argument \"keyIDs\" must not be null.");
        } else if (keyIDs.size() <= 0) {
            throw new IllegalArgumentException("\"keyIDs.size() > 0\" unsatisfied.");
        } else if (certificateFilter == null) {
            throw new NullPointerException("Argument \"certificateFilter\" must not be null.");
        }

        // find key
        int keySize = 0;
        // The largest accepted key wins. Ties keep the first key in the set's iteration order, and
        // keys reporting a size of 0 or less are never chosen. For example, sizes 2048, 4096, 4096
        // select the first 4096 key.
        KeyEntryID selectedKeyID = null;
        Iterator iter = keyIDs.iterator();
        while (iter.hasNext()) {
            KeyEntryID keyID = (KeyEntryID) iter.next();
            PrivateKeyEntry keyEntry = (PrivateKeyEntry) idToPrivateKeyEntryTable_.get(keyID);
            // One unknown ID aborts the whole selection, even if other IDs are valid.
            if (keyEntry == null) {
                String message = "Unknown key in in given key set: " + keyID;
                if (log_ != null) {
                    log_.error(transactionId_, message, null);
                }
                throw new UnknownKeyException(message, null, getClass().getName() + ":2");
            }

            if (certificateFilter.accept(keyEntry.getCertificateChain())) {
                int tempKeySize = getPrivateKeyEntry(keyID).getKeySize();
                if ((tempKeySize > 0) && (tempKeySize > keySize)) {
                    selectedKeyID = keyID;
                    keySize = tempKeySize;
                }
            }
        }

        // return selection or throw exception
        if (selectedKeyID == null) {
            // This is also reached when every key is known but the filter rejects all of them.
            String message = "No suitable key available in given key.";
            if (log_ != null) {
                log_.error(transactionId_, message, null);
            }
            throw new UnavailableKeyException(message, null, getClass().getName() + ":3");
        } else {
            return selectedKeyID;
        }
    } // selectPrivateKeyEntryID


    /**
     * Overrides {@link iaik.server.modules.keys.JCAKeyModule#supportsJCASignatureAlgorithm(String, PrivateKey)} in
     * order to handle invalid keys being marked as supporting providers by IAIK PKCS#11 wrapper.
     */
    protected boolean supportsJCASignatureAlgorithm(String jcaAlgorithmName, PrivateKey signatureKey) {
        // check whether it is a PKCS#11 private key of which we know the object
        boolean supported;
        // Keys that are not IAIK PKCS#11 keys are always reported as unsupported. PKCS#11 keys
        // reach the superclass checks only if their token object has the sign attribute set.
        if (signatureKey instanceof IAIKPKCS11PrivateKey) {
            IAIKPKCS11PrivateKey pkcs11PrivateKey = (IAIKPKCS11PrivateKey) signatureKey;
            iaik.pkcs.pkcs11.objects.PrivateKey pkcs11PrivateKeyObject =
                (iaik.pkcs.pkcs11.objects.PrivateKey) pkcs11PrivateKey.getKeyObject();
            // if it is marked as supporting the signature algorithm, check whether signing is supported by key
            if (pkcs11PrivateKeyObject.getSign().getBooleanValue()) {
                // check other JCA-related aspects
                supported = super.supportsJCASignatureAlgorithm(jcaAlgorithmName, signatureKey);
            } else {
                // signing (any algorithm) not supported
                supported = false;
            }
        } else {
            // no IAIK PKCS#11 key
            supported = false;
        }
        return supported;
    } // supportsJCASignatureAlgorithm


    /**
     * Reads the available private keys including their certificate chains and populates the
     * {@link #idToPrivateKeyEntryTable_} extending key entries by key module and key IDs past.
     * 
     * @throws ConfigurationException if an error occurs reading the key store.
     */
    protected void readKeyStore() throws ConfigurationException {
        try {
            // create key store
            if (log_ != null) {
                log_.debug(transactionId_, "Reading PKCS#11 keystore. Provider information: " + pkcs11Provider_.toString(),
                    null);
            }

            KeyStore tokenKeyStore = KeyStore.getInstance(KEY_STORE_TYPE, pkcs11Provider_.getName());
            if (tokenKeyStore == null) {
                System.out.println("Got no key store. Ensure that the provider is properly configured and installed.");
                System.exit(0);
            }

            // load key store
            String providerName = pkcs11Provider_.getName();
            // The stream passed to load holds only the UTF-8 bytes of the provider name, not
            // serialized key store data.
            ByteArrayInputStream providerNameInputStream = new ByteArrayInputStream(providerName.getBytes("UTF-8"));
            char[] pin = configuration_.getUserPIN();
            tokenKeyStore.load(providerNameInputStream, pin);

            // read keys and certificates
            Enumeration aliases = tokenKeyStore.aliases();
            while (aliases.hasMoreElements()) {
                String keyAlias = aliases.nextElement().toString();
                // No per-entry password is passed, so key access rests on the PIN given to load.
                Key key = tokenKeyStore.getKey(keyAlias, null);

                // add key entry if we got a private key
                if (key instanceof PrivateKey) {
                    PrivateKey jcaPrivateKey = (PrivateKey)key;

                    // get certificate chain
                    Certificate[] certificateChain = tokenKeyStore.getCertificateChain(keyAlias);

                    // skip if the chain is empty
                    if ((certificateChain != null ) && (certificateChain.length > 0)) {
                        // get certificate belonging to private key
                        X509Certificate signerCertificate = (X509Certificate) certificateChain[0];

                        // create and register private key entry
                        iaik.x509.X509Certificate[] iaikCertificateChain =
                            Util.convertCertificateChain(certificateChain);
                        // The key ID is built from element 0 of the arranged chain, so changing
                        // the arrangement changes which certificate names the key.
                        iaikCertificateChain = Util.arrangeCertificateChain(iaikCertificateChain, false);
                        List certificateChainList = Arrays.asList(iaikCertificateChain);
                        PrivateKeyEntryJCAImplementation privateKeyEntry =
                            new PrivateKeyEntryJCAImplementation(certificateChainList, jcaPrivateKey);

                        // create key entry ID
                        KeyEntryID keyID;
                        try {
                            keyID = new KeyEntryIDImplementation(configuration_.getModuleID(), iaikCertificateChain[0]);
                        } catch (RFC2253NameParserException ex) {
                            String message = "Error handling certificate in keystore.";
                            if (log_ != null) {
                                log_.error(transactionId_, message, ex);
                            }
                            // An unparsable certificate name skips only this key; the remaining
                            // aliases are still read.
                            continue;
                        }
                        if (log_ != null) {
                            log_.debug(transactionId_, "Found key with ID: " + keyID.toString(), null);
                        }

                        // let table of entries include new private key
                        idToPrivateKeyEntryTable_.put(keyID, privateKeyEntry);
                    } else {
                        // oops, no certificate chain
                        String message =
                            "Error: No certificate chain available in configured keystore for key entry with alias: "
                            + keyAlias;
                        // A key without a chain is logged and left out of the table; reading does
                        // not fail.
                        if (log_ != null) {
                            log_.error(transactionId_, message, null);
                        }
                    }
                }
            }
            if (log_ != null) {
                log_.debug(transactionId_, "Reading PKCS#11 keystore finished.", null);
            }
        } catch (GeneralSecurityException ex) {
            // error creating or loading key store
            String message = "Error reading key store.";
            // Distinct codes separate the two failures: ":4" for creating or logging into the key
            // store, ":5" for I/O errors.
            if (log_ != null) {
                log_.error(transactionId_, message, ex);
            }
            throw new ConfigurationException(message, ex, getClass().getName() + ":4");
        } catch (IOException ex) {
            // error due to key store transfer
            String message = "Error reading key store.";
            if (log_ != null) {
                log_.error(transactionId_, message, ex);
            }
            throw new ConfigurationException(message, ex, getClass().getName() + ":5");
        }
    } // readKeyStore
    
    
    /**
     * Removes the provider from the system if this instance has installed it.
     * 
     * @see java.lang.Object#finalize()
     */
    protected void finalize() {
        // Removal is by name, so it removes whichever provider currently holds that name.
        if (installedProvider_) {
            if (pkcs11Provider_ != null) {
                Security.removeProvider(pkcs11Provider_.getName());
            }
        }
    } // finalize


} // HardwareKeyModule
