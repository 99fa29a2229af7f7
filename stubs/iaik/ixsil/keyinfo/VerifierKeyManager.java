// Stands in for the maker's IXSIL class iaik.ixsil.keyinfo.VerifierKeyManager.
package iaik.ixsil.keyinfo;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.DOMUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/** The key providers of a ds:KeyInfo, one per kind of child the init properties name a provider for. */
public class VerifierKeyManager {

  protected KeyProviderInterface[] keyProviders_;

  public VerifierKeyManager(Element keyInfo, Verifier verifier) throws KeyProviderException {
    Map providers = new LinkedHashMap();
    List hints = DOMUtils.getChildren(keyInfo, null);
    for (int i = 0; i < hints.size(); i++) {
      Element hint = (Element) hints.get(i);
      String name = "keyProvider." + hint.getLocalName();
      if (IXSILInit.getInitProperty(name) == null) {
        continue;
      }
      KeyProviderInterface provider = (KeyProviderInterface) providers.get(name);
      if (provider == null) {
        try {
          provider = (KeyProviderInterface) IXSILInit.createInstance(name);
        } catch (Exception ex) {
          throw new KeyProviderException("KeyProvider.01", new Object[] {name}, ex);
        }
        providers.put(name, provider);
      }
      provider.addKeyInfoHint(hint, verifier);
    }
    keyProviders_ = (KeyProviderInterface[]) providers.values().toArray(new KeyProviderInterface[0]);
  }

  public KeyProviderInterface[] getKeyProviders() {
    return keyProviders_;
  }
}
