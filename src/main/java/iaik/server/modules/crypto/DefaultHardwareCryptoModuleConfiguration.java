package iaik.server.modules.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

class DefaultHardwareCryptoModuleConfiguration
    implements HardwareCryptoModuleConfiguration
{
  /**
   * This is the key of the property in the default properties file
   * denoting the PKCS#11 native module.
   */
  protected static final String CONFIG_KEY_MODULE_NAME =
      "PKCS11_NATIVE_MODULE";

  /**
   * This is the key of the property in the default properties file
   * denoting the slot id.
   */
  protected static final String CONFIG_KEY_SLOT_ID =
      "SLOT_ID";

  /**
   * This is the key of the property in the default properties file
   * denoting the user PIN.
   */
  protected static final String CONFIG_KEY_USER_PIN =
      "USER_PIN";

  /**
   * This is the name of the default configuration file of the hardware
   * crypto module.
   */
  protected static final String DEFAULT_CONFIGURATION_PROPERTIES =
      "iaik/server/modules/crypto/DefaultHardwareCryptoModuleConfiguration.properties";

  /**
   * These are the properties which are used to configure the
   * crypto module.
   */
  protected Properties configuration_;



  public DefaultHardwareCryptoModuleConfiguration()
  {
    this(null);
  }

  public DefaultHardwareCryptoModuleConfiguration(Map configuration)
  {
    // Read the default configuration file.
    final Properties configurationProperties = new Properties();
    // The default resource is always read, even when a map is given. The map only overrides its
    // entries.
    final URL propertyURL = getClass().getClassLoader().getResource(
        DEFAULT_CONFIGURATION_PROPERTIES);

    // an absent resource (null URL) fails like an unreadable one
    try (InputStream propertyInputStream = propertyURL.openStream())
    {
      configurationProperties.load(propertyInputStream);
    }
    catch (IOException | NullPointerException ex)
    {
      // ConfigurationException must be unchecked, since this constructor declares no exceptions.
      // The class name serves as the detail identifier.
      throw new ConfigurationException("Could not find the configuration file " +
          "of the hardware crypto module: " +
          DEFAULT_CONFIGURATION_PROPERTIES, ex, getClass().getName());
    }

    // Override with settings from an explicitely passed configuration map.
    if (configuration != null)
      configurationProperties.putAll(configuration);

    // Use a stable place for the final result.
    configuration_ = configurationProperties;
  }

  public String getModuleName()
  {
    return configuration_.getProperty(CONFIG_KEY_MODULE_NAME);
  }

  public String getSlotID()
  {
    return configuration_.getProperty(CONFIG_KEY_SLOT_ID);
  }

  /**
   * Returns the live Properties object, including any entries overridden from the map.
   */
  public Properties getProperties()
  {
    return configuration_;
  }

  public char[] getUserPIN()
  {
    final String passwd =
        configuration_.getProperty(CONFIG_KEY_USER_PIN);
    // The USER_PIN property must be set, since its value is dereferenced here. Surrounding
    // whitespace is removed, so " abc " yields three characters.
    return passwd.trim().toCharArray();
  }
} // end class DefaultHardwareCryptoModuleConfiguration
