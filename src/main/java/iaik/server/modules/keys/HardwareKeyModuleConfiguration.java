package iaik.server.modules.keys;

/**
 * The configuration of a key module using the keys of a PKCS#11 token.
 */
public interface HardwareKeyModuleConfiguration extends KeyModuleConfiguration {


    /**
     * Returns the name of the PKCS#11 native module.
     */
    public abstract String getModuleName();


    /**
     * Returns the slot ID, or <code>null</code> for the provider's default.
     */
    public abstract String getSlotID();


    /**
     * Returns the user PIN of the token.
     */
    public abstract char[] getUserPIN();


} // HardwareKeyModuleConfiguration
