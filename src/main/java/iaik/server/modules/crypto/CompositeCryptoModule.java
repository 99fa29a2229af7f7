package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.algorithms.HashAlgorithms;
import iaik.server.modules.algorithms.RawSignatureAlgorithms;
import iaik.server.modules.algorithms.SignatureAlgorithms;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is a composite crypto module which acts like a virtual cumulative view
 * of a couple of underlying crypto modules. It is useful when working with more
 * than one crypto back-end at a time.
 *
 */
class CompositeCryptoModule
    extends TransactionLogger
    implements CryptoModule
{



  //
  // INSTANCE PROPERTIES
  //

  /**
   * For this CompositeCryptoModule, this is a list of child cryptographic modules
   * which in turn implement the actual cryptographic algorithms. This is used to provide
   * cumulative access even though this is just a composite crypto module.
   * The list must not be null, but may be empty.
   */
  protected List/*<CryptoModule>*/ childCryptoModules_;

  /**
   * This set caches the union of the hash algorithms supported by the child
   * crypto modules. It is null until a client queries for supported
   * algorithms (see {@link #getSupportedHashAlgorithms()
   * getSupportedHashAlgorithms()}), which initializes it lazily.
   *
   * @see #getSupportedHashAlgorithms()
   */
  protected Set/*<String>*/ supportedHashAlgorithms_;

  /**
   * This set caches the union of the signature algorithms supported by the
   * child crypto modules. It is null until a client queries for supported
   * algorithms (see {@link
   * #getSupportedSignatureAlgorithms()
   * getSupportedSignatureAlgorithms()}), which initializes it lazily.
   *
   * @see #getSupportedSignatureAlgorithms()
   */
  protected Set/*<String>*/ supportedSignatureAlgorithms_;

  /**
   * This set caches the union of the raw signature algorithms supported by
   * the child crypto modules. It is null until a client queries for supported
   * algorithms (see {@link
   * #getSupportedRawSignatureAlgorithms()
   * getSupportedRawSignatureAlgorithms()}), which initializes it lazily.
   *
   * @see #getSupportedRawSignatureAlgorithms()
   */
  protected Set/*<String>*/ supportedRawSignatureAlgorithms_;



  //
  // CONSTRUCTORS
  //

  /**
   * Construct a CompositeCryptoModule based on the given configuration.
   *
   * At the same time, this will create all of the underlying crypto modules
   * based on their individual configurations which are encoded in
   * <code>moduleConfiguration</code>. Configurations of unknown type are
   * skipped.
   *
   * @param log The log to attach to the module, or null, if this module is
   *   not required to provide any logging support. Changing the log destination
   *   for a CompositeCryptoModule also changes the log destination of all child modules.
   * @param transactionId An identifier for the transaction that is to be
   *   associated with this module. The identifier may be a new one or an
   *   identifier that has already been used in a higher-level transaction.
   * @param moduleConfiguration The configuration containing the initialization
   *   parameters for the underlying CryptoModules, or null, if default values
   *   are to be used.
   */
  protected CompositeCryptoModule(final Log log, final TransactionId transactionId,
                                   final CompositeCryptoModuleConfiguration moduleConfiguration)
  {
    // The log and transaction-id go to the superclass first, because the null-list check below
    // reports through log_ before throwing.
    super(log, transactionId);

    final CompositeCryptoModuleConfiguration configuration;
    // A null configuration is replaced by the default composite configuration. That default reads
    // its module list from the classpath properties file, or falls back to one software and one
    // hardware module.
    if (moduleConfiguration == null)
      configuration = new DefaultCompositeCryptoModuleConfiguration(null);
    else
      configuration = moduleConfiguration;

    // The order of this list matters. It becomes the order of childCryptoModules_, and every
    // operation is delegated to the first child that supports the requested algorithm.
    final List/*<CryptoModuleConfiguration>*/ childModuleConfigurations =
        configuration.getModuleConfigurations();

    // A null list is rejected here rather than treated as empty. An empty list is accepted and
    // yields a module that supports no algorithms, so every lookup throws
    // AlgorithmUnavailableException.
    if (childModuleConfigurations == null)
    {
      final String MSG =
          "List of module configurations must not be null.";

      // log_ is null when the module was built without logging, so the error is logged only when a
      // log exists.
      if (log_ != null)
        log_.error(transactionId, MSG, null);

      throw new NullPointerException(MSG);
    }

    // Sized to the number of configurations, which is an upper bound because unknown
    // configurations are skipped.
    childCryptoModules_ = new ArrayList(childModuleConfigurations.size());

    for (final Iterator childModuleConfigurationsIterator =
        childModuleConfigurations.iterator();
         childModuleConfigurationsIterator.hasNext();)
    {
      CryptoModule newChildModule;
      final Object nextChildConfiguration =
          childModuleConfigurationsIterator.next();
      // Each child gets the same log and transaction-id as this module. Later changes reach them
      // through setLog and setTransactionId.
      if (nextChildConfiguration instanceof SoftwareCryptoModuleConfiguration)
      {
        newChildModule = new SoftwareCryptoModule(log, transactionId,
            (SoftwareCryptoModuleConfiguration) nextChildConfiguration);
      }
      else if (nextChildConfiguration instanceof HardwareCryptoModuleConfiguration)
      {
        newChildModule = new HardwareCryptoModule(log, transactionId,
            (HardwareCryptoModuleConfiguration) nextChildConfiguration);
      }
      else
      {
        // Configurations that are neither software nor hardware are dropped without an exception
        // and without a log entry.
        continue;
      }

      // Children are appended in configuration order, which fixes their priority for delegation.
      childCryptoModules_.add(newChildModule);
    }
  }



  //
  // METHOD implements Cloneable
  //

  /**
   * Clones this module together with each of its child modules. The
   * referenced Log and transaction-id are shared with the copy.
   *
   * @return The copy, or null, if cloning is not supported.
   */
  public Object clone()
  {
    CompositeCryptoModule newModule;
    try
    {
      // The child list is rebuilt with cloned children instead of being shared. The factory clones
      // a prototype and then calls setTransactionId on the copy; with a shared list, that call
      // would also retarget the prototype's children and those of every other copy.
      newModule = (CompositeCryptoModule) super.clone();
      newModule.childCryptoModules_ =
          new ArrayList(childCryptoModules_.size());
      for (final Iterator childModuleIterator =
          childCryptoModules_.iterator();
           childModuleIterator.hasNext();)
      {
        final CryptoModule nextOldChildModule =
            (CryptoModule) childModuleIterator.next();
        // How deep this copy goes is decided by each child's own clone.
        final Object nextNewChildModule =
            nextOldChildModule.clone();
        newModule.childCryptoModules_.add(nextNewChildModule);
      }
    }
    catch (CloneNotSupportedException ex)
    {
      // Null is returned instead of throwing, so callers have to check the result. A partly built
      // copy is discarded.
      newModule = null;
    }

    return newModule;
  }



  //
  // METHOD implements TransactionLogger (via CryptoModule)
  //

  /**
   * Sets the log destination of the module. Changing the log destination for a
   * CompositeCryptoModule also changes the log destination of all child
   * modules.
   *
   * @param log The log destination associated with the module.
   *   May be null, in which case this module does not use a
   *   log at all.
   */
  public void setLog(final Log log)
  {
    // The same log, including null, is pushed to every child that is a TransactionLogger. Children
    // of other types keep the log they were given.
    super.setLog(log);

    // Propagate log to the child modules as well.
    for (final Iterator childModuleIterator =
             childCryptoModules_.iterator();
         childModuleIterator.hasNext();)
    {
      final CryptoModule nextChildModule = (CryptoModule)
          childModuleIterator.next();
      if (nextChildModule instanceof TransactionLogger)
      {
        ((TransactionLogger) nextChildModule).setLog(log);
      }
    }
  }

  /**
   * Sets the transaction-id to be used. Changing the transaction-id also
   * changes the transaction-id of all child modules.
   *
   * @param transactionId The new transaction-id.
   */
  public void setTransactionId(final TransactionId transactionId)
  {
    // This follows the same rule as setLog: only children that are TransactionLoggers receive the
    // new transaction-id.
    super.setTransactionId(transactionId);

    // Propagate transaction-id to the child modules as well.
    for (final Iterator childModuleIterator =
             childCryptoModules_.iterator();
         childModuleIterator.hasNext();)
    {
      final CryptoModule nextChildModule = (CryptoModule)
          childModuleIterator.next();
      if (nextChildModule instanceof TransactionLogger)
      {
        ((TransactionLogger) nextChildModule).setTransactionId(transactionId);
      }
    }
  }



  //
  // METHOD implements CryptoModule
  //

  /**
   * Get a set of the hashing algorithms which are supported by this crypto
   * module. This is the union of the sets returned by
   * {@link CryptoModule#getSupportedHashAlgorithms()
   * getSupportedHashAlgorithms()} on each single child crypto module.
   *
   * @return An unmodifiable set of the hashing algorithms supported by this
   *   crypto module.
   *
   * @see CryptoModule#getSupportedHashAlgorithms()
   */
  public Set getSupportedHashAlgorithms()
  {
    // Initialize set of supported algorithms if necessary.
    if (supportedHashAlgorithms_ == null)
    {
      // The first call builds the union once and caches it. Children are not asked again, so a
      // later change in a child's supported set is not reflected. HashAlgorithms.ALL.size() only
      // sets the initial capacity.
      final Set/*<String>*/ supportedAlgorithms =
        new HashSet(HashAlgorithms.ALL.size());
      for (final Iterator childModulesIterator =
          childCryptoModules_.iterator();
           childModulesIterator.hasNext();)
      {
        final CryptoModule nextModule = (CryptoModule)
            childModulesIterator.next();
        final Set childModuleAlgorithms =
            nextModule.getSupportedHashAlgorithms();
        // An algorithm offered by several children appears once, since the set drops duplicates.
        supportedAlgorithms.addAll(childModuleAlgorithms);
      }
      // The cache is wrapped as unmodifiable so callers cannot alter the set that later calls
      // return.
      supportedHashAlgorithms_ = Collections.unmodifiableSet(supportedAlgorithms);
    }

    // Every later call returns this same set instance.
    return supportedHashAlgorithms_;
  }

  /**
   * Get a set of the signature algorithms which are supported by this crypto
   * module. This is the union of the sets returned by
   * {@link CryptoModule#getSupportedSignatureAlgorithms()
   * getSupportedSignatureAlgorithms()} on each single child crypto module.
   *
   * @return An unmodifiable set of the signature algorithms supported by this
   *   crypto module.
   *
   * @see CryptoModule#getSupportedSignatureAlgorithms()
   */
  public Set getSupportedSignatureAlgorithms()
  {
    // Initialize set of supported algorithms if necessary.
    if (supportedSignatureAlgorithms_ == null)
    {
      // This uses the same lazy caching as the hash algorithms. With no children, the cached set
      // is empty and stays empty.
      final Set/*<String>*/ supportedAlgorithms =
        new HashSet(SignatureAlgorithms.ALL.size());
      for (final Iterator childModulesIterator =
          childCryptoModules_.iterator();
           childModulesIterator.hasNext();)
      {
        final CryptoModule nextModule = (CryptoModule)
            childModulesIterator.next();
        final Set childModuleAlgorithms =
            nextModule.getSupportedSignatureAlgorithms();
        supportedAlgorithms.addAll(childModuleAlgorithms);
      }
      supportedSignatureAlgorithms_ = Collections.unmodifiableSet(supportedAlgorithms);
    }

    return supportedSignatureAlgorithms_;
  }

  /**
   * Get a set of the raw signature algorithms which are supported by this
   * crypto module. This is the union of the sets returned by
   * {@link CryptoModule#getSupportedRawSignatureAlgorithms()
   * getSupportedRawSignatureAlgorithms()} on each single child crypto module.
   *
   * @return An unmodifiable set of the raw signature algorithms supported by
   *   this crypto module.
   *
   * @see CryptoModule#getSupportedRawSignatureAlgorithms()
   */
  public Set getSupportedRawSignatureAlgorithms()
  {
    // Initialize set of supported algorithms if necessary.
    if (supportedRawSignatureAlgorithms_ == null)
    {
      // This uses the same lazy caching as the other two unions, with the capacity taken from
      // RawSignatureAlgorithms.ALL.
      final Set/*<String>*/ supportedAlgorithms =
        new HashSet(RawSignatureAlgorithms.ALL.size());

      for (final Iterator childModulesIterator =
          childCryptoModules_.iterator();
           childModulesIterator.hasNext();)
      {
        final CryptoModule nextModule = (CryptoModule)
            childModulesIterator.next();
        final Set childModuleAlgorithms =
            nextModule.getSupportedRawSignatureAlgorithms();
        supportedAlgorithms.addAll(childModuleAlgorithms);
      }
      supportedRawSignatureAlgorithms_ = Collections.unmodifiableSet(supportedAlgorithms);
    }

    return supportedRawSignatureAlgorithms_;
  }

  /**
   * Get an input stream hashing engine which wraps an InputStream such that
   * the input data is hashed while it is read. This implementation delegates
   * the call to the first underlying crypto module which supports the
   * requested algorithm.
   *
   * @param data The InputStream to wrap. It must not be null.
   * @param algorithmName The name of the hashing algorithm to be used. It must
   *   not be null.
   * @return The engine returned by the selected child module.
   * @throws AlgorithmUnavailableException If none of the underlying
   *   crypto modules support the requested algorithm.
   * @see InputStreamHashEngine
   */
  public InputStreamHashEngine getInputStreamHashEngine(final InputStream data,
                                                         final String algorithmName)
      throws AlgorithmUnavailableException
  {
    // Arguments are checked before the child lookup, so a null argument raises
    // NullPointerException even when the algorithm is unavailable.
    if (data == null)
      throw new NullPointerException("Argument \"data\" must not be null.");

    if (algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" " +
          "must not be null.");
    }

    // This picks the first child in configuration order that lists the algorithm. Later children
    // are never tried, even if the chosen one then fails.
    final CryptoModule selectedChildModule =
        getSupportingCryptoModuleForHash(algorithmName);

    return selectedChildModule.getInputStreamHashEngine(data, algorithmName);
  }

  /**
   * Get an output stream hashing engine which wraps an OutputStream such that
   * the output data is hashed while it is written. This implementation
   * delegates the call to the first underlying crypto module which supports
   * the requested algorithm.
   *
   * @param data The OutputStream to wrap. It must not be null.
   * @param algorithmName The name of the hashing algorithm to be used. It must
   *   not be null.
   * @return The engine returned by the selected child module.
   * @throws AlgorithmUnavailableException If none of the underlying
   *   crypto modules support the requested algorithm.
   * @see OutputStreamHashEngine
   */
  public OutputStreamHashEngine getOutputStreamHashEngine(final OutputStream data,
                                                           final String algorithmName)
      throws AlgorithmUnavailableException
  {
    if (data == null)
      throw new NullPointerException("Argument \"data\" must not be null.");

    if (algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" " +
          "must not be null.");
    }

    final CryptoModule selectedChildModule =
        getSupportingCryptoModuleForHash(algorithmName);

    return selectedChildModule.getOutputStreamHashEngine(data, algorithmName);
  }

  /**
   * Calculate the hash of a whole byte array. This implementation delegates
   * the call to the first underlying crypto module which supports the
   * requested algorithm.
   *
   * @param data A byte array representing the data to hash.
   * @param algorithmName The name of the hashing algorithm to use.
   * @return The hash value computed by the selected child module.
   * @throws AlgorithmUnavailableException If none of the underlying
   *   crypto modules support the requested algorithm.
   */
  public byte[] hash(final byte[] data, final String algorithmName)
      throws AlgorithmUnavailableException
  {
    // Unlike the stream variants, this method checks no arguments itself. Null data is passed on
    // to the selected child unchanged.
    final CryptoModule selectedChildModule =
        getSupportingCryptoModuleForHash(algorithmName);

    return selectedChildModule.hash(data, algorithmName);
  }

  /**
   * Get an input stream verification engine which wraps an InputStream such that
   * the input data is verified using the given verification key. This
   * implementation delegates the call to the first underlying crypto module
   * which supports the requested algorithm.
   *
   * @param data The data to be verified. It must not be null.
   * @param verificationKey The verification key to use. It must not be null.
   * @param algorithmName The name of the signature algorithm to use. It
   *   must not be null.
   * @return The engine returned by the selected child module.
   * @throws AlgorithmUnavailableException If none of the underlying
   *   crypto modules support the requested algorithm.
   * @throws InvalidKeyException If <code>verificationKey</code> is not suitable
   *   for performing verifications with algorithm <code>algorithmName</code>.
   *
   * @see InputStreamVerifyEngine
   */
  public InputStreamVerifyEngine getInputStreamVerifyEngine(final InputStream data,
                                                             final PublicKey verificationKey,
                                                             final String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    if (data == null)
      throw new NullPointerException("Argument \"data\" must not be null.");

    if (verificationKey == null)
    {
      throw new NullPointerException("Argument \"verificationKey\" " +
          "must not be null.");
    }

    if (algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" " +
          "must not be null.");
    }

    // Selection is by algorithm name only, not by key type. If the first supporting child rejects
    // the key, its InvalidKeyException propagates and no other child is tried.
    final CryptoModule selectedChildModule =
        getSupportingCryptoModuleForSignature(algorithmName);

    return selectedChildModule.getInputStreamVerifyEngine(data, verificationKey,
        algorithmName);
  }

  /**
   * Get an output stream verification engine which wraps an OutputStream such that
   * the written data is verified using the given verification key. This
   * implementation delegates the call to the first underlying crypto module
   * which supports the requested algorithm.
   *
   * @param data The data to be verified. It must not be null.
   * @param verificationKey The verification key to use. It must not be null.
   * @param algorithmName The name of the signature algorithm to use. It
   *   must not be null.
   * @return The engine returned by the selected child module.
   * @throws AlgorithmUnavailableException If none of the underlying
   *   crypto modules support the requested algorithm.
   * @throws InvalidKeyException If <code>verificationKey</code> is not suitable
   *   for performing verifications with algorithm <code>algorithmName</code>.
   *
   * @see OutputStreamVerifyEngine
   */
  public OutputStreamVerifyEngine getOutputStreamVerifyEngine(final OutputStream data,
                                                               final PublicKey verificationKey,
                                                               final String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    if (data == null)
      throw new NullPointerException("Argument \"data\" must not be null.");

    if (verificationKey == null)
    {
      throw new NullPointerException("Argument \"verificationKey\" "
          + "must not be null.");
    }

    if (algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" "
          + "must not be null.");
    }

    final CryptoModule selectedChildModule =
        getSupportingCryptoModuleForSignature(algorithmName);

    // This uses the same first-match delegation as the input-stream variant.
    return selectedChildModule.getOutputStreamVerifyEngine(data,
        verificationKey, algorithmName);
  }

  /**
   * Verify a signature value over a whole byte array. This implementation
   * delegates the call to the first underlying crypto module which supports
   * the requested algorithm.
   *
   * @param data The data to be verified. It must not be null.
   * @param signatureValue The signature value to be verified. It must not
   *   be null.
   * @param verificationKey The verification key to use. It must not be null.
   * @param algorithmName The name of the signature algorithm to use. It
   *   must not be null.
   * @return <code>true</code>, if the signature could be verified successfully.
   *   <code>false</code>, if the signature could not be verified successfully.
   * @throws AlgorithmUnavailableException If none of the underlying
   *   crypto modules support the requested algorithm.
   * @throws InvalidKeyException If <code>verificationKey</code> is not suitable
   *   for performing verifications with algorithm <code>algorithmName</code>.
   */
  public boolean verifySignatureValue(final byte[] data, final byte[] signatureValue,
                                       final PublicKey verificationKey,
                                       final String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    if (data == null)
      throw new NullPointerException("Argument \"data\" must not be null.");

    if (signatureValue == null)
    {
      throw new NullPointerException("Argument \"signatureValue\" "
          + "must not be null.");
    }

    if (verificationKey == null)
    {
      throw new NullPointerException("Argument \"verificationKey\" "
          + "must not be null.");
    }

    if (algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" "
          + "must not be null.");
    }

    // This uses the same child-selection rule as the verify engines, so all signature operations
    // for one algorithm name go to the same child.
    final CryptoModule selectedChildModule =
        getSupportingCryptoModuleForSignature(algorithmName);

    return selectedChildModule.verifySignatureValue(data, signatureValue,
        verificationKey, algorithmName);
  }

  /**
   * Verify a signature value over a prepared hash value. This implementation
   * delegates the call to the first underlying crypto module which supports
   * the requested raw signature algorithm.
   *
   * @param preparedHash The byte array representing the prepared hash to be
   *   verified. It must not be null.
   * @param signatureValue The signature value to be verified. It must not
   *   be null.
   * @param verificationKey The verification key to use. It must not be null.
   * @param algorithmName The name of the raw signature algorithm to use. It
   *   must not be null.
   * @return <code>true</code>, if the signature could be verified successfully.
   *   <code>false</code>, if the signature could not be verified successfully.
   * @throws AlgorithmUnavailableException If none of the underlying
   *   crypto modules support the requested algorithm.
   * @throws InvalidKeyException If <code>verificationKey</code> is not suitable
   *   for performing verifications with algorithm <code>algorithmName</code>.
   */
  public boolean verifyRawSignatureValue(final byte[] preparedHash, final byte[] signatureValue,
                                          final PublicKey verificationKey,
                                          final String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    if (preparedHash == null)
      throw new NullPointerException("Argument \"preparedHash\" must not be null.");

    if (signatureValue == null)
    {
      throw new NullPointerException("Argument \"signatureValue\" "
          + "must not be null.");
    }

    if (verificationKey == null)
    {
      throw new NullPointerException("Argument \"verificationKey\" "
          + "must not be null.");
    }

    if (algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" "
          + "must not be null.");
    }

    // Raw signatures are looked up in the raw-signature sets, not the signature sets. A child may
    // list an algorithm in one set and not the other.
    final CryptoModule selectedChildModule =
        getSupportingCryptoModuleForRawSignature(algorithmName);

    return selectedChildModule.verifyRawSignatureValue(preparedHash,
        signatureValue, verificationKey, algorithmName);
  }



  //
  // HELPER METHODS
  //

  /**
   * Get the first child crypto module whose
   * {@link #getSupportedHashAlgorithms() getSupportedHashAlgorithms()}
   * contains <code>algorithm</code>.
   *
   * @param algorithm The algorithm for which a supporting crypto
   *   module is required.
   * @return A crypto module which implements algorithm <code>algorithm</code>.
   *   It is guaranteed to be non-null.
   * @throws AlgorithmUnavailableException If the requested hash algorithm
   *   is not available.
   */
  protected CryptoModule getSupportingCryptoModuleForHash(final String algorithm)
      throws AlgorithmUnavailableException
  {
    // This helper queries each child's set on every call instead of reading the cached union. It
    // costs one set lookup per child until a match is found.
    CryptoModule selectedChildModule = null;

    // Find out who supports algorithm "algorithm".
    for (final Iterator childModulesIterator =
        childCryptoModules_.iterator();
         childModulesIterator.hasNext();)
    {
      final CryptoModule nextModule = (CryptoModule)
          childModulesIterator.next();
      final Set childModuleAlgorithms =
          nextModule.getSupportedHashAlgorithms();
      // The first match wins, so the order of the module configurations decides which back-end
      // serves an algorithm offered by several children.
      if (childModuleAlgorithms.contains(algorithm))
      {
        selectedChildModule = nextModule;
        break;
      }
    }

    if (selectedChildModule == null)
    {
      final String MSG =
          "The requested hash algorithm is unavailable: " + algorithm;
      // The detail string is the runtime class name plus ":1". The suffixes ":2" and ":3" in the
      // sibling helpers show which lookup failed. For a subclass, the name is that of the
      // subclass.
      throw new AlgorithmUnavailableException(MSG, null, getClass().getName() + ":1");
    }

    return selectedChildModule;
  }

  /**
   * Get the first child crypto module whose
   * {@link #getSupportedSignatureAlgorithms() getSupportedSignatureAlgorithms()}
   * contains <code>algorithm</code>.
   *
   * @param algorithm The algorithm for which a supporting crypto
   *   module is required.
   * @return A crypto module which implements algorithm <code>algorithm</code>.
   *   It is guaranteed to be non-null.
   * @throws AlgorithmUnavailableException If the requested signature algorithm
   *   is not available.
   */
  protected CryptoModule getSupportingCryptoModuleForSignature(final String algorithm)
      throws AlgorithmUnavailableException
  {
    CryptoModule selectedChildModule = null;

    // Find out who supports algorithm "algorithm".
    for (final Iterator childModulesIterator =
        childCryptoModules_.iterator();
         childModulesIterator.hasNext();)
    {
      final CryptoModule nextModule = (CryptoModule)
          childModulesIterator.next();
      final Set childModuleAlgorithms =
          nextModule.getSupportedSignatureAlgorithms();
      if (childModuleAlgorithms.contains(algorithm))
      {
        selectedChildModule = nextModule;
        break;
      }
    }

    if (selectedChildModule == null)
    {
      final String MSG =
          "The requested signature algorithm is unavailable: " + algorithm;
      // The suffix ":2" marks a failed signature lookup.
      throw new AlgorithmUnavailableException(MSG, null, getClass().getName() + ":2");
    }

    return selectedChildModule;
  }

  /**
   * Get the first child crypto module whose
   * {@link #getSupportedRawSignatureAlgorithms()
   * getSupportedRawSignatureAlgorithms()} contains <code>algorithm</code>.
   *
   * @param algorithm The algorithm for which a supporting crypto
   *   module is required.
   * @return A crypto module which implements algorithm <code>algorithm</code>.
   *   It is guaranteed to be non-null.
   * @throws AlgorithmUnavailableException If the requested raw signature algorithm
   *   is not available.
   */
  protected CryptoModule getSupportingCryptoModuleForRawSignature(
      final String algorithm) throws AlgorithmUnavailableException
  {
    CryptoModule selectedChildModule = null;

    // Find out who supports algorithm "algorithm".
    for (final Iterator childModulesIterator =
        childCryptoModules_.iterator();
         childModulesIterator.hasNext();)
    {
      final CryptoModule nextModule = (CryptoModule)
          childModulesIterator.next();
      final Set childModuleAlgorithms =
          nextModule.getSupportedRawSignatureAlgorithms();
      if (childModuleAlgorithms.contains(algorithm))
      {
        selectedChildModule = nextModule;
        break;
      }
    }

    if (selectedChildModule == null)
    {
      final String MSG =
          "The requested raw signature algorithm is unavailable: " + algorithm;
      // The suffix ":3" marks a failed raw signature lookup.
      throw new AlgorithmUnavailableException(MSG, null, getClass().getName() + ":3");
    }

    return selectedChildModule;
  }
} // end class CompositeCryptoModule
