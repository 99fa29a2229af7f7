// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.AlgorithmFactoryException.
package iaik.ixsil.exceptions;

/** The algorithm factory cannot make an algorithm. */
public class AlgorithmFactoryException extends IXSILException {

  public AlgorithmFactoryException(String key, Object[] params, Throwable wrapped) {
    super(key, params, wrapped);
  }

  public AlgorithmFactoryException(String key, Throwable wrapped) {
    super(key, wrapped);
  }
}
