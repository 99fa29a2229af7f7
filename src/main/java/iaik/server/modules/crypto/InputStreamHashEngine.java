package iaik.server.modules.crypto;

import java.io.InputStream;

/**
 * Hashes the data read through {@link #getInputStream()}.
 */
public interface InputStreamHashEngine
{
  /**
   * @return the stream to read the data through.
   */
  public InputStream getInputStream();

  /**
   * @return the hash of the data read so far.
   */
  public byte[] getHash();
} // end interface InputStreamHashEngine
