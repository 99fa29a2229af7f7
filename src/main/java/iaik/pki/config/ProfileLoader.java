package iaik.pki.config;

import iaik.logging.TransactionId;
import iaik.pki.PKIProfile;

import java.io.InputStream;

/**
 * Reads a PKI profile.
 */
public interface ProfileLoader {

  /** The format this loader reads, e.g. "xml". */
  public String getType();

  /** Reads a PKI profile from the stream. */
  public PKIProfile getPKIProfile(TransactionId tid, InputStream is) throws ParserException;
}
