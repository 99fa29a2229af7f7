// Stands in for the maker's IXSIL class iaik.ixsil.core.VerifierReference.
package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactoryDefaultImpl;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.security.signature.NodeFilter;
import org.apache.xml.security.signature.XMLSignatureByteInput;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.signature.XMLSignatureNodeInput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A ds:Reference (or any element with URI and ds:Transforms, such as ds:RetrievalMethod):
 * dereferences its URI, runs its transforms and hashes the result. Resolved data and results are kept.
 */
public class VerifierReference {

  protected Element element_;
  protected Verifier verifier_;
  protected String uri_;
  protected String type_;
  protected Transform[] transforms_;
  protected DigestAlgorithm digestAlgorithm_;
  protected byte[] digestValue_;
  protected Object data_;
  protected XMLSignatureInput transformed_;
  protected byte[] hashInput_;
  protected byte[] digest_;

  public VerifierReference(Element reference, Verifier verifier) throws ReferenceException {
    element_ = reference;
    verifier_ = verifier;
    uri_ = reference.hasAttribute("URI") ? reference.getAttribute("URI") : null;
    type_ = reference.hasAttribute("Type") ? reference.getAttribute("Type") : null;
    try {
      Element transforms = DOMUtils.getChild(reference, "Transforms");
      List list = transforms == null ? Collections.EMPTY_LIST : DOMUtils.getChildren(transforms, "Transform");
      transforms_ = new Transform[list.size()];
      for (int i = 0; i < transforms_.length; i++) {
        transforms_[i] = new Transform((Element) list.get(i));
      }
      Element method = DOMUtils.getChild(reference, "DigestMethod");
      if (method != null) {
        digestAlgorithm_ = AlgorithmFactoryDefaultImpl.getInstance().createDigestAlgorithm(
          new URI(method.getAttribute("Algorithm")));
        digestValue_ = Base64.getMimeDecoder().decode(
          DOMUtils.getCharacterData(DOMUtils.getChild(reference, "DigestValue")));
      }
    } catch (Exception ex) {
      throw new ReferenceException("Reference.00", ex);
    }
  }

  public Element getDOMElement() {
    return element_;
  }

  /** The URI attribute as written, or null. */
  public String getURI() {
    return uri_;
  }

  /** The Type attribute, or null. */
  public String getType() {
    return type_;
  }

  public Transform[] getTransforms() {
    return transforms_;
  }

  /** The algorithm the factory made for DigestMethod. */
  public DigestAlgorithm getDigestAlgorithm() {
    return digestAlgorithm_;
  }

  /** The decoded DigestValue. */
  public byte[] getDigestValue() {
    return digestValue_;
  }

  /**
   * The dereferenced data before the transforms (a new object each call): a node-set of the signature
   * document (comments left out for "" and "#id"), or octets/nodes from the external resolver.
   */
  public XMLSignatureInput getReferenceInput() throws ReferenceException {
    boolean internal = uri_ != null && (uri_.length() == 0 || uri_.startsWith("#"));
    try {
      if (data_ == null && internal) {
        data_ = verifier_.getInternalRefResolver().resolve(new URI(uri_), element_.getOwnerDocument(),
          DOMUtils.toNodeList(Collections.singletonList(element_))).item(0);
      } else if (data_ == null) {
        Source source = verifier_.getExternalRefResolver().resolve(uri_ == null ? null : new URI(uri_));
        if (source instanceof DOMSource) {
          data_ = ((DOMSource) source).getNode();
        } else {
          InputStream in = ((StreamSource) source).getInputStream();
          in = in != null ? in : new URL(source.getSystemId()).openStream();
          data_ = in.readAllBytes();
          in.close();
        }
      }
    } catch (Exception ex) {
      throw new ReferenceException("Reference.03", new Object[] {uri_}, ex);
    }
    if (data_ instanceof byte[]) {
      return new XMLSignatureByteInput((byte[]) data_);
    }
    XMLSignatureInput input = new XMLSignatureNodeInput((Node) data_);
    input.setExcludeComments(internal && uri_.indexOf("#xpointer(") < 0);
    return input;
  }

  /** The data after the transforms (they run once; read the result, don't transform it further). */
  public XMLSignatureInput getTransformedInput() throws ReferenceException {
    if (transformed_ == null) {
      XMLSignatureInput input = getReferenceInput();
      for (int i = 0; i < transforms_.length; i++) {
        try {
          input = transforms_[i].transform(input, verifier_.getExternalRefResolver());
        } catch (Exception ex) {
          throw new ReferenceException("Reference.04", new Object[] {uri_}, ex);
        }
      }
      transformed_ = input;
    }
    return transformed_;
  }

  /** The octets hashed: the transformed data, canonicalized (C14N) if it is a node-set. */
  public byte[] getHashInput() throws ReferenceException {
    if (hashInput_ == null) {
      try {
        hashInput_ = getTransformedInput().getBytes();
      } catch (ReferenceException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new ReferenceException("Reference.05", new Object[] {uri_}, ex);
      }
    }
    return hashInput_;
  }

  /** The digest of the hash input, calculated with the digest algorithm. */
  public byte[] calculateDigest() throws ReferenceException {
    if (digest_ == null) {
      try {
        digestAlgorithm_.setInput(new ByteArrayInputStream(getHashInput()));
        digest_ = digestAlgorithm_.digest().readAllBytes();
      } catch (ReferenceException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new ReferenceException("Reference.06", new Object[] {uri_}, ex);
      }
    }
    return digest_;
  }

  /** Tells whether the calculated digest equals DigestValue. */
  public boolean verify() throws ReferenceException {
    return Arrays.equals(calculateDigest(), digestValue_);
  }

  /** The element the transformed data is or holds (parsed if it is octets). */
  public Element getTransformedElement() throws ReferenceException {
    try {
      XMLSignatureInput input = getTransformedInput();
      Node node = input.getNodeFilters().isEmpty() ? input.getSubNode() : null;
      if (input.hasUnprocessedInput()) {
        node = DOMUtils.parse(input.getBytes());
      }
      for (Iterator i = node == null ? input.getNodeSet().iterator() : null; node == null && i.hasNext(); ) {
        Node n = (Node) i.next();
        boolean included = n instanceof Element;
        for (Iterator f = input.getNodeFilters().iterator(); included && f.hasNext(); ) {
          included = ((NodeFilter) f.next()).isNodeInclude(n) == 1;
        }
        node = included ? n : null;
      }
      return node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
    } catch (ReferenceException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ReferenceException("Reference.07", new Object[] {uri_}, ex);
    }
  }

  /** The ds:Manifest this reference points to. */
  public VerifierManifest dereferenceManifest() throws ReferenceException {
    return new VerifierManifest(getTransformedElement(), verifier_);
  }
}
