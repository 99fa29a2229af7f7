package iaik.server.modules.crypto;

/**
 * The <code>ConfigurationException</code> is thrown when a crypto module or its
 * configuration cannot be set up.
 */
public class ConfigurationException
    extends CryptoRuntimeException
{

  public ConfigurationException(String reason, Throwable wrapped, String nonStandardDetails)
  {
    super(reason, wrapped, nonStandardDetails);
  }
} // end class ConfigurationException
