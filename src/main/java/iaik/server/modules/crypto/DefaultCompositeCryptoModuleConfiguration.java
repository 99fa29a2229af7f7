package iaik.server.modules.crypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Builds the ordered list of child module configurations from numbered properties: ModuleType.1,
 * ModuleType.2 and so on. Each may come with an optional ModuleProperties entry with the same
 * number, naming a properties file.
 */
class DefaultCompositeCryptoModuleConfiguration
    implements CompositeCryptoModuleConfiguration
{

  /**
   * This is the property key of the property in the default properties file
   * denoting the crypto module type.
   */
  protected static final String CONFIG_KEY_MODULE_TYPE =
      "ModuleType";

  /**
   * This is the property key of the property in the default properties file
   * denoting the properties file of a crypto module.
   */
  protected static final String CONFIG_KEY_MODULE_PROPERTIES =
      "ModuleProperties";

  /**
   * This is the name of the configuration file which specifies the list of
   * single modules to be included in the composite crypto module.
   */
  protected static final String DEFAULT_CONFIGURATION_PROPERTIES =
      "iaik/server/modules/crypto/DefaultCompositeCryptoModuleConfiguration.properties";

  /**
   * Possible module type which denotes the software crypto module.
   */
  protected static final String MODULE_TYPE_SOFTWARE =
      "SoftwareCryptoModule";

  /**
   * Possible module type which denotes the hardware (i.e. PKCS#11 Token)
   * crypto module.
   */
  protected static final String MODULE_TYPE_HARDWARE =
      "HardwareCryptoModule";

  /**
   * List of module configurations. The list is never null, but may be empty.
   */
  protected List/*<CryptoModuleConfiguration>*/ moduleConfigurations_;



  protected DefaultCompositeCryptoModuleConfiguration()
  {
    this(null);
  }

  public DefaultCompositeCryptoModuleConfiguration(Map configuration)
  {
    Properties configurationProperties;
    if (configuration != null)
    {
      configurationProperties = new Properties();
      // Copies the map entries. Properties.getProperty returns null for values that are not
      // Strings, so such entries count as absent.
      configurationProperties.putAll(configuration);
    }
    else
    {
      // Any failure here, including a missing resource, for which getResource returns null, ends
      // in the fallback below.
      try (InputStream propertyInputStream = getClass().getClassLoader().
          getResource(DEFAULT_CONFIGURATION_PROPERTIES).openStream())
      {
        final Properties configuredDefaultProperties = new Properties();
        configuredDefaultProperties.load(propertyInputStream);
        configurationProperties = configuredDefaultProperties;
      }
      catch (Throwable ex)
      {
        // Fall back to the built-in list of modules.
        final Properties hardcodedDefaultProperties = new Properties();
        // These entries carry no ModuleProperties keys, so both modules get null properties.
        hardcodedDefaultProperties.put(CONFIG_KEY_MODULE_TYPE + ".1",
            MODULE_TYPE_SOFTWARE);
        hardcodedDefaultProperties.put(CONFIG_KEY_MODULE_TYPE + ".2",
            MODULE_TYPE_HARDWARE);
        configurationProperties = hardcodedDefaultProperties;
      }
    }

    moduleConfigurations_ = new LinkedList();
    // Numbering starts at 1 and stops at the first missing index. With ModuleType.1, .2 and .4
    // set, .4 is never read.
    for (int i = 1; ; i++)
    {
      final String moduleType =
          configurationProperties.getProperty(CONFIG_KEY_MODULE_TYPE + "." + i);
      if (moduleType == null)
        break;

      final String modulePropertiesName =
          configurationProperties.getProperty(CONFIG_KEY_MODULE_PROPERTIES + "." + i);

      CryptoModuleConfiguration moduleConfiguration;
      // Type names must match exactly. Any other value is skipped, but the scan continues with the
      // next index.
      if (moduleType.equals(MODULE_TYPE_SOFTWARE))
      {
        final Properties moduleProperties = getProperties(modulePropertiesName);
        moduleConfiguration = new DefaultSoftwareCryptoModuleConfiguration(moduleProperties);
        moduleConfigurations_.add(moduleConfiguration);
      }
      else if (moduleType.equals(MODULE_TYPE_HARDWARE))
      {
        final Properties moduleProperties = getProperties(modulePropertiesName);
        moduleConfiguration = new DefaultHardwareCryptoModuleConfiguration(moduleProperties);
        moduleConfigurations_.add(moduleConfiguration);
      }
    }
  }



  /**
   * Returns the internal list, not a copy.
   */
  public List getModuleConfigurations()
  {
    return moduleConfigurations_;
  }



  /**
   * The name is a file system path opened with FileInputStream, relative to the working directory,
   * not a classpath resource. A null name and an unreadable file both yield null, and partly
   * loaded entries are discarded.
   */
  protected Properties getProperties(final String propertiesName)
  {
    Properties properties;
    if (propertiesName != null)
    {
      properties = new Properties();
      try (FileInputStream inputStream = new FileInputStream(propertiesName))
      {
        properties.load(inputStream);
      }
      catch (IOException ex)
      {
        // An unreadable file yields no properties.
        properties = null;
      }
    }
    else
    {
      properties = null;
    }

    return properties;
  }

} // end class DefaultCompositeCryptoModuleConfiguration
