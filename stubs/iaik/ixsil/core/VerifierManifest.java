// Stands in for the maker's IXSIL class iaik.ixsil.core.VerifierManifest.
package iaik.ixsil.core;

import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.util.DOMUtils;

import java.util.List;

import org.w3c.dom.Element;

/** A parsed ds:Manifest; its references resolve through the verifier's resolvers. */
public class VerifierManifest {

  protected VerifierReference[] references_;

  public VerifierManifest(Element manifest, Verifier verifier) throws ReferenceException {
    List references = DOMUtils.getChildren(manifest, "Reference");
    references_ = new VerifierReference[references.size()];
    for (int i = 0; i < references_.length; i++) {
      references_[i] = new VerifierReference((Element) references.get(i), verifier);
    }
  }

  public VerifierReference[] getVerifierReferences() {
    return references_;
  }
}
