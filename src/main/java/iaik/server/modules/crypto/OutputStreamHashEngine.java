package iaik.server.modules.crypto;

import java.io.OutputStream;

/**
 * Hashes the data written through {@link #getOutputStream()}.
 */
public interface OutputStreamHashEngine
{
  /**
   * @return the stream to write the data through.
   */
  public OutputStream getOutputStream();

  /**
   * @return the hash of the data written so far.
   */
  public byte[] getHash();
} // end interface OutputStreamHashEngine
