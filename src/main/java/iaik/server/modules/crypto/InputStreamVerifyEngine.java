package iaik.server.modules.crypto;

import java.io.InputStream;

/**
 * Verifies a signature value over the data read through
 * {@link #getInputStream()}.
 */
public interface InputStreamVerifyEngine
{
  /**
   * @return the stream to read the data through.
   */
  public InputStream getInputStream();

  /**
   * @return true if <code>signatureValue</code> is valid for the data read.
   */
  public boolean verify(byte[] signatureValue);
} // end interface InputStreamVerifyEngine
