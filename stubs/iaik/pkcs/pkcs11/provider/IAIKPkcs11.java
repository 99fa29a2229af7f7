// Stand-in for IAIK's PKCS#11 provider (iaik.pkcs.pkcs11.provider, not available),
// which reaches a smart card or HSM through its native PKCS#11 module. The
// stand-in's token is a PKCS#12 file: PKCS11_NATIVE_MODULE names the file, and
// the user PIN given to KeyStore "PKCS11KeyStore".load opens it. Its
// MessageDigest and Signature services hand the work on to the JDK's providers.
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * JCA provider of a PKCS#11 token. Each instance gets its own name
 * (IAIKPkcs11, IAIKPkcs11_2, ...).
 */
public class IAIKPkcs11
    extends Provider
{

  /**
   * Property naming the PKCS#11 module; for the stand-in the PKCS#12 token file.
   */
  public static final String PKCS11_NATIVE_MODULE = "PKCS11_NATIVE_MODULE";

  protected static final String[] DIGESTS = { "MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512" };

  protected static final String[] SIGNATURES = { "MD5withRSA", "SHA1withRSA", "SHA256withRSA",
      "SHA384withRSA", "SHA512withRSA", "NONEwithRSA" };

  protected static int instances_;

  protected Properties properties_;

  public IAIKPkcs11(Properties properties)
  {
    super(nextName(), "1.0", "PKCS#11 token stand-in (PKCS#12 file)");
    properties_ = properties;
    putService(new TokenService("KeyStore", "PKCS11KeyStore"));
    for (int i = 0; i < DIGESTS.length; i++)
      putService(new TokenService("MessageDigest", DIGESTS[i]));
    for (int i = 0; i < SIGNATURES.length; i++)
      putService(new TokenService("Signature", SIGNATURES[i]));
  }

  protected static synchronized String nextName()
  {
    return ++instances_ == 1 ? "IAIKPkcs11" : "IAIKPkcs11_" + instances_;
  }

  /**
   * A service of this token; its engines work through the JDK.
   */
  protected class TokenService
      extends Provider.Service
  {
    protected TokenService(String type, String algorithm)
    {
      super(IAIKPkcs11.this, type, algorithm, IAIKPkcs11.class.getName(), null, null);
    }

    public Object newInstance(Object parameter)
        throws NoSuchAlgorithmException
    {
      if (getType().equals("KeyStore"))
        return new TokenKeyStore();
      if (getType().equals("Signature"))
        return new TokenSignature(getAlgorithm());
      Provider[] providers = Security.getProviders();
      for (int i = 0; i < providers.length; i++) {
        if (!(providers[i] instanceof IAIKPkcs11) && providers[i].getService(getType(), getAlgorithm()) != null)
          return MessageDigest.getInstance(getAlgorithm(), providers[i]);
      }
      throw new NoSuchAlgorithmException(getAlgorithm());
    }
  }

  /**
   * The keys on the token: the private key entries of the PKCS#12 file, each
   * with CKA_SIGN set when its certificate's key usage allows signing.
   */
  protected class TokenKeyStore
      extends KeyStoreSpi
  {
    protected Hashtable keys_ = new Hashtable();

    protected Hashtable chains_ = new Hashtable();

    /**
     * Logs in with <code>pin</code>; <code>stream</code> (the provider name) is not read.
     */
    public void engineLoad(InputStream stream, char[] pin)
        throws IOException
    {
      InputStream in = new FileInputStream(properties_.getProperty(PKCS11_NATIVE_MODULE));
      try {
        KeyStore file = KeyStore.getInstance("PKCS12");
        file.load(in, pin);
        for (Enumeration aliases = file.aliases(); aliases.hasMoreElements();) {
          String alias = (String) aliases.nextElement();
          if (!file.isKeyEntry(alias))
            continue;
          Certificate[] chain = file.getCertificateChain(alias);
          boolean[] keyUsage = ((X509Certificate) chain[0]).getKeyUsage();
          // On a real PKCS#11 token CKA_SIGN is an attribute stored with the key object, but here
          // it is derived from the key usage of the chain's first certificate: signing is allowed
          // when that certificate has no key usage extension, or when it sets digitalSignature
          // (bit 0) or nonRepudiation (bit 1).
          boolean sign = keyUsage == null || keyUsage[0] || keyUsage[1];
          keys_.put(alias, new IAIKPKCS11PrivateKey((java.security.PrivateKey) file.getKey(alias, pin),
              new PrivateKey(sign)));
          chains_.put(alias, chain);
        }
      } catch (GeneralSecurityException ex) {
        throw new IOException("Cannot open token: " + ex, ex);
      } finally {
        in.close();
      }
    }

    public Key engineGetKey(String alias, char[] password)
    {
      return (Key) keys_.get(alias);
    }

    public Certificate[] engineGetCertificateChain(String alias)
    {
      return (Certificate[]) chains_.get(alias);
    }

    public Certificate engineGetCertificate(String alias)
    {
      Certificate[] chain = engineGetCertificateChain(alias);
      return chain == null ? null : chain[0];
    }

    public String engineGetCertificateAlias(Certificate certificate)
    {
      for (Enumeration aliases = keys_.keys(); aliases.hasMoreElements();) {
        String alias = (String) aliases.nextElement();
        if (engineGetCertificate(alias).equals(certificate))
          return alias;
      }
      return null;
    }

    public Date engineGetCreationDate(String alias)
    {
      return null;
    }

    public Enumeration engineAliases()
    {
      return keys_.keys();
    }

    public boolean engineContainsAlias(String alias)
    {
      return keys_.containsKey(alias);
    }

    public int engineSize()
    {
      return keys_.size();
    }

    public boolean engineIsKeyEntry(String alias)
    {
      return keys_.containsKey(alias);
    }

    public boolean engineIsCertificateEntry(String alias)
    {
      return false;
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
        throws KeyStoreException
    {
      throw new KeyStoreException("The token is read-only.");
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
        throws KeyStoreException
    {
      throw new KeyStoreException("The token is read-only.");
    }

    public void engineSetCertificateEntry(String alias, Certificate certificate)
        throws KeyStoreException
    {
      throw new KeyStoreException("The token is read-only.");
    }

    public void engineDeleteEntry(String alias)
        throws KeyStoreException
    {
      throw new KeyStoreException("The token is read-only.");
    }

    public void engineStore(OutputStream stream, char[] password)
        throws IOException
    {
      throw new IOException("The token is read-only.");
    }
  }

  /**
   * A signature engine of the token, computing through a JDK provider that
   * takes the key. Signing needs a token key whose CKA_SIGN is set.
   */
  protected static class TokenSignature
      extends SignatureSpi
  {
    protected String algorithm_;

    protected Signature signature_;

    protected TokenSignature(String algorithm)
    {
      algorithm_ = algorithm;
    }

    protected void init(Key key, boolean sign)
        throws InvalidKeyException
    {
      InvalidKeyException last = new InvalidKeyException(algorithm_ + " does not take this key.");
      Provider[] providers = Security.getProviders();
      for (int i = 0; i < providers.length; i++) {
        if (providers[i] instanceof IAIKPkcs11)
          continue;
        try {
          signature_ = Signature.getInstance(algorithm_, providers[i]);
          if (sign)
            signature_.initSign((java.security.PrivateKey) key);
          else
            signature_.initVerify((PublicKey) key);
          return;
        } catch (InvalidKeyException ex) {
          last = ex;
        } catch (NoSuchAlgorithmException ex) {
          // not served there
        }
      }
      throw last;
    }

    protected void engineInitVerify(PublicKey key)
        throws InvalidKeyException
    {
      init(key, false);
    }

    protected void engineInitSign(java.security.PrivateKey key)
        throws InvalidKeyException
    {
      if (!(key instanceof IAIKPKCS11PrivateKey)
          || !((IAIKPKCS11PrivateKey) key).getKeyObject().getSign().getBooleanValue())
        throw new InvalidKeyException("Not a token key that may sign.");
      init(((IAIKPKCS11PrivateKey) key).getTokenKey(), true);
    }

    protected void engineUpdate(byte b)
        throws SignatureException
    {
      signature_.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len)
        throws SignatureException
    {
      signature_.update(b, off, len);
    }

    protected byte[] engineSign()
        throws SignatureException
    {
      return signature_.sign();
    }

    protected boolean engineVerify(byte[] signatureValue)
        throws SignatureException
    {
      return signature_.verify(signatureValue);
    }

    protected void engineSetParameter(String param, Object value)
    {
      throw new InvalidParameterException(param);
    }

    protected Object engineGetParameter(String param)
    {
      throw new InvalidParameterException(param);
    }
  }
}
