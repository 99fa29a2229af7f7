package iaik.server.modules.crypto;

import java.io.OutputStream;

/**
 * Verifies a signature value over the data written through
 * {@link #getOutputStream()}.
 */
public interface OutputStreamVerifyEngine
{
  /**
   * @return the stream to write the data through.
   */
  public OutputStream getOutputStream();

  /**
   * @return true if <code>signatureValue</code> is valid for the data written.
   */
  public boolean verify(byte[] signatureValue);
} // end interface OutputStreamVerifyEngine
