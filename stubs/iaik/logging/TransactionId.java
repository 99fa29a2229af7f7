// Stand-in for the maker's iaik.logging library (not available): the id of a
// transaction, created by the caller and printed in each log entry.
package iaik.logging;

/**
 * Identifies a transaction in log entries.
 */
public class TransactionId
{

  protected String id_;

  public TransactionId(String id)
  {
    id_ = id;
  }

  public String toString()
  {
    return id_;
  }
}
