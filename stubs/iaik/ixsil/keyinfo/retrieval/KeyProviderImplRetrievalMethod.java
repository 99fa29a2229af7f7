// Stands in for the maker's IXSIL class iaik.ixsil.keyinfo.retrieval.KeyProviderImplRetrievalMethod.
package iaik.ixsil.keyinfo.retrieval;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.keyinfo.KeyProviderInterface;

import java.util.Vector;

import org.w3c.dom.Element;

/** Key provider for ds:RetrievalMethod hints; subclasses read the key from them. */
public abstract class KeyProviderImplRetrievalMethod implements KeyProviderInterface {

  /** The RetrievalMethod objects of the hints. */
  protected Vector retrievalMethods_ = new Vector();

  public void addKeyInfoHint(Element hint, Verifier verifier) throws KeyProviderException {
    try {
      retrievalMethods_.add(new RetrievalMethod(hint, verifier));
    } catch (ReferenceException ex) {
      throw new KeyProviderException("KeyProvider.02", new Object[] {"RetrievalMethod"}, ex);
    }
  }
}
