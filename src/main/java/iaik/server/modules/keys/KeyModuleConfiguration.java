package iaik.server.modules.keys;

/**
 * The configuration of a key module.
 */
public interface KeyModuleConfiguration {


    /**
     * Returns the ID of the key module, part of its key entry IDs.
     */
    public abstract String getModuleID();


} // KeyModuleConfiguration
