package iaik.server.modules.crypto;

/**
 * The configuration of a crypto module; see its subinterfaces.
 */
public interface CryptoModuleConfiguration
{
} // end interface CryptoModuleConfiguration
