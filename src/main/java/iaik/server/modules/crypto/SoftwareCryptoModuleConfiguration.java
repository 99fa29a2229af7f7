package iaik.server.modules.crypto;

import java.util.List;

/**
 * The configuration of a software (JCA) crypto module.
 */
public interface SoftwareCryptoModuleConfiguration
    extends CryptoModuleConfiguration
{
  /**
   * @return the names of the JCA providers the module uses, in order, or
   *   null for all installed providers.
   */
  public List getProviderNames();
} // end interface SoftwareCryptoModuleConfiguration
