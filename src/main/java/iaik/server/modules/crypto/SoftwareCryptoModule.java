/*
 * Picks, for each hash and signature algorithm the module knows, the configured JCA providers that
 * serve it, and records the supported names once in the constructor. Hash requests take the first
 * serving provider; signature requests walk the serving providers in order and take the first
 * whose engine accepts the key, and raw verification also moves on when a provider rejects the
 * prepared hash. The provider list and support sets are fixed after construction, and each request
 * checks the support set before asking a provider, so an unsupported name fails with
 * AlgorithmUnavailableException.
 */
package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.algorithms.HashAlgorithms;
import iaik.server.modules.algorithms.RawSignatureAlgorithms;
import iaik.server.modules.algorithms.SignatureAlgorithms;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * A crypto module computing through JCA providers. It supports an algorithm
 * when one of its providers serves it; the first such provider (for
 * verification: the first taking the key) does the work.
 */
class SoftwareCryptoModule
    extends TransactionLogger
    implements CryptoModule
{
  /**
   * The JCA providers used, in order of preference.
   */
  protected List/*<Provider>*/ providers_;

  /**
   * Computed once in the constructor from the providers; providers installed later are not seen.
   */
  protected Set supportedHashAlgorithms_;

  protected Set supportedSignatureAlgorithms_;

  protected Set supportedRawSignatureAlgorithms_;

  /**
   * Uses the providers the configuration names; with a null configuration or
   * none named, all installed ones (BouncyCastle is installed if missing).
   *
   * @throws ConfigurationException If a named provider is not installed.
   */
  protected SoftwareCryptoModule(Log log, TransactionId transactionId,
                                 SoftwareCryptoModuleConfiguration configuration)
  {
    this(log, transactionId, getConfiguredProviders(configuration));
  }

  protected SoftwareCryptoModule(Log log, TransactionId transactionId, List providers)
  {
    super(log, transactionId);
    providers_ = providers;
    supportedHashAlgorithms_ = getServed("MessageDigest", HashAlgorithms.ALL);
    supportedSignatureAlgorithms_ = getServed("Signature", SignatureAlgorithms.ALL);
    // Raw algorithms are looked up as Signature services too, under the NONEwith name from
    // getJCAName.
    supportedRawSignatureAlgorithms_ = getServed("Signature", RawSignatureAlgorithms.ALL);
    if (log_ != null)
      log_.debug(transactionId_, "Crypto module over " + providers_ + " supports "
          + supportedHashAlgorithms_ + supportedSignatureAlgorithms_ + supportedRawSignatureAlgorithms_, null);
  }

  protected static List getConfiguredProviders(SoftwareCryptoModuleConfiguration configuration)
  {
    // BouncyCastle is installed before the provider list is read, so it counts among all installed
    // providers; Security.addProvider appends it at the lowest preference.
    if (Security.getProvider("BC") == null)
      Security.addProvider(new BouncyCastleProvider());
    final List names = configuration != null ? configuration.getProviderNames() : null;
    // A null configuration or one naming no provider gives all installed providers in JCA
    // preference order.
    if (names == null)
      return Arrays.asList(Security.getProviders());
    final List providers = new ArrayList(names.size());
    for (Iterator i = names.iterator(); i.hasNext();)
    {
      final String name = (String) i.next();
      final Provider provider = Security.getProvider(name);
      // A named but uninstalled provider fails the whole construction rather than being skipped.
      if (provider == null)
        throw new ConfigurationException("JCA provider not installed: " + name, null,
            SoftwareCryptoModule.class.getName() + ":1");
      providers.add(provider);
    }
    return providers;
  }

  /**
   * Maps a module algorithm name to its JCA name: a raw signature algorithm X
   * is JCA's "NONEwithX"; hash and signature names are JCA names.
   */
  protected static String getJCAName(String algorithmName)
  {
    return RawSignatureAlgorithms.ALL.contains(algorithmName) ? "NONEwith" + algorithmName
        : algorithmName;
  }

  protected Set getServed(String type, Set algorithmNames)
  {
    final Set served = new HashSet();
    for (Iterator i = algorithmNames.iterator(); i.hasNext();)
    {
      final String name = (String) i.next();
      // An algorithm counts as supported if at least one provider lists a service for its JCA
      // name; whether that provider takes a given key is learned only at verification.
      if (!getProviders(type, name).isEmpty())
        served.add(name);
    }
    // Unmodifiable, so the getters hand the set out directly.
    return Collections.unmodifiableSet(served);
  }

  /**
   * @return the providers serving the algorithm, in order.
   */
  protected List getProviders(String type, String algorithmName)
  {
    final List serving = new ArrayList();
    for (Iterator i = providers_.iterator(); i.hasNext();)
    {
      final Provider provider = (Provider) i.next();
      if (provider.getService(type, getJCAName(algorithmName)) != null)
        serving.add(provider);
    }
    return serving;
  }

  protected MessageDigest getMessageDigest(String algorithmName)
      throws AlgorithmUnavailableException
  {
    if (!supportedHashAlgorithms_.contains(algorithmName))
      throw new AlgorithmUnavailableException("The requested hash algorithm is unavailable: "
          + algorithmName, null, getClass().getName() + ":2");
    try
    {
      // get(0) has an element because the name passed the support check, which needed at least one
      // serving provider.
      return MessageDigest.getInstance(algorithmName,
          (Provider) getProviders("MessageDigest", algorithmName).get(0));
    }
    catch (GeneralSecurityException ex)
    {
      throw new AlgorithmUnavailableException("Cannot create hash engine: " + algorithmName, ex,
          getClass().getName() + ":3");
    }
  }

  /**
   * @return a signature engine initialized for verification with the key.
   */
  protected Signature getVerifier(PublicKey verificationKey, String algorithmName, Set supported)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    if (!supported.contains(algorithmName))
      throw new AlgorithmUnavailableException("The requested signature algorithm is unavailable: "
          + algorithmName, null, getClass().getName() + ":4");
    // Keeps the last failure as the cause reported if no provider works.
    GeneralSecurityException last = null;
    for (Iterator i = getProviders("Signature", algorithmName).iterator(); i.hasNext();)
    {
      try
      {
        final Signature signature = Signature.getInstance(getJCAName(algorithmName), (Provider) i.next());
        // initVerify is where a provider rejects an unsuitable key; the loop then tries the next
        // serving provider.
        signature.initVerify(verificationKey);
        return signature;
      }
      catch (GeneralSecurityException ex)
      {
        last = ex;
      }
    }
    // Reached when every serving provider failed to create or initialize the engine, reported as a
    // key problem with the last failure as cause.
    throw new InvalidKeyException("The " + verificationKey.getAlgorithm() + " key does not suit "
        + algorithmName, last, getClass().getName() + ":5");
  }

  protected boolean verify(Signature signature, byte[] data, byte[] signatureValue)
  {
    try
    {
      signature.update(data);
    }
    catch (SignatureException ex)
    {
      // The engine came initialized from getVerifier, so this exception marks a broken state and
      // is thrown unchecked.
      throw new CryptoRuntimeException("Signature engine not initialized.", ex, getClass().getName() + ":6");
    }
    // The data are already fed in, so the engine is built without streams and only checks the
    // value.
    return new VerifyEngineJCA(signature, null, null, log_, transactionId_).verify(signatureValue);
  }

  public Object clone()
  {
    try
    {
      // Object.clone copies fields shallowly: the clone shares the provider list and the
      // unmodifiable support sets with this module.
      return super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      // Not reached, as CryptoModule extends Cloneable.
      return null;
    }
  }

  public Set getSupportedHashAlgorithms()
  {
    return supportedHashAlgorithms_;
  }

  public Set getSupportedSignatureAlgorithms()
  {
    return supportedSignatureAlgorithms_;
  }

  public Set getSupportedRawSignatureAlgorithms()
  {
    return supportedRawSignatureAlgorithms_;
  }

  public InputStreamHashEngine getInputStreamHashEngine(InputStream data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    // The digest is fed as the caller reads the wrapped stream; getHash then finishes it.
    return new HashEngineJCA(getMessageDigest(algorithmName), data, null);
  }

  public OutputStreamHashEngine getOutputStreamHashEngine(OutputStream data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    return new HashEngineJCA(getMessageDigest(algorithmName), null, data);
  }

  public byte[] hash(byte[] data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    // A fresh digest per call, so concurrent calls share no digest state.
    return getMessageDigest(algorithmName).digest(data);
  }

  public InputStreamVerifyEngine getInputStreamVerifyEngine(InputStream data,
      PublicKey verificationKey, String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    return new VerifyEngineJCA(getVerifier(verificationKey, algorithmName,
        supportedSignatureAlgorithms_), data, null, log_, transactionId_);
  }

  public OutputStreamVerifyEngine getOutputStreamVerifyEngine(OutputStream data,
      PublicKey verificationKey, String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    return new VerifyEngineJCA(getVerifier(verificationKey, algorithmName,
        supportedSignatureAlgorithms_), null, data, log_, transactionId_);
  }

  public boolean verifySignatureValue(byte[] data, byte[] signatureValue,
      PublicKey verificationKey, String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    // getVerifier checks against the non-raw set, so a raw algorithm name is refused here.
    return verify(getVerifier(verificationKey, algorithmName, supportedSignatureAlgorithms_),
        data, signatureValue);
  }

  public boolean verifyRawSignatureValue(byte[] preparedHash, byte[] signatureValue,
      PublicKey verificationKey, String algorithmName)
      throws AlgorithmUnavailableException, InvalidKeyException
  {
    // throws for an unsupported algorithm or a key that no provider takes
    getVerifier(verificationKey, algorithmName, supportedRawSignatureAlgorithms_);
    // A provider may take only some hash lengths (the JDK's raw DSA only 20 bytes): the next one is asked then.
    for (Iterator i = getProviders("Signature", algorithmName).iterator(); i.hasNext();)
    {
      try
      {
        // A fresh engine per provider, since the one from getVerifier above is not reused.
        final Signature signature = Signature.getInstance(getJCAName(algorithmName), (Provider) i.next());
        signature.initVerify(verificationKey);
        signature.update(preparedHash);
        // A false result returns at once; only exceptions, such as an unsuitable hash length, move
        // on to the next provider.
        return signature.verify(signatureValue);
      }
      catch (GeneralSecurityException ex)
      {
        if (log_ != null)
          log_.debug(transactionId_, "Raw signature value not verified: " + ex, null);
      }
    }
    // Every serving provider threw, so the value counts as not verified instead of raising an
    // exception.
    return false;
  }
} // end class SoftwareCryptoModule
