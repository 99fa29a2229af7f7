// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.SignatureHandlerException.
package iaik.ixsil.exceptions;

/** A ds:Signature cannot be parsed. */
public class SignatureHandlerException extends IXSILException {

  public SignatureHandlerException(String key, Throwable wrapped) {
    super(key, wrapped);
  }
}
