/*
 * Binds a data object's metadata to a non-null input stream holding its binary content, and
 * extends the inherited metadata dump with a delimited binary section.
 */
package iaik.server.modules.xml;

import iaik.servertools.Constants;

import java.io.InputStream;

public class BinaryDataObjectImplementation extends DataObjectImplementation implements BinaryDataObject {
   protected InputStream data_;

   public BinaryDataObjectImplementation(String objectXMLURI, String referenceID, String typeURI, String mimeType, InputStream data) {
     super(objectXMLURI, referenceID, typeURI, mimeType);
     if (data == null) {
        throw new NullPointerException("Argument \"data\" must not be null.");
     }
     setInputStream(data);
   }

   public InputStream getInputStream() {
     return data_;
   }

   /**
    * Null is refused here as well as in the constructor, so getInputStream never returns null.
    */
   protected void setInputStream(InputStream data) {
      if (data == null) {
        throw new NullPointerException("Argument \"data\" must not be null.");
      }
      data_ = data;
   }

   public String toString() {
     StringBuffer buffer = new StringBuffer(256);
     buffer.append(super.toString());
     buffer.append(Constants.LINE_SEPARATOR);
     buffer.append("binary data:");
     buffer.append(Constants.LINE_SEPARATOR);
     buffer.append(DATA_DELIMITER_LINE);
     buffer.append(Constants.LINE_SEPARATOR);
     // Appends the stream object's own string form, not its bytes, so printing never reads or
     // consumes the stream.
     buffer.append(data_);
     buffer.append(Constants.LINE_SEPARATOR);
     buffer.append(DATA_DELIMITER_LINE);
     return buffer.toString();
  }



}
