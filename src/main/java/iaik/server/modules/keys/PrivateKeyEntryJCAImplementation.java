/*
 * Holds a certificate chain together with a JCA private key; the key does the signing, while the
 * chain supplies the size used to rank keys.
 */
package iaik.server.modules.keys;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.List;

/**
 * A private key entry holding a JCA private key.
 */
class PrivateKeyEntryJCAImplementation implements PrivateKeyEntry {


    protected List certificateChain_;


    protected PrivateKey privateKey_;


    protected PrivateKeyEntryJCAImplementation(List certificateChain, PrivateKey privateKey) {
        certificateChain_ = certificateChain;
        privateKey_ = privateKey;
    } // PrivateKeyEntryJCAImplementation


    public List getCertificateChain() {
        return certificateChain_;
    } // getCertificateChain


    /**
     * Returns the size of the certificate's public key (RSA modulus, DSA prime, EC order).
     */
    public int getKeySize() {
        // The size comes from the first chain element's public key, so the chain must be non-empty
        // with a java.security X509Certificate first; e.g. a 2048-bit RSA modulus yields 2048.
        PublicKey publicKey = ((X509Certificate) certificateChain_.get(0)).getPublicKey();
        if (publicKey instanceof RSAKey) {
            return ((RSAKey) publicKey).getModulus().bitLength();
        } else if (publicKey instanceof DSAKey) {
            return ((DSAKey) publicKey).getParams().getP().bitLength();
        } else if (publicKey instanceof ECKey) {
            return ((ECKey) publicKey).getParams().getOrder().bitLength();
        }
        // Other key types give -1, which never beats the starting size 0 in
        // JCAKeyModule.selectPrivateKeyEntryID, so such keys are never picked there.
        return -1;
    } // getKeySize


    public PrivateKey getPrivateKey() {
        return privateKey_;
    } // getPrivateKey


} // PrivateKeyEntryJCAImplementation
