// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.SignatureException.
package iaik.ixsil.exceptions;

/** The signature value or a reference hash does not verify, or verifying failed. */
public class SignatureException extends IXSILException {

  public SignatureException(String key, Object[] params, Throwable wrapped) {
    super(key, params, wrapped);
  }

  public SignatureException(String key, Throwable wrapped) {
    super(key, wrapped);
  }
}
