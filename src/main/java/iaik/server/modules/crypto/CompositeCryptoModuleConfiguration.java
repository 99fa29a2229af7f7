package iaik.server.modules.crypto;

import java.util.List;

/**
 * The configuration of a composite crypto module.
 */
public interface CompositeCryptoModuleConfiguration
    extends CryptoModuleConfiguration
{
  /**
   * @return the configurations of the child modules, in the order they are
   *   asked for an algorithm; never null.
   */
  public List getModuleConfigurations();
} // end interface CompositeCryptoModuleConfiguration
