/*
 * Builds a layered configuration for a software key module: hard-coded defaults at the bottom,
 * then values from a class-path properties resource if it loads, then the map given to the
 * constructor on top. Each getter reads through this chain with Properties.getProperty, so any key
 * missing from a higher level falls back to the level below.
 */
package iaik.server.modules.keys;

import iaik.server.modules.crypto.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

class DefaultSoftwareKeyModuleConfiguration implements SoftwareKeyModuleConfiguration {

    /**
     * Top of the defaults chain built in the constructor; it is never replaced after construction.
     */
    protected Properties configuration_;
    
    protected static final String CONFIG_KEY_KEY_MODULE_ID = "KeyModuleID";
    protected static final String DEFAULT_KEY_MODULE_ID = "DefaultSoftwareKeyModule";
  
    protected static final String CONFIG_KEY_KEY_STORE_TYPE = "KeyStoreType";
    protected static final String KEY_STORE_TYPE_PKCS12 = "PKCS#12";
    protected static final String DEFAULT_KEY_STORE_TYPE = KEY_STORE_TYPE_PKCS12;
  
    protected static final String CONFIG_KEY_KEY_STORE_URL = "KeyStoreURL";
    protected static final String DEFAULT_KEY_STORE_URL = "file:test/data/keys/private_keystore_rsa.p12";
  
    protected static final String CONFIG_KEY_KEY_STORE_AUTHENTICATION_DATA = "KeyStoreAuthenticationData";
    protected static final String DEFAULT_KEY_STORE_AUTHENTICATION_DATA = "password";
  
    protected static final String DEFAULT_CONFIGURATION_PROPERTIES =
        "iaik/server/modules/keys/DefaultSoftwareKeyModuleConfiguration.properties";

    
    /**
     * Passing null means only the hard-coded defaults and the properties resource apply.
     */
    protected DefaultSoftwareKeyModuleConfiguration() {
        this(null);
    } // DefaultSoftwareKeyModuleConfiguration


    public DefaultSoftwareKeyModuleConfiguration(Map configuration) {
        // hard coded defaults
        Properties hardcodedDefaultProperties = new Properties();
        hardcodedDefaultProperties.put(CONFIG_KEY_KEY_MODULE_ID, DEFAULT_KEY_MODULE_ID);
        hardcodedDefaultProperties.put(CONFIG_KEY_KEY_STORE_TYPE, DEFAULT_KEY_STORE_TYPE);
        hardcodedDefaultProperties.put(CONFIG_KEY_KEY_STORE_URL, DEFAULT_KEY_STORE_URL);
        hardcodedDefaultProperties.put(CONFIG_KEY_KEY_STORE_AUTHENTICATION_DATA,
            DEFAULT_KEY_STORE_AUTHENTICATION_DATA);

        // defaults may be different if there are configured attributes; try to read'em
        Properties configurationProperties = hardcodedDefaultProperties;
        // If the resource is absent, getResource returns null and openStream throws a
        // NullPointerException, which the Throwable catch swallows like any read failure.
        try (InputStream propertyInputStream =
                getClass().getClassLoader().getResource(DEFAULT_CONFIGURATION_PROPERTIES).openStream()) {
            Properties configuredDefaultProperties = new Properties(configurationProperties);
            configuredDefaultProperties.load(propertyInputStream);
            configurationProperties = configuredDefaultProperties;
        } catch (Throwable ex) {
            // don't mind; just don't overwrite the hard coded defaults
        }

        // combine defaults and given configuration
        Properties providedDefaultProperties = new Properties(configurationProperties);
        if (configuration != null) {
            // Entries are stored directly, and getProperty ignores values that are not Strings, so
            // such a key falls through to the file or hard-coded value.
            providedDefaultProperties.putAll(configuration);
        }
        configurationProperties = providedDefaultProperties;
        
        // success
        configuration_ = configurationProperties;
    } // DefaultSoftwareKeyModuleConfiguration


    public String getModuleID() {
        return configuration_.getProperty(CONFIG_KEY_KEY_MODULE_ID);
    } // getModuleID


    public String getKeyStoreTypeName() {
        return configuration_.getProperty(CONFIG_KEY_KEY_STORE_TYPE);
    } // getKeyStoreTypeName


    /**
     * A new stream is opened on every call, and the caller must close it.
     */
    public InputStream getKeyStoreAsStream() {
        String keyStoreURLString = configuration_.getProperty(CONFIG_KEY_KEY_STORE_URL);
        try {
            URL keyStoreURL = new URL(keyStoreURLString);
            return keyStoreURL.openStream();
        } catch (IOException ex) {
            // A malformed URL string raises MalformedURLException, an IOException, so it is
            // wrapped here too.
            throw new ConfigurationException("Error opening the configured key store: " + keyStoreURLString, ex,
                getClass().getName() + ":1");
        }
    } // getKeyStoreAsStream


    /**
     * Returns a new char array on each call, built from the resolved string.
     */
    public char[] getKeyStoreAuthenticationData() {
        String keyStoreAuthenticationDataString = configuration_.getProperty(CONFIG_KEY_KEY_STORE_AUTHENTICATION_DATA);
        return (keyStoreAuthenticationDataString != null)
                ? keyStoreAuthenticationDataString.toCharArray() : null;
    } // getKeyStoreAuthenticationData


} // DefaultSoftwareKeyModuleConfiguration
