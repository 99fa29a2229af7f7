package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;

/**
 * The <code>CryptoModuleFactory</code> defines how to produce any crypto
 * modules and therefore is the central place of access for all cryptographic
 * services. It follows the Abstract Factory pattern with an additional
 * <code>configure</code> method, which allows to configure the factory
 * to use. Additionally, it <em>caches</em> an instance of the concrete
 * factory in a global static field through which any class can produce
 * any crypto module it needs.
 *
 * @see CryptoModule
 * @see #getInstance(TransactionId)
 */
public abstract class CryptoModuleFactory
{

  //
  // INSTANCE PROPERTIES
  //

  /**
   * This is a global instance of the crypto module factory with which the
   * application is configured. This is intended to be the <em>default</em>
   * factory to be used by the system to retrieve an instance of a crypto module.
   *
   * @see #configure(CryptoModuleFactory)
   */
  protected static CryptoModuleFactory concreteFactory_ = new SoftwareCryptoModuleFactory(null);

  /**
   * Prototype instance from which crypto modules may be copied.
   */
  protected CryptoModule prototypeInstance_;

  /**
   * This is the configuration for this factory. It is applied to
   * any crypto module produced via {@link #getCryptoModule(TransactionId)}.
   */
  protected CryptoModuleConfiguration moduleConfiguration_;



  //
  // STATIC METHODS
  //

  /**
   * Configure the given factory as the <em>default</em> factory to use for
   * retrieving crypto modules. <strong>Hints:</strong>
   * <ul>
   * <li>You must use {@link CryptoModuleFactory#getInstance(TransactionId)}
   *          to retrieve a crypto module by means of the default factory.
   * <li>You can always create your own instances of
   *          <code>CryptoModuleFactory</code> by calling one of the concrete
   *          constructors.
   * </ul>
   *
   * @param concreteFactory The concrete factory to use as the new default
   *   factory, or <code>null</code>, to use a new
   *   <code>SoftwareCryptoModuleFactory</code> with default configuration.
   * @throws ConfigurationException If the configuration of the given factory
   *   fails in one of the {@link CryptoModuleFactory} subclasses.
   */
  public static synchronized void configure(CryptoModuleFactory concreteFactory)
      throws ConfigurationException
  {
    // Null falls back to a default software factory.
    concreteFactory_ = concreteFactory != null ? concreteFactory
        : new SoftwareCryptoModuleFactory(null);
  }

  /**
   * Retrieve a crypto module instance which uses the current default
   * factory configuration to be used for to handle all cryptographic services
   * in an uniform manner. This method is a shortcut for calling
   * {@link #getCryptoModule(TransactionId)} on the default factory.
   *
   * @param transactionId An identifier for the transaction that is to be
   *   associated with this module. The identifier may be a new one or it may
   *   have already been used in a higher-level transaction.
   *
   * @return the CryptoModule produced by the default factory.
   *
   * @see #getCryptoModule(TransactionId)
   */
  public static CryptoModule getInstance(final TransactionId transactionId)
  {
    // This delegates to whichever factory configure installed last, which starts as a
    // SoftwareCryptoModuleFactory with default configuration. The kind of module returned depends
    // entirely on that factory's getCryptoModule.
    return concreteFactory_.getCryptoModule(transactionId);
  }



  //
  // INSTANCE PROPERTIES
  //

  /**
   * This is a log that may be used by all of the crypto modules provided
   * by this package. It is initialized by means of {@link
   * LogFactory#getLog(String)} with name "crypto".
   *
   * @see LogFactory#getLog(String)
   */
  protected static Log log_ = LogFactory.getLog("crypto");



  //
  // CONSTRUCTORS
  //

  /**
   * Protected constructor, set the configuration.
   */
  protected CryptoModuleFactory(CryptoModuleConfiguration moduleConfiguration)
  {
    // setConfiguration may be overridden, and the override runs here, before the subclass's field
    // initializers and constructor body. Subclasses use this to validate the configuration type at
    // construction time. An override must not rely on the subclass's own fields having been set up
    // yet.
    setConfiguration(moduleConfiguration);
  }



  //
  // ABSTRACT METHODS
  //

  /**
   * Produce a CryptoModule based on the specifications made via
   * {@link #setConfiguration(CryptoModuleConfiguration)}.
   *
   * @param transactionId An identifier for the transaction that is to be
   *   associated with this module. The identifier may be a new one or an
   *   identifier that has already been used in a higher-level transaction.
   *
   * @return a CryptoModule supporting the cryptographic services of this
   *   factory.
   *
   * @see #setConfiguration(CryptoModuleConfiguration)
   */
  public abstract CryptoModule getCryptoModule(TransactionId transactionId);



  //
  // NON-STATIC METHODS
  //


  /**
   * Get the (current) configuration of this crypto module factory, that is,
   * get the argument of the last invocation of
   * {@link #setConfiguration(CryptoModuleConfiguration)}.
   *
   * @return The configuration information, or null, if no configuration has
   *   been set.
   *
   * @see #setConfiguration(CryptoModuleConfiguration)
   */
  protected CryptoModuleConfiguration getConfiguration()
  {
    // Returns the stored object itself, not a copy, or null if none was set.
    return moduleConfiguration_;
  }

  /**
   * Set the configuration to use from here on. This change will only
   * affect crypto modules returned via {@link #getCryptoModule(TransactionId)}
   * after this method has returned.
   *
   * @param moduleConfiguration The configuration information. May be null, in
   *   which case the default settings are to be used.
   */
  protected void setConfiguration(CryptoModuleConfiguration moduleConfiguration)
  {
    // There is no type check here, and null is stored as is. Subclasses override this to reject
    // unsuitable configuration types and to drop any prototype module built from the previous
    // configuration.
    moduleConfiguration_ = moduleConfiguration;
  }
} // end class CryptoModuleFactory
