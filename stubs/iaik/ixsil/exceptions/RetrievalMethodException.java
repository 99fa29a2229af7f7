// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.RetrievalMethodException.
package iaik.ixsil.exceptions;

/** A ds:RetrievalMethod does not yield the data it names. */
public class RetrievalMethodException extends IXSILException {

  public RetrievalMethodException(String key, Throwable wrapped) {
    super(key, wrapped);
  }
}
