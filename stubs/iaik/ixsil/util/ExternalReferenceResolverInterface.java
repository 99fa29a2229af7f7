// Stands in for the maker's IXSIL resolver of references outside the signature document.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.IXSILException;

import javax.xml.transform.Source;

/**
 * Resolves a URI that does not point into the signature document (references, RetrievalMethods,
 * xsl:import/xsl:include of XSLT transforms; the URI as written, maybe null when a Reference has none).
 * A <code>StreamSource</code> result is taken as octets, a <code>DOMSource</code> as the node-set of its node.
 */
public interface ExternalReferenceResolverInterface {

  Source resolve(URI uri) throws IXSILException;
}
