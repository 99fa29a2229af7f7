package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;

/**
 * Produces key modules of one configuration.
 */
public abstract class KeyModuleFactory {


    /**
     * The log of the key modules, named "keys".
     */
    protected static Log log_ = LogFactory.getLog("keys");


    /**
     * The configuration applied to the key modules produced.
     */
    protected KeyModuleConfiguration moduleConfiguration_;


    protected KeyModuleFactory(KeyModuleConfiguration moduleConfiguration) {
        setConfiguration(moduleConfiguration);
    } // KeyModuleFactory


    /**
     * Returns a key module using the given transaction ID.
     */
    public abstract KeyModule getKeyModule(TransactionId transactionId);


    /**
     * Sets the configuration of the key modules produced from here on; <code>null</code> for the default one.
     */
    protected abstract void setConfiguration(KeyModuleConfiguration moduleConfiguration);


} // KeyModuleFactory
