package iaik.server.modules.crypto;

import iaik.logging.TransactionId;

/**
 * The <code>SoftwareCryptoModuleFactory</code> produces software (JCA)
 * crypto modules; it is the default factory.
 */
public class SoftwareCryptoModuleFactory
    extends CryptoModuleFactory
{
  /**
   * @param moduleConfiguration The configuration, or null for the defaults.
   */
  public SoftwareCryptoModuleFactory(final SoftwareCryptoModuleConfiguration moduleConfiguration)
  {
    super(moduleConfiguration);
  }

  /**
   * @return a copy of the prototype software module carrying
   *   <code>transactionId</code>.
   */
  public CryptoModule getCryptoModule(final TransactionId transactionId)
  {
    synchronized (this)
    {
      if (prototypeInstance_ == null)
        prototypeInstance_ = new SoftwareCryptoModule(log_, null,
            (SoftwareCryptoModuleConfiguration) moduleConfiguration_);
    }

    final CryptoModule cryptoModule = (CryptoModule) prototypeInstance_.clone();
    cryptoModule.setTransactionId(transactionId);

    return cryptoModule;
  }
} // end class SoftwareCryptoModuleFactory
