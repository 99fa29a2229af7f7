package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.xml.XMLSignature;

import java.util.Date;
import java.util.List;

/**
 * Verifies XML signatures; {@link XMLSignatureVerificationModuleFactory#getInstance(Log)} creates one.
 */
public interface XMLSignatureVerificationModule {

  /**
   * Verifies <code>signature</code>.
   *
   * @param signature The signature.
   * @param dataObjectList The <code>DataObject</code>s its references point to (matched by URI).
   * @param profile The verification profile.
   * @param signingTime Time to validate the signer certificate at; <code>null</code>: the
   *   signature's SigningTime property, else now.
   * @param transactionId Id of the transaction (for logging), may be <code>null</code>.
   */
  public XMLSignatureVerificationResult verifySignature(XMLSignature signature, List dataObjectList,
    XMLSignatureVerificationProfile profile, Date signingTime, TransactionId transactionId)
    throws XMLSignatureVerificationException;

  /** Sets the log (<code>null</code>: no logging). */
  public void setLog(Log log);
}
