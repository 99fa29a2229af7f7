// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.KeyProviderException.
package iaik.ixsil.exceptions;

/** A key provider cannot provide a key. */
public class KeyProviderException extends IXSILException {

  public KeyProviderException(String key, Object[] params, Throwable wrapped) {
    super(key, params, wrapped);
  }

  public KeyProviderException(String key) {
    super(key, null);
  }

  public KeyProviderException(String key, Object[] params) {
    super(key, params, null);
  }
}
