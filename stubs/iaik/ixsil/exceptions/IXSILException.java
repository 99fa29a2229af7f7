// Stands in for the maker's IXSIL class iaik.ixsil.exceptions.IXSILException.
package iaik.ixsil.exceptions;

import java.util.Arrays;

/**
 * Base of the XML signature library's checked exceptions: a message key, its parameters, a cause.
 */
public class IXSILException extends Exception {

  public IXSILException(String key, Object[] params, Throwable wrapped) {
    super(params == null ? key : key + " " + Arrays.asList(params), wrapped);
  }

  public IXSILException(String key, Throwable wrapped) {
    this(key, null, wrapped);
  }
}
