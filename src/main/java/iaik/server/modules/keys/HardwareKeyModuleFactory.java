package iaik.server.modules.keys;

import iaik.logging.TransactionId;

/**
 * KeyModule factory for hardware based implementations.
 */
public class HardwareKeyModuleFactory extends KeyModuleFactory {


    /**
     * The field is volatile so threads that skip the lock still see a fully constructed prototype.
     */
    protected volatile KeyModule prototypeInstance_;


    /**
     * Returns a new HardwareKeyModuleFactory with the given initial configuration.
     * @param moduleConfiguration an instance of <code>HardwareKeyModuleConfiguration</code> with the
     *                            initially used configuration.
     */
    public HardwareKeyModuleFactory(HardwareKeyModuleConfiguration moduleConfiguration) {
        super(moduleConfiguration);
    } // HardWareKeyModuleFactory()


    /**
     * Returns a new HardwareKeyModule.
     * @param transactionId a <code>TransactionID</code> instance to set in the new key module.
     * @return a new instance of the KeyModule.
     * @see iaik.server.modules.keys.KeyModule
     */
    public KeyModule getKeyModule(TransactionId transactionId) {
        // create the KeyModule prototype instance if necessary
        KeyModule prototype = prototypeInstance_;
        // The field is read once into a local, so a concurrent setConfiguration resetting it to
        // null cannot affect this call after the check.
        if (prototype == null) {
            // synchronized because prototypeInstance_ must not be instantiated twice
            synchronized (this) {
                // check second time in synchronized code
                // to avoid a race condition
                if (prototypeInstance_ == null) {
                    // Building the prototype installs the provider and reads the token. That
                    // happens once per configuration; every caller receives a clone.
                    prototypeInstance_ = new HardwareKeyModule(
                        log_, null, (HardwareKeyModuleConfiguration)this.moduleConfiguration_);
                }
                prototype = prototypeInstance_;
            }
        }

        // create clone of prototype
        KeyModule keyModule = (KeyModule)prototype.clone();
        // Each clone gets the caller's transaction ID, while the prototype keeps null.
        keyModule.setTransactionId(transactionId);

        // finish
        return keyModule;
    } // getKeyModule()


    /**
     * Reconfigures this KeyModuleFactory.
     * @param moduleConfiguration a new instance of <code>HardwareKeyModuleConfiguration</code> with the configuration
     *                            to use, or <code>null</code>.
     * @see iaik.server.modules.keys.HardwareKeyModuleConfiguration
     */
    protected synchronized void setConfiguration(KeyModuleConfiguration moduleConfiguration) {
        // check parameters
        if ( (moduleConfiguration != null)
          && !(moduleConfiguration instanceof HardwareKeyModuleConfiguration)) {
            // null is accepted; the next prototype then falls back to the default hardware
            // configuration.
            throw new IllegalArgumentException(
                    "The \"moduleConfiguration\" must be null of of type "
                    + HardwareKeyModuleConfiguration.class.getName() + ".");
        }
        moduleConfiguration_ = moduleConfiguration;
        // Dropping the prototype makes the next getKeyModule build one from the new configuration.
        // Modules already handed out are unaffected.
        prototypeInstance_ = null;
    } // setConfiguration()


} // class HardwareKeyModuleFactory
