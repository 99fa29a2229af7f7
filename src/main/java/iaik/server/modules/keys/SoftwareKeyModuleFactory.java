package iaik.server.modules.keys;

import iaik.logging.TransactionId;

/**
 * KeyModule factory for key store based implementations.
 */
public class SoftwareKeyModuleFactory extends KeyModuleFactory {


    /**
     * Created on first use by getKeyModule and dropped by setConfiguration; only accessed while
     * holding this object's lock.
     */
    protected KeyModule prototypeInstance_;


    /**
     * @param moduleConfiguration the configuration, or <code>null</code> for a
     *   {@link DefaultSoftwareKeyModuleConfiguration} (read from its properties resource).
     */
    public SoftwareKeyModuleFactory(SoftwareKeyModuleConfiguration moduleConfiguration) {
        super(moduleConfiguration);
    } // SoftwareKeyModuleFactory


    /**
     * Returns a clone of the prototype software key module, read on first use, with the given transaction ID.
     */
    public KeyModule getKeyModule(TransactionId transactionId) {
        KeyModule prototype;
        // The lock ensures that concurrent first calls read the key store only once.
        synchronized (this) {
            if (prototypeInstance_ == null) {
                prototypeInstance_ = new SoftwareKeyModule(
                    log_, null, (SoftwareKeyModuleConfiguration) moduleConfiguration_);
            }
            prototype = prototypeInstance_;
        }
        // Cloned outside the lock; each caller gets its own copy, so setting the transaction ID
        // does not affect the prototype.
        KeyModule keyModule = (KeyModule) prototype.clone();
        keyModule.setTransactionId(transactionId);
        return keyModule;
    } // getKeyModule


    protected synchronized void setConfiguration(KeyModuleConfiguration moduleConfiguration) {
        // Rejecting other configuration types here keeps the cast in getKeyModule from failing.
        if ((moduleConfiguration != null) && !(moduleConfiguration instanceof SoftwareKeyModuleConfiguration)) {
            throw new IllegalArgumentException("The \"moduleConfiguration\" must be null or of type "
                + SoftwareKeyModuleConfiguration.class.getName() + ".");
        }
        moduleConfiguration_ = moduleConfiguration;
        // The next getKeyModule then reads the key store of the new configuration.
        prototypeInstance_ = null;
    } // setConfiguration


} // SoftwareKeyModuleFactory
