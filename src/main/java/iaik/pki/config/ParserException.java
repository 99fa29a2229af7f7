package iaik.pki.config;

import iaik.pki.PKIException;

/**
 * Thrown when a configuration or profile cannot be read.
 */
public class ParserException extends PKIException {

  public ParserException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
