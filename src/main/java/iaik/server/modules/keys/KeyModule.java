package iaik.server.modules.keys;

import iaik.logging.TransactionId;

import java.io.InputStream;
import java.util.Set;

/**
 * A key module holds private keys with their certificate chains and signs data with them.
 */
public interface KeyModule extends Cloneable {


    /**
     * Returns a copy of this module sharing its keys.
     */
    public abstract Object clone();


    /**
     * Sets the transaction ID used in log entries.
     */
    public abstract void setTransactionId(TransactionId transactionId);


    /**
     * Returns the IDs ({@link KeyEntryID}) of all private key entries of this module.
     */
    public abstract Set getPrivateKeyEntryIDs();


    /**
     * Selects among the given key IDs the one of the largest key whose certificate chain the filter accepts.
     * @throws UnknownKeyException if a given ID is not a key of this module.
     * @throws UnavailableKeyException if no key is acceptable.
     */
    public abstract KeyEntryID selectPrivateKeyEntryID(Set keyIDs, CertificateFilter certificateFilter)
            throws UnknownKeyException, UnavailableKeyException;


    /**
     * Returns the private key entry with the given ID.
     * @throws UnknownKeyException if the ID is not a key of this module.
     */
    public abstract PrivateKeyEntry getPrivateKeyEntry(KeyEntryID keyID) throws UnknownKeyException;


    /**
     * Returns an engine signing the data read from <code>data</code> with the given key and JCA signature algorithm.
     * @throws UnknownKeyException if the ID is not a key of this module.
     * @throws UnavailableKeyException if the key cannot sign with the algorithm.
     */
    public abstract InputStreamSignEngine getInputStreamSignEngine(KeyEntryID keyID, String signatureAlgorithm,
            InputStream data) throws UnknownKeyException, UnavailableKeyException;


} // KeyModule
