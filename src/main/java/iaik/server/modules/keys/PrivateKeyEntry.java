package iaik.server.modules.keys;

import java.util.List;

/**
 * A private key of a key module with its certificate chain.
 */
public interface PrivateKeyEntry {


    /**
     * Returns the certificate chain (X509Certificates), index 0 the key's certificate.
     */
    public abstract List getCertificateChain();


    /**
     * Returns the key size in bits, or -1 if unknown.
     */
    public abstract int getKeySize();


} // PrivateKeyEntry
