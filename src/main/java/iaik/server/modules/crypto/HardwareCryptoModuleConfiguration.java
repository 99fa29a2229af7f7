package iaik.server.modules.crypto;

import java.util.Properties;

/**
 * The configuration of a hardware (PKCS#11 token) crypto module.
 */
public interface HardwareCryptoModuleConfiguration
    extends CryptoModuleConfiguration
{
  /**
   * @return the PKCS#11 module (property PKCS11_NATIVE_MODULE).
   */
  public String getModuleName();

  /**
   * @return the slot (property SLOT_ID), or null.
   */
  public String getSlotID();

  /**
   * @return all properties, handed on to the PKCS#11 provider.
   */
  public Properties getProperties();

  /**
   * @return the user PIN of the token.
   */
  public char[] getUserPIN();
} // end interface HardwareCryptoModuleConfiguration
