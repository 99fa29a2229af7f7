package iaik.pki.config;

import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;

import java.io.InputStream;

/**
 * Reads a PKI configuration.
 */
public interface ConfigLoader {

  /** The format this loader reads, e.g. "xml". */
  public String getType();

  /** Reads a PKI configuration from the stream. */
  public PKIConfiguration getPKIConfiguration(TransactionId tid, InputStream is) throws ParserException;
}
