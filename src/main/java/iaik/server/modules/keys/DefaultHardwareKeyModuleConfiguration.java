package iaik.server.modules.keys;

import java.util.Map;
import java.util.Properties;

/**
 * A hardware key module configuration from a map with the keys "KeyModuleID" (default "DefaultHardwareKeyModule"),
 * "PKCS11_NATIVE_MODULE", "SLOT_ID" and "USER_PIN".
 */
public class DefaultHardwareKeyModuleConfiguration implements HardwareKeyModuleConfiguration {


    protected Properties configuration_ = new Properties();


    public DefaultHardwareKeyModuleConfiguration(Map configuration) {
        configuration_.put("KeyModuleID", "DefaultHardwareKeyModule");
        if (configuration != null) {
            configuration_.putAll(configuration);
        }
    } // DefaultHardwareKeyModuleConfiguration


    public String getModuleID() {
        return configuration_.getProperty("KeyModuleID");
    } // getModuleID


    public String getModuleName() {
        return configuration_.getProperty("PKCS11_NATIVE_MODULE");
    } // getModuleName


    public String getSlotID() {
        return configuration_.getProperty("SLOT_ID");
    } // getSlotID


    public char[] getUserPIN() {
        String pin = configuration_.getProperty("USER_PIN");
        return (pin != null) ? pin.toCharArray() : null;
    } // getUserPIN


} // DefaultHardwareKeyModuleConfiguration
