// Stands in for the maker's IXSIL interface iaik.ixsil.keyinfo.KeyProviderInterface.
package iaik.ixsil.keyinfo;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.exceptions.KeyProviderException;

import java.security.Key;

import org.w3c.dom.Element;

/**
 * Provides the verification key from ds:KeyInfo children of one kind. The key manager makes one
 * instance (no-argument constructor) per kind, from the class the init property "keyProvider.&lt;local name&gt;" names.
 */
public interface KeyProviderInterface {

  /** Takes one KeyInfo child; URIs in it resolve through <code>verifier</code>. */
  void addKeyInfoHint(Element hint, Verifier verifier) throws KeyProviderException;

  Key getVerifierKey() throws KeyProviderException;
}
