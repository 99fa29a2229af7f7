// Stands in for the maker's IXSIL transform algorithms (iaik.ixsil.algorithms.Transform*).
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.IXSILException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.XMLSignatureByteInput;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.w3c.dom.Element;

/**
 * One ds:Transform. XSLT runs here, its xsl:import/xsl:include resolved by the external resolver;
 * every other transform (enveloped signature, C14N, exclusive C14N, base64, XPath, XPath Filter 2.0) runs in Santuario.
 */
public class Transform extends Algorithm {

  public static final String XSLT = "http://www.w3.org/TR/1999/REC-xslt-19991116";

  protected Element element_;

  public Transform(Element transform) throws URIException {
    element_ = transform;
    uri_ = new URI(transform.getAttribute("Algorithm"));
  }

  /** The ds:Transform element (parameters such as InclusiveNamespaces are its children). */
  public Element getDOMElement() {
    return element_;
  }

  public XMLSignatureInput transform(XMLSignatureInput input, final ExternalReferenceResolverInterface resolver)
    throws AlgorithmException {
    try {
      if (!XSLT.equals(uri_.toString())) {
        return new org.apache.xml.security.transforms.Transform(element_, null).performTransform(input, false);
      }
      TransformerFactory factory = TransformerFactory.newDefaultInstance();
      factory.setURIResolver(new URIResolver() {
        public Source resolve(String href, String base) throws TransformerException {
          try {
            return resolver.resolve(new URI(href));
          } catch (IXSILException ex) {
            throw new TransformerException(ex);
          }
        }
      });
      // the style sheet with the namespaces in scope, as octets
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS).canonicalizeSubtree(
        DOMUtils.getChild(element_, null), out);
      Transformer transformer = factory.newTransformer(new StreamSource(new ByteArrayInputStream(out.toByteArray())));
      out.reset();
      transformer.transform(
        new StreamSource(new ByteArrayInputStream(input.getBytes())), new StreamResult(out));
      return new XMLSignatureByteInput(out.toByteArray());
    } catch (Exception ex) {
      throw new AlgorithmException("Transform.00", new Object[] {uri_}, ex);
    }
  }
}
