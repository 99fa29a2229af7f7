package iaik.server.modules.crypto;

import iaik.logging.TransactionId;

/**
 * The <code>CompositeCryptoModuleFactory</code> instantiates {@link
 * CompositeCryptoModule} to be used for retrieving cryptographic services.
 *
 */
public class CompositeCryptoModuleFactory
    extends CryptoModuleFactory
{
  /**
   * This is the prototype instance used to produce instance copies efficiently.
   * The instance serves as a prototype only as in that space, no transaction-id
   * is set. Furthermore, this instance is never returned by {@link
   * #getCryptoModule(iaik.logging.TransactionId)}.
   *
   * <strong>Hint:</strong> If this field is <code>null</code>, it is to be
   * backed with <code>moduleConfiguration_</code> before use via
   * {@link #getCryptoModule(iaik.logging.TransactionId)}.
   */
  protected volatile CryptoModule prototypeInstance_;



  //
  // CONSTRUCTORS
  //

  /**
   * Construct a factory based on a given configuration.
   *
   * @param moduleConfiguration The configuration to make this factory backed
   *   with, or null, if the default configuration is to be used.
   */
  public CompositeCryptoModuleFactory(
      final CompositeCryptoModuleConfiguration moduleConfiguration)
  {
    // The superclass constructor calls setConfiguration, so the override in this class runs here.
    // It rejects configurations of other types and leaves prototypeInstance_ null.
    super(moduleConfiguration);
  }



  //
  // METHOD implements CryptoModuleFactory
  //

  /**
   * Produce a CryptoModule based on the specification made via
   * {@link #setConfiguration(CryptoModuleConfiguration)}.
   *
   * @param transactionId The transaction-id to set on the returned module.
   * @return a copy of the prototype composite crypto module, carrying
   *   <code>transactionId</code>.
   *
   * @see #setConfiguration(CryptoModuleConfiguration)
   */
  public CryptoModule getCryptoModule(final TransactionId transactionId)
  {
    // Double-checked lazy initialization.
    CryptoModule prototype = prototypeInstance_;
    // The volatile read avoids locking once the prototype exists. The second check under the lock
    // keeps two threads from both building one. The prototype carries a null transaction-id
    // because only its clones are handed out.
    if (prototype == null)
    {
      synchronized (this)
      {
        if (prototypeInstance_ == null)
        {
          prototypeInstance_ = new CompositeCryptoModule(log_, null,
              (CompositeCryptoModuleConfiguration) moduleConfiguration_);
        }
        prototype = prototypeInstance_;
      }
    }

    // Cloning happens outside the lock. Each caller gets its own copy, so setting its
    // transaction-id never touches the prototype or other copies.
    final CryptoModule cryptoModule = (CryptoModule) prototype.clone();
    cryptoModule.setTransactionId(transactionId);

    return cryptoModule;
  }

  /**
   * Set the configuration to use from here on. This change will only
   * affect crypto modules returned via
   * {@link #getCryptoModule(iaik.logging.TransactionId)} after this method has returned.
   *
   * @param moduleConfiguration The configuration information.
   */
  protected synchronized void setConfiguration(CryptoModuleConfiguration moduleConfiguration)
  {
    if (moduleConfiguration != null && !(moduleConfiguration instanceof CompositeCryptoModuleConfiguration))
    {
      throw new IllegalArgumentException("The \"moduleConfiguration\" must be "
          + "of type iaik.server.modules.keys.CompositeCryptoModuleConfiguration.");
    }

    moduleConfiguration_ = moduleConfiguration;
    // Dropping the prototype makes the next getCryptoModule build a new one from this
    // configuration. Modules already handed out keep their old children.
    prototypeInstance_ = null;
  }
} // end class CompositeCryptoModuleFactory
