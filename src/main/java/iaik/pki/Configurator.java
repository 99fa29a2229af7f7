package iaik.pki;

import java.util.Properties;

/**
 * Holds the PKI properties a configuration sets.
 */
public class Configurator {

  protected static Properties properties_ = new Properties();

  /** Sets a PKI property. */
  public static void setPKIProperty(String name, String value) {
    properties_.setProperty(name, value);
  }

  /** Returns a PKI property, <code>null</code> if not set. */
  public static String getPKIProperty(String name) {
    return properties_.getProperty(name);
  }
}
