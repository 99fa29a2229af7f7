// Stand-in for IAIK's PKCS#11 wrapper (iaik.pkcs.pkcs11, not available): the
// private key object on a token, with the CKA_SIGN attribute its callers read.
package iaik.pkcs.pkcs11.objects;

/**
 * A private key object of a PKCS#11 token.
 */
public class PrivateKey
{

  protected BooleanAttribute sign_;

  public PrivateKey(boolean sign)
  {
    sign_ = new BooleanAttribute(sign);
  }

  /**
   * @return CKA_SIGN: whether the key may create signatures.
   */
  public BooleanAttribute getSign()
  {
    return sign_;
  }
}
