package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;

/**
 * Base of the objects that log under a transaction-id. Subclasses are
 * cloneable; a copy shares log and transaction-id until they are set anew.
 */
public class TransactionLogger
    implements Cloneable
{
  /**
   * The log to write to, or null for no logging.
   */
  protected Log log_;

  /**
   * The transaction-id written with each log entry.
   */
  protected TransactionId transactionId_;

  protected TransactionLogger(Log log, TransactionId transactionId)
  {
    log_ = log;
    transactionId_ = transactionId;
  }

  /**
   * Sets the log destination; null switches logging off.
   */
  public void setLog(Log log)
  {
    log_ = log;
  }

  /**
   * Sets the transaction-id to log with.
   */
  public void setTransactionId(TransactionId transactionId)
  {
    transactionId_ = transactionId;
  }
} // end class TransactionLogger
