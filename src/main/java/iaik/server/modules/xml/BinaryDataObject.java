package iaik.server.modules.xml;

import java.io.InputStream;

/**
 * A data object given as an octet stream.
 */
public interface BinaryDataObject extends DataObject {

  /** The data. */
  public InputStream getInputStream();
}
