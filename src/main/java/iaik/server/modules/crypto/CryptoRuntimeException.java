package iaik.server.modules.crypto;

import iaik.IAIKRuntimeException;

/**
 * <code>CryptoRuntimeException</code> is an unchecked {@link RuntimeException} and
 * is thrown to indicate problems in the cryptographic services.
 *
 */
public class CryptoRuntimeException
    extends IAIKRuntimeException
{

  /**
   * Construct from a reason, an exception to wrap, and a detailed explanation
   * of the reason (which should be non-null).
   *
   * @param reason Specifies the reason for the exception, i.e. explains
   *   the exception.
   * @param wrapped Specifies the exception that was originally thrown and
   *   to be wrapped. It may be <code>null</code>, if no exception has to
   *   be wrapped.
   * @param nonStandardDetails Specifies a non-standard identifier which can be
   *   used to allow an administrator to map this exception to a location
   *   in the source code for which this exception is thrown.
   */
  public CryptoRuntimeException(String reason, Throwable wrapped, String nonStandardDetails)
  {
    // All three arguments pass unchanged to IAIKRuntimeException. Being unchecked, this exception
    // can leave methods that declare no crypto exceptions; wrapped may be null.
    super(reason, wrapped, nonStandardDetails);
  }
} // end class CryptoRuntimeException
