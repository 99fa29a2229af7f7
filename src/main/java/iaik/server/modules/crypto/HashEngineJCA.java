package iaik.server.modules.crypto;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

/**
 * Hashes a stream with a JCA message digest.
 */
class HashEngineJCA
    implements InputStreamHashEngine, OutputStreamHashEngine
{
  protected MessageDigest messageDigest_;

  protected InputStream inputStream_;

  protected OutputStream outputStream_;

  /**
   * @param in The data to hash while it is read, or null.
   * @param out The data to hash while it is written, or null.
   */
  protected HashEngineJCA(MessageDigest messageDigest, InputStream in, OutputStream out)
  {
    messageDigest_ = messageDigest;
    if (in != null)
      inputStream_ = new DigestInputStream(in, messageDigest);
    if (out != null)
      outputStream_ = new DigestOutputStream(out, messageDigest);
  }

  public InputStream getInputStream()
  {
    return inputStream_;
  }

  public OutputStream getOutputStream()
  {
    return outputStream_;
  }

  public byte[] getHash()
  {
    return messageDigest_.digest();
  }
} // end class HashEngineJCA
