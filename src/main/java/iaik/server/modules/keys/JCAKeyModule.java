package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.TransactionLogger;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A key module holding JCA private keys ({@link PrivateKeyEntryJCAImplementation}) and signing with them through JCA
 * providers. Subclasses fill {@link #idToPrivateKeyEntryTable_}.
 */
abstract class JCAKeyModule extends TransactionLogger implements KeyModule {


    /**
     * The JCA providers ({@link Provider}) to sign with; <code>null</code> for all installed ones.
     */
    protected List jcaProviders_;


    /**
     * The private key entries by their {@link KeyEntryID}s; shared by clones.
     */
    protected Map idToPrivateKeyEntryTable_ = new HashMap();


    protected JCAKeyModule(Log log, TransactionId transactionId, List jcaProviders) {
        super(log, transactionId);
        jcaProviders_ = jcaProviders;
    } // JCAKeyModule


    /**
     * Returns a copy sharing the keys, log and transaction ID of this module.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    } // clone


    public Set getPrivateKeyEntryIDs() {
        return new HashSet(idToPrivateKeyEntryTable_.keySet());
    } // getPrivateKeyEntryIDs


    public PrivateKeyEntry getPrivateKeyEntry(KeyEntryID keyID) throws UnknownKeyException {
        PrivateKeyEntry keyEntry = (PrivateKeyEntry) idToPrivateKeyEntryTable_.get(keyID);
        if (keyEntry == null) {
            throw new UnknownKeyException(logError("Unknown key: " + keyID), null, getClass().getName() + ":11");
        }
        return keyEntry;
    } // getPrivateKeyEntry


    public KeyEntryID selectPrivateKeyEntryID(Set keyIDs, CertificateFilter certificateFilter)
            throws UnknownKeyException, UnavailableKeyException {
        KeyEntryID selectedKeyID = null;
        int keySize = 0;
        for (Iterator iter = keyIDs.iterator(); iter.hasNext();) {
            KeyEntryID keyID = (KeyEntryID) iter.next();
            PrivateKeyEntry keyEntry = getPrivateKeyEntry(keyID);
            if (certificateFilter.accept(keyEntry.getCertificateChain()) && (keyEntry.getKeySize() > keySize)) {
                selectedKeyID = keyID;
                keySize = keyEntry.getKeySize();
            }
        }
        if (selectedKeyID == null) {
            throw new UnavailableKeyException(logError("No suitable key available."), null,
                getClass().getName() + ":12");
        }
        return selectedKeyID;
    } // selectPrivateKeyEntryID


    /**
     * Returns an {@link InputStreamSignEngineJCA} signing with the key if it
     * {@link #supportsJCASignatureAlgorithm(String, PrivateKey) supports} the algorithm.
     */
    public InputStreamSignEngine getInputStreamSignEngine(KeyEntryID keyID, String signatureAlgorithm,
            InputStream data) throws UnknownKeyException, UnavailableKeyException {
        PrivateKey key = ((PrivateKeyEntryJCAImplementation) getPrivateKeyEntry(keyID)).getPrivateKey();
        Signature signatureEngine = supportsJCASignatureAlgorithm(signatureAlgorithm, key)
            ? createSignature(signatureAlgorithm, key) : null;
        if (signatureEngine == null) {
            throw new UnavailableKeyException(logError("Key " + keyID + " cannot sign with " + signatureAlgorithm),
                null, getClass().getName() + ":13");
        }
        return new InputStreamSignEngineJCA(data, signatureEngine, log_, transactionId_);
    } // getInputStreamSignEngine


    /**
     * Returns whether one of the JCA providers signs with the algorithm and key.
     */
    protected boolean supportsJCASignatureAlgorithm(String jcaAlgorithmName, PrivateKey signatureKey) {
        return createSignature(jcaAlgorithmName, signatureKey) != null;
    } // supportsJCASignatureAlgorithm


    /**
     * Returns a signature engine of the first JCA provider that signs with the algorithm and key, initialized for
     * signing, or <code>null</code>.
     */
    protected Signature createSignature(String jcaAlgorithmName, PrivateKey signatureKey) {
        List providers = (jcaProviders_ != null) ? jcaProviders_ : Arrays.asList(Security.getProviders());
        for (Iterator iter = providers.iterator(); iter.hasNext();) {
            try {
                Signature signature = Signature.getInstance(jcaAlgorithmName, (Provider) iter.next());
                signature.initSign(signatureKey);
                return signature;
            } catch (GeneralSecurityException ex) {
                // try the next provider
            }
        }
        return null;
    } // createSignature


    /**
     * Logs the message as error and returns it.
     */
    protected String logError(String message) {
        if (log_ != null) {
            log_.error(transactionId_, message, null);
        }
        return message;
    } // logError


} // JCAKeyModule
