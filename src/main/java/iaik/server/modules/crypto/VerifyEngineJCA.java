package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.signature.utils.SignatureInputStream;
import iaik.signature.utils.SignatureOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Verifies a signature value over a stream with a JCA signature engine
 * initialized for verification.
 */
class VerifyEngineJCA
    extends TransactionLogger
    implements InputStreamVerifyEngine, OutputStreamVerifyEngine
{
  protected Signature signatureEngine_;

  protected SignatureInputStream signatureInputStream_;

  protected SignatureOutputStream signatureOutputStream_;

  /**
   * @param in The data to verify while it is read, or null.
   * @param out The data to verify while it is written, or null.
   */
  protected VerifyEngineJCA(Signature signatureEngine, InputStream in, OutputStream out,
                            Log log, TransactionId transactionId)
  {
    super(log, transactionId);
    signatureEngine_ = signatureEngine;
    if (in != null)
      signatureInputStream_ = new SignatureInputStream(in, signatureEngine, false);
    if (out != null)
      signatureOutputStream_ = new SignatureOutputStream(out, signatureEngine, false);
  }

  public InputStream getInputStream()
  {
    return signatureInputStream_;
  }

  public OutputStream getOutputStream()
  {
    return signatureOutputStream_;
  }

  /**
   * @return true if the value is valid; false also if it is malformed.
   */
  public boolean verify(byte[] signatureValue)
  {
    try
    {
      return signatureEngine_.verify(signatureValue);
    }
    catch (SignatureException ex)
    {
      if (log_ != null)
        log_.debug(transactionId_, "Malformed signature value: " + ex, null);
      return false;
    }
  }
} // end class VerifyEngineJCA
