// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.ReferenceException.
package iaik.ixsil.exceptions;

/** A reference cannot be dereferenced, transformed or hashed. */
public class ReferenceException extends IXSILException {

  public ReferenceException(String key, Object[] params, Throwable wrapped) {
    super(key, params, wrapped);
  }

  public ReferenceException(String key, Throwable wrapped) {
    super(key, wrapped);
  }
}
