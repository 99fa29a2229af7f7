// Stands in for the maker's IXSIL class iaik.ixsil.core.Verifier.
package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.InternalReferenceResolverInterface;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.XPointerReferenceResolver;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Element;

/**
 * Parses a ds:Signature for verification. References are dereferenced when asked, through the
 * resolvers set at that time: the internal one for same-document URIs, the external one for the rest.
 */
public class Verifier {

  protected URI baseURI_;
  protected VerifierSignature signature_;
  protected InternalReferenceResolverInterface internalRefResolver_ = new XPointerReferenceResolver();
  protected ExternalReferenceResolverInterface externalRefResolver_ = new ExternalReferenceResolverInterface() {
    /** Opens the URI, made absolute against the base URI, as a URL. */
    public Source resolve(URI uri) {
      return new StreamSource(java.net.URI.create(baseURI_.toString()).resolve(uri.toString()).toString());
    }
  };

  /**
   * @param signature the ds:Signature element
   * @param baseURI the base of relative external URIs
   * @param unused kept for the callers; the stand-in ignores it
   */
  public Verifier(Element signature, URI baseURI, boolean unused) throws SignatureHandlerException {
    baseURI_ = baseURI;
    signature_ = new VerifierSignature(signature, this);
  }

  public VerifierSignature getSignature() {
    return signature_;
  }

  public ExternalReferenceResolverInterface getExternalRefResolver() {
    return externalRefResolver_;
  }

  public void setExternalRefResolver(ExternalReferenceResolverInterface resolver) {
    externalRefResolver_ = resolver;
  }

  public InternalReferenceResolverInterface getInternalRefResolver() {
    return internalRefResolver_;
  }

  public void setInternalRefResolver(InternalReferenceResolverInterface resolver) {
    internalRefResolver_ = resolver;
  }
}
