package iaik.server.modules.crypto;

import iaik.IAIKException;

/**
 * The <code>CryptoException</code> may be thrown by any crypto module when a
 * serious error occurs which cannot be described better by any other exception.
 *
 */
public class CryptoException
    extends IAIKException
{

  /**
   * Construct from a reason, an exception to wrap, and an identifier to be
   * used for localization purposes.
   *
   * @param reason Specifies the reason for the exception, i.e. explains
   *   the exception.
   * @param wrapped Specifies the exception that was originally thrown and
   *   to be wrapped. It may be <code>null</code>, if no exception has to
   *   be wrapped.
   * @param nonStandardDetails Specifies a non-standard identifier which is
   *   to be used to allow an administrator to map this exception to a location
   *   in the source code which throws this exception.
   */
  public CryptoException(String reason, Throwable wrapped, String nonStandardDetails)
  {
    // All three arguments pass unchanged to IAIKException. wrapped may be null, and
    // nonStandardDetails serves only to map the exception back to the place that threw it.
    super(reason, wrapped, nonStandardDetails);
  }
} // end class CryptoException
