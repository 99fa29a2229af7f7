package iaik;

/**
 * Base class of the checked exceptions of the IAIK server modules and the PKI library.
 */
public class IAIKException
    extends Exception
{

  /**
   * A non-standard identifier that maps the exception to a location in the source code.
   */
  protected String nonStandardDetails_;

  /**
   * Construct from a reason, an exception to wrap, and an identifier to be
   * used for localization purposes.
   *
   * @param reason The reason for the exception.
   * @param wrapped The exception to wrap, may be <code>null</code>.
   * @param nonStandardDetails A non-standard identifier of the location that throws.
   */
  public IAIKException(String reason, Throwable wrapped, String nonStandardDetails)
  {
    super(reason, wrapped);
    nonStandardDetails_ = nonStandardDetails;
  }
} // end class IAIKException
