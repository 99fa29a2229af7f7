package iaik.server.modules.xml;

/**
 * An ETSI ObjectIdentifier.
 */
public interface ObjectIdentifier {

  /** The identifier (URI or URN of an OID). */
  public String getIdentifier();

  /** The description, or <code>null</code>. */
  public String getDescription();
}
