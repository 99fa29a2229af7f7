/*
 * Holds the four metadata strings shared by data objects (a URI, a reference id, a type URI and a
 * MIME type) with plain getters and setters and a labelled multi-line dump. Values are stored
 * exactly as given, without checks, so any of them may be null.
 */
package iaik.server.modules.xml;

import iaik.servertools.Constants;

public abstract class DataObjectImplementation implements DataObject {
  /**
   * Separator row that subclasses use to frame their data section in toString output.
   */
  protected static final String               DATA_DELIMITER_LINE = "................................................................................";

  protected String                            uri_;
  protected String                            referenceID_;
  protected String                            typeURI_;
  protected String                            mimeType_;

  public DataObjectImplementation(String objectXMLURI, String referenceID, String typeURI, String mimeType) {
    uri_ = objectXMLURI;
    referenceID_ = referenceID;
    typeURI_ = typeURI;
    mimeType_ = mimeType;
  }

  public String getURI() {
    return uri_;
  }

  public void setURI(String objectXMLURI) {
    uri_ = objectXMLURI;
  }

  public String getReferenceID() {
    return referenceID_;
  }

  public void setReferenceID(String referenceID) {
    referenceID_ = referenceID;
  }

  public String getTypeURI() {
    return typeURI_;
  }

  public void setTypeURI(String typeURI) {
    typeURI_ = typeURI;
  }

  public String getMimeType() {
    return mimeType_;
  }

  public void setMimeType(String mimeType) {
    mimeType_ = mimeType;
  }

  /**
   * Emits one labelled line per field with no trailing separator, so a subclass appends its own
   * separator before adding more; a null field prints as the word null.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(256);
    buffer.append("uri: ");
    buffer.append(uri_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("reference id: ");
    buffer.append(referenceID_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("type uri: ");
    buffer.append(typeURI_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("mime type: ");
    buffer.append(mimeType_);
    return buffer.toString();
  }
}
