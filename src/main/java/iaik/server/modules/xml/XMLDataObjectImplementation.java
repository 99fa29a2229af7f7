package iaik.server.modules.xml;

import org.w3c.dom.NodeList;

/**
 * A data object given as DOM nodes; the nodes stay in their document (e.g. the
 * signature's own document), so references into that document still resolve.
 */
public class XMLDataObjectImplementation extends DataObjectImplementation {
  protected NodeList nodes_;

  public XMLDataObjectImplementation(String objectXMLURI, String referenceID, String typeURI, String mimeType,
    NodeList nodes) {
    super(objectXMLURI, referenceID, typeURI, mimeType);
    nodes_ = nodes;
  }

  /** The DOM nodes of this data object. */
  public NodeList getNodeList() {
    return nodes_;
  }
}
