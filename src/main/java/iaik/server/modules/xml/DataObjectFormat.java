package iaik.server.modules.xml;

/**
 * The DataObjectFormat property: the format of a signed data object.
 */
public interface DataObjectFormat extends Property {

  public String getDescription();

  public ObjectIdentifier getObjectIdentifier();

  public String getMimeType();

  public String getEncoding();

  /** The reference to the <code>dsig:Reference</code> this format is about. */
  public String getObjectReference();
}
