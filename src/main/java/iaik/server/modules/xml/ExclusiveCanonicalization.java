package iaik.server.modules.xml;

import java.util.List;

/**
 * The exclusive canonicalization transform.
 */
public interface ExclusiveCanonicalization extends Transformation {

  /** The InclusiveNamespaces prefixes (String), or <code>null</code>. */
  public List getInclusiveNamespacePrefixes();
}
