package iaik.server.modules.xmlverify;

import iaik.pki.PKIProfile;

import java.util.List;

/**
 * Tells how to verify an XML signature.
 */
public interface XMLSignatureVerificationProfile {

  /** Transformation supplements (<code>DataObject</code>s, e.g. stylesheets imported by XSLT transforms). */
  public List getTransformationSupplements();

  /** Whether the Security-Layer manifest is checked. */
  public boolean checkSecurityLayerManifest();

  /** Whether the entries of XMLDsig manifests are checked. */
  public boolean checkXMLDsigManifests();

  /** Whether the reference input data are kept in the result. */
  public boolean includeReferenceInputData();

  /** Whether the hash input data are kept in the result. */
  public boolean includeHashInputData();

  /** The profile for validating the signer certificate. */
  public PKIProfile getCertificateValidationProfile();
}
