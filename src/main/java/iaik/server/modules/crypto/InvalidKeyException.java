package iaik.server.modules.crypto;

/**
 * The <code>InvalidKeyException</code> is thrown when a key does not suit the
 * requested algorithm.
 */
public class InvalidKeyException
    extends CryptoException
{

  /**
   * Hands the reason, cause and non-standard details on to CryptoException unchanged.
   */
  public InvalidKeyException(String reason, Throwable wrapped, String nonStandardDetails)
  {
    super(reason, wrapped, nonStandardDetails);
  }
} // end class InvalidKeyException
