// Stand-in for IAIK's PKCS#11 provider (iaik.pkcs.pkcs11.provider, not
// available): a JCA handle of a private key on a token. The stand-in token
// holds the key in software; like a sensitive token key, it is not exported.
package iaik.pkcs.pkcs11.provider.keys;

import iaik.pkcs.pkcs11.objects.PrivateKey;

/**
 * A private key that lives on a PKCS#11 token.
 */
public class IAIKPKCS11PrivateKey
    implements java.security.PrivateKey
{

  protected java.security.PrivateKey key_;

  protected PrivateKey keyObject_;

  public IAIKPKCS11PrivateKey(java.security.PrivateKey key, PrivateKey keyObject)
  {
    key_ = key;
    keyObject_ = keyObject;
  }

  /**
   * @return the token object of this key with its attributes.
   */
  public PrivateKey getKeyObject()
  {
    return keyObject_;
  }

  /**
   * @return the key the stand-in token computes with (its provider only).
   */
  public java.security.PrivateKey getTokenKey()
  {
    return key_;
  }

  public String getAlgorithm()
  {
    return key_.getAlgorithm();
  }

  public String getFormat()
  {
    return null;
  }

  public byte[] getEncoded()
  {
    return null;
  }
}
