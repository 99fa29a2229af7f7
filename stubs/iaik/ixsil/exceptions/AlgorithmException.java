// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.AlgorithmException.
package iaik.ixsil.exceptions;

/** An algorithm fails or is unknown. */
public class AlgorithmException extends IXSILException {

  public AlgorithmException(String key, Object[] params, Throwable wrapped) {
    super(key, params, wrapped);
  }

  public AlgorithmException(String key, Throwable wrapped) {
    super(key, wrapped);
  }

  public AlgorithmException(String key) {
    super(key, null);
  }

  public AlgorithmException(String key, Object[] params) {
    super(key, params, null);
  }
}
