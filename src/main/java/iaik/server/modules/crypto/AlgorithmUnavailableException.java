package iaik.server.modules.crypto;

/**
 * The <code>AlgorithmUnavailableException</code> is thrown when a crypto module does not
 * support a requested algorithm.
 */
public class AlgorithmUnavailableException
    extends CryptoException
{

  public AlgorithmUnavailableException(String reason, Throwable wrapped, String nonStandardDetails)
  {
    super(reason, wrapped, nonStandardDetails);
  }
} // end class AlgorithmUnavailableException
