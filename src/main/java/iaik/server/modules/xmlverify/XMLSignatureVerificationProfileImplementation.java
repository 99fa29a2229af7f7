/*
 * Holds the verification settings passed to the constructor and returns each unchanged. These are
 * the PKI profile used for certificate validation, the transformation supplements, and four
 * switches. The switches decide whether manifests are checked and whether reference and hash input
 * data go into results.
 */
package iaik.server.modules.xmlverify;

import iaik.pki.PKIProfile;

import java.util.List;

/**
 * An <code>XMLSignatureVerificationProfile</code> holding the given values.
 */
public class XMLSignatureVerificationProfileImplementation implements XMLSignatureVerificationProfile {
  protected PKIProfile pkiProfile_;
  protected List supplements_;
  protected boolean checkSecurityLayerManifest_;
  protected boolean checkXMLDsigManifests_;
  protected boolean includeReferenceInputData_;
  protected boolean includeHashInputData_;

  public XMLSignatureVerificationProfileImplementation(PKIProfile pkiProfile, List supplements,
    boolean checkSecurityLayerManifest, boolean checkXMLDsigManifests, boolean includeReferenceInputData,
    boolean includeHashInputData) {
    pkiProfile_ = pkiProfile;
    // The list is stored by reference, so later changes by the caller show through
    // getTransformationSupplements.
    supplements_ = supplements;
    checkSecurityLayerManifest_ = checkSecurityLayerManifest;
    checkXMLDsigManifests_ = checkXMLDsigManifests;
    includeReferenceInputData_ = includeReferenceInputData;
    includeHashInputData_ = includeHashInputData;
  }

  public List getTransformationSupplements() {
    return supplements_;
  }

  public boolean checkSecurityLayerManifest() {
    return checkSecurityLayerManifest_;
  }

  public boolean checkXMLDsigManifests() {
    return checkXMLDsigManifests_;
  }

  public boolean includeReferenceInputData() {
    return includeReferenceInputData_;
  }

  public boolean includeHashInputData() {
    return includeHashInputData_;
  }

  /**
   * Returns the pkiProfile constructor argument under the name used by the profile interface.
   */
  public PKIProfile getCertificateValidationProfile() {
    return pkiProfile_;
  }
}
