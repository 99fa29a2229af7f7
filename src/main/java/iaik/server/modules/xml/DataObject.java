package iaik.server.modules.xml;

/**
 * Data referenced from an XML signature (binary or XML).
 */
public interface DataObject {

  /** The URI by which a reference points to this data object. */
  public String getURI();

  /** The Id of the reference pointing to this data object. */
  public String getReferenceID();

  /** The type URI of the reference. */
  public String getTypeURI();

  /** The MIME type of the data. */
  public String getMimeType();
}
