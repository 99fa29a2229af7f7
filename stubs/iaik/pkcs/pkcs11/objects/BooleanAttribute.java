// Stand-in for IAIK's PKCS#11 wrapper (iaik.pkcs.pkcs11, not available): a
// boolean attribute of a token object.
package iaik.pkcs.pkcs11.objects;

/**
 * A boolean attribute of a PKCS#11 object, e.g. CKA_SIGN.
 */
public class BooleanAttribute
{

  protected boolean value_;

  public BooleanAttribute(boolean value)
  {
    value_ = value;
  }

  public boolean getBooleanValue()
  {
    return value_;
  }
}
