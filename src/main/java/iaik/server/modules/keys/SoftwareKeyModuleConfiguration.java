package iaik.server.modules.keys;

import java.io.InputStream;

/**
 * The configuration of a key module reading its keys from a key store.
 */
public interface SoftwareKeyModuleConfiguration extends KeyModuleConfiguration {


    /**
     * Returns the key store type, e.g. "PKCS#12".
     */
    public abstract String getKeyStoreTypeName();


    /**
     * Returns a new stream of the key store.
     * @throws ConfigurationException if the key store cannot be opened.
     */
    public abstract InputStream getKeyStoreAsStream();


    /**
     * Returns the password of the key store and its keys.
     */
    public abstract char[] getKeyStoreAuthenticationData();


} // SoftwareKeyModuleConfiguration
