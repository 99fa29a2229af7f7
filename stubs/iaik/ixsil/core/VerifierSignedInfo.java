// Stands in for the maker's IXSIL class iaik.ixsil.core.VerifierSignedInfo.
package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactoryDefaultImpl;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.IXSILException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Element;

/** A parsed ds:SignedInfo: canonicalization method, signature algorithm, references. */
public class VerifierSignedInfo {

  protected Element element_;
  protected SignatureAlgorithm signatureAlgorithm_;
  protected VerifierReference[] references_;

  public VerifierSignedInfo(Element signedInfo, Verifier verifier) throws IXSILException {
    element_ = signedInfo;
    signatureAlgorithm_ = AlgorithmFactoryDefaultImpl.getInstance().createSignatureAlgorithm(
      new URI(DOMUtils.getChild(signedInfo, "SignatureMethod").getAttribute("Algorithm")));
    // its ds:Reference children, parsed as those of a ds:Manifest
    references_ = new VerifierManifest(signedInfo, verifier).getVerifierReferences();
  }

  /** The algorithm the factory made for SignatureMethod. */
  public SignatureAlgorithm getSignatureAlgorithm() {
    return signatureAlgorithm_;
  }

  public VerifierReference[] getVerifierReferences() {
    return references_;
  }

  /** Verifies the signature value over SignedInfo canonicalized as CanonicalizationMethod says. */
  protected boolean verify(byte[] signatureValue) throws Exception {
    Element method = DOMUtils.getChild(element_, "CanonicalizationMethod");
    Element inclusive = DOMUtils.getChild(method, "InclusiveNamespaces");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Canonicalizer c14n = Canonicalizer.getInstance(method.getAttribute("Algorithm"));
    if (inclusive == null) {
      c14n.canonicalizeSubtree(element_, out);
    } else {
      c14n.canonicalizeSubtree(element_, inclusive.getAttribute("PrefixList"), out);
    }
    signatureAlgorithm_.setInput(new ByteArrayInputStream(out.toByteArray()));
    return signatureAlgorithm_.verify(signatureValue);
  }
}
