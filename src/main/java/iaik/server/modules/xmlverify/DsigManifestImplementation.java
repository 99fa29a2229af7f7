/*
 * Wraps an IXSIL verifier manifest as a DsigManifest. The constructor turns each verifier
 * reference into a ReferenceDataImplementation, numbered from 1 in the order given by
 * getVerifierReferences. The verification result stays null until setManifestVerificationResult
 * stores one of the DsigManifest codes.
 */
package iaik.server.modules.xmlverify;

import iaik.ixsil.core.VerifierManifest;
import iaik.ixsil.core.VerifierReference;

import java.util.List;
import java.util.Vector;

import javax.xml.transform.URIResolver;

/**
 * An XMLDsig manifest with its entries.
 */
class DsigManifestImplementation implements DsigManifest {
  protected ReferenceData reference_;
  protected List referenceDataList_ = new Vector();
  protected Integer manifestVerificationResult_;

  protected DsigManifestImplementation(ReferenceData reference, VerifierManifest ixsilManifest,
    URIResolver uriResolver) {
    reference_ = reference;
    VerifierReference[] references = ixsilManifest.getVerifierReferences();
    for (int i = 0; i < references.length; i++) {
      // The position is i + 1, so in later error messages the third entry reads "reference 3".
      referenceDataList_.add(new ReferenceDataImplementation(references[i], i + 1, uriResolver));
    }
  }

  public ReferenceData getReference() {
    return reference_;
  }

  public List getReferenceDataList() {
    return referenceDataList_;
  }

  public Integer getManifestVerificationResult() {
    return manifestVerificationResult_;
  }

  protected void setManifestVerificationResult(Integer manifestVerificationResult) {
    manifestVerificationResult_ = manifestVerificationResult;
  }

  public String toString() {
    // This needs reference_ to be non-null. An unchecked manifest prints "result null".
    return "manifest " + reference_.getURI() + ": result " + manifestVerificationResult_;
  }
}
