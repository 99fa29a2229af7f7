package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.DataObjectFormat;

/**
 * A reference with its verification result and data.
 */
public interface ReferenceData extends ReferenceInfo {

  /** Whether the calculated hash equals the DigestValue. */
  public boolean isHashValid();

  /** The data the URI points to, if kept. */
  public DataObject getReferenceInputData();

  /** The transformed data that were hashed, if kept. */
  public DataObject getHashInputData();

  /** The DataObjectFormat property for this reference, or <code>null</code>. */
  public DataObjectFormat getDataObjectFormat();
}
