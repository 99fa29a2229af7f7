package iaik.server.modules.keys;

import iaik.server.modules.crypto.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * A hardware key module configuration from a map with the keys "KeyModuleID" (default "DefaultHardwareKeyModule"),
 * "PKCS11_NATIVE_MODULE", "SLOT_ID" and "USER_PIN"; what the map lacks comes from the default configuration file.
 */
public class DefaultHardwareKeyModuleConfiguration implements HardwareKeyModuleConfiguration {


    /**
     * The name of the default configuration file of the hardware key module.
     */
    protected static final String DEFAULT_CONFIGURATION_PROPERTIES =
        "iaik/server/modules/keys/DefaultHardwareKeyModuleConfiguration.properties";


    /**
     * Holds the file's values overlaid by the constructor's map; every getter reads from here.
     */
    protected Properties configuration_ = new Properties();


    public DefaultHardwareKeyModuleConfiguration(Map configuration) {
        // Set before loading so that the file, and then the map, can replace the default module
        // ID.
        configuration_.put("KeyModuleID", "DefaultHardwareKeyModule");
        // an absent resource (null stream) fails like an unreadable one
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(DEFAULT_CONFIGURATION_PROPERTIES)) {
            configuration_.load(in);
        } catch (IOException | NullPointerException ex) {
            throw new ConfigurationException("Could not read the configuration file of the hardware key module: "
                + DEFAULT_CONFIGURATION_PROPERTIES, ex, getClass().getName() + ":1");
        }
        // Map entries go in last so they win over the file; a null map leaves the file values as
        // they are.
        if (configuration != null) {
            // Properties.getProperty returns null for a non-String value, so such a map entry
            // makes its getter return null.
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
        // Null when neither the map nor the file sets USER_PIN; otherwise a new array on each
        // call.
        return (pin != null) ? pin.toCharArray() : null;
    } // getUserPIN


} // DefaultHardwareKeyModuleConfiguration
