// Stand-in for the maker's iaik.logging library (not available): a log that
// writes through java.util.logging, with the members this project calls.
package iaik.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log whose entries name the transaction they belong to.
 */
public class Log
{

  protected Logger logger_;

  Log(Logger logger)
  {
    logger_ = logger;
  }

  public boolean isDebugEnabled()
  {
    return logger_.isLoggable(Level.FINE);
  }

  public void debug(TransactionId transactionId, Object message, Throwable t)
  {
    log(Level.FINE, transactionId, message, t);
  }

  public void info(TransactionId transactionId, Object message, Throwable t)
  {
    log(Level.INFO, transactionId, message, t);
  }

  public void warn(TransactionId transactionId, Object message, Throwable t)
  {
    log(Level.WARNING, transactionId, message, t);
  }

  public void error(TransactionId transactionId, Object message, Throwable t)
  {
    log(Level.SEVERE, transactionId, message, t);
  }

  protected void log(Level level, TransactionId transactionId, Object message, Throwable t)
  {
    if (logger_.isLoggable(level)) {
      logger_.log(level, (transactionId != null ? "[" + transactionId + "] " : "") + message, t);
    }
  }
}
