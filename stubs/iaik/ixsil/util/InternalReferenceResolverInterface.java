// Stands in for the maker's IXSIL resolver of references into the signature document.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.IXSILException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Resolves a same-document URI ("", "#id", "#xpointer(...)") in <code>document</code>; the
 * result holds the roots of the subtrees it selects. <code>context</code> holds the node the URI appears in.
 */
public interface InternalReferenceResolverInterface {

  NodeList resolve(URI uri, Document document, NodeList context) throws IXSILException;
}
