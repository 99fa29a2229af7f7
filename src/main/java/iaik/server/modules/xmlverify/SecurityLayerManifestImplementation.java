/*
 * Builds the Security-Layer manifest exactly like an XMLDsig manifest. The only difference is that
 * it also has the SecurityLayerManifest type, so results can hold it separately.
 */
package iaik.server.modules.xmlverify;

import iaik.ixsil.core.VerifierManifest;

import javax.xml.transform.URIResolver;

/**
 * The Security-Layer manifest with its entries.
 */
class SecurityLayerManifestImplementation extends DsigManifestImplementation implements SecurityLayerManifest {

  protected SecurityLayerManifestImplementation(ReferenceData reference, VerifierManifest ixsilManifest,
    URIResolver uriResolver) {
    super(reference, ixsilManifest, uriResolver);
  }
}
