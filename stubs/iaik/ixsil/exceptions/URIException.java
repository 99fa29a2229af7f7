// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.URIException.
package iaik.ixsil.exceptions;

/** A URI is malformed. */
public class URIException extends IXSILException {

  public URIException(String key, Object[] params, Throwable wrapped) {
    super(key, params, wrapped);
  }
}
