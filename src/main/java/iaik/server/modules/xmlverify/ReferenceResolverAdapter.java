/*
 * Serves IXSIL as both its external and internal reference resolver. External URIs go first to the
 * given URIResolver and fall back to IXSIL's external resolver only when that returns null.
 * Same-document URIs go straight to the internal resolver. A TransformerException from the
 * URIResolver ends resolution with an IXSILException instead of falling back.
 */
package iaik.server.modules.xmlverify;

import iaik.ixsil.exceptions.IXSILException;
import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.InternalReferenceResolverInterface;
import iaik.ixsil.util.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Lets IXSIL resolve external URIs through a <code>URIResolver</code> (falling back to IXSIL's own
 * external resolver where it finds nothing) and same-document URIs through IXSIL's internal resolver.
 */
class ReferenceResolverAdapter implements ExternalReferenceResolverInterface, InternalReferenceResolverInterface {
  protected URIResolver uriResolver_;
  protected ExternalReferenceResolverInterface externalResolver_;
  protected InternalReferenceResolverInterface internalResolver_;

  protected ReferenceResolverAdapter(URIResolver uriResolver, ExternalReferenceResolverInterface externalResolver,
    InternalReferenceResolverInterface internalResolver) {
    uriResolver_ = uriResolver;
    externalResolver_ = externalResolver;
    internalResolver_ = internalResolver;
  }

  public Source resolve(URI uri) throws IXSILException {
    Source source = null;
    // A null URI skips the URIResolver and is passed unchanged to the fallback resolver.
    if (uri != null) {
      try {
        // The base argument is null, so the URIResolver gets the URI exactly as written in the
        // reference.
        source = uriResolver_.resolve(uri.toString(), null);
      } catch (TransformerException ex) {
        // Wraps the failure under message key "Reference.03", with the URI as its parameter.
        throw new IXSILException("Reference.03", new Object[] {uri}, ex);
      }
    }
    return (source != null) ? source : externalResolver_.resolve(uri);
  }

  public NodeList resolve(URI uri, Document document, NodeList context) throws IXSILException {
    return internalResolver_.resolve(uri, document, context);
  }
}
