package iaik.server.modules.xmlverify;

import java.util.List;

/**
 * What a <code>dsig:Reference</code> says.
 */
public interface ReferenceInfo {

  /** The Id attribute, or <code>null</code>. */
  public String getReferenceID();

  /** The URI attribute, or <code>null</code>. */
  public String getURI();

  /** The Type attribute, or <code>null</code>. */
  public String getReferenceType();

  /** The name of the digest algorithm (e.g. "SHA-1"). */
  public String getHashAlgorithmName();

  /** The transforms (<code>Transformation</code>s), empty if there are none. */
  public List getTransformationList();
}
