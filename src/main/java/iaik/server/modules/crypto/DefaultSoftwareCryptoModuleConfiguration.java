package iaik.server.modules.crypto;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Software crypto module configuration read from properties: Provider.1,
 * Provider.2, ... name the JCA providers to use; none means all installed.
 */
class DefaultSoftwareCryptoModuleConfiguration
    implements SoftwareCryptoModuleConfiguration
{
  /**
   * The prefix of the keys naming a provider.
   */
  protected static final String CONFIG_KEY_PROVIDER = "Provider";

  /**
   * The provider names, or null for all installed providers.
   */
  protected List providerNames_;

  /**
   * @param configuration The properties, or null for the defaults.
   */
  public DefaultSoftwareCryptoModuleConfiguration(Properties configuration)
  {
    for (int i = 1; configuration != null; i++)
    {
      final String name = configuration.getProperty(CONFIG_KEY_PROVIDER + "." + i);
      if (name == null)
        break;
      if (providerNames_ == null)
        providerNames_ = new ArrayList();
      providerNames_.add(name.trim());
    }
  }

  public List getProviderNames()
  {
    return providerNames_;
  }
} // end class DefaultSoftwareCryptoModuleConfiguration
