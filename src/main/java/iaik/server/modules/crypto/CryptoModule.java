package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Set;

/**
 * A crypto module hashes data and verifies signature values. Algorithms are
 * named as in {@link iaik.server.modules.algorithms.HashAlgorithms},
 * {@link iaik.server.modules.algorithms.SignatureAlgorithms} and
 * {@link iaik.server.modules.algorithms.RawSignatureAlgorithms}.
 * Get one via {@link CryptoModuleFactory#getInstance(TransactionId)}.
 */
public interface CryptoModule
    extends Cloneable
{
  /**
   * Returns an independent copy of this module.
   */
  public Object clone();

  public void setLog(Log log);

  public void setTransactionId(TransactionId transactionId);

  /**
   * @return the names of the hash algorithms this module supports.
   */
  public Set getSupportedHashAlgorithms();

  /**
   * @return the names of the signature algorithms this module supports.
   */
  public Set getSupportedSignatureAlgorithms();

  /**
   * @return the names of the raw signature algorithms (over a prepared hash)
   *   this module supports.
   */
  public Set getSupportedRawSignatureAlgorithms();

  /**
   * Wraps <code>data</code> so that it is hashed while it is read.
   */
  public InputStreamHashEngine getInputStreamHashEngine(InputStream data, String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * Wraps <code>data</code> so that it is hashed while it is written.
   */
  public OutputStreamHashEngine getOutputStreamHashEngine(OutputStream data, String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * @return the hash value of <code>data</code>.
   */
  public byte[] hash(byte[] data, String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * Wraps <code>data</code> so that it is verified while it is read.
   */
  public InputStreamVerifyEngine getInputStreamVerifyEngine(InputStream data,
      PublicKey verificationKey, String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException;

  /**
   * Wraps <code>data</code> so that it is verified while it is written.
   */
  public OutputStreamVerifyEngine getOutputStreamVerifyEngine(OutputStream data,
      PublicKey verificationKey, String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException;

  /**
   * @return true if <code>signatureValue</code> is a valid signature over
   *   <code>data</code>.
   */
  public boolean verifySignatureValue(byte[] data, byte[] signatureValue,
      PublicKey verificationKey, String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException;

  /**
   * @return true if <code>signatureValue</code> is a valid raw signature over
   *   <code>preparedHash</code> (for RSA the DER DigestInfo, else the hash).
   */
  public boolean verifyRawSignatureValue(byte[] preparedHash, byte[] signatureValue,
      PublicKey verificationKey, String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException;
} // end interface CryptoModule
