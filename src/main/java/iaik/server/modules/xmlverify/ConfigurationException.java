package iaik.server.modules.xmlverify;

/**
 * The verification module is not configured properly.
 */
public class ConfigurationException extends iaik.IAIKRuntimeException {

  public ConfigurationException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
