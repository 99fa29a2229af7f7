package iaik.server.modules.xmlverify;

import java.util.Date;
import java.util.List;

/**
 * Holds the result of verifying an XML signature.
 */
class XMLSignatureVerificationResultImplementation implements XMLSignatureVerificationResult {
  protected List referenceDataList_;
  protected CertificateValidationResult certificateValidationResult_;
  protected Date signingTime_;
  protected List signedProperties_;
  protected List unsignedProperties_;
  protected String signatureAlgorithmName_;
  protected Integer signatureValueVerificationCode_;
  protected SecurityLayerManifest securityLayerManifest_;
  protected List dsigManifestList_;
  protected boolean securityLayerManifestRequired_;
  protected boolean requiredSecurityLayerPropertiesPresent_;

  protected XMLSignatureVerificationResultImplementation(List referenceDataList,
    CertificateValidationResult certificateValidationResult, Date signingTime, List signedProperties,
    List unsignedProperties, String signatureAlgorithmName, Integer signatureValueVerificationCode,
    SecurityLayerManifest securityLayerManifest, List dsigManifestList, boolean securityLayerManifestRequired,
    boolean requiredSecurityLayerPropertiesPresent) {
    referenceDataList_ = referenceDataList;
    certificateValidationResult_ = certificateValidationResult;
    signingTime_ = signingTime;
    signedProperties_ = signedProperties;
    unsignedProperties_ = unsignedProperties;
    signatureAlgorithmName_ = signatureAlgorithmName;
    signatureValueVerificationCode_ = signatureValueVerificationCode;
    securityLayerManifest_ = securityLayerManifest;
    dsigManifestList_ = dsigManifestList;
    securityLayerManifestRequired_ = securityLayerManifestRequired;
    requiredSecurityLayerPropertiesPresent_ = requiredSecurityLayerPropertiesPresent;
  }

  public List getReferenceDataList() {
    return referenceDataList_;
  }

  public CertificateValidationResult getCertificateValidationResult() {
    return certificateValidationResult_;
  }

  public Date getSigningTime() {
    return signingTime_;
  }

  public List getSignedProperties() {
    return signedProperties_;
  }

  public List getUnsignedProperties() {
    return unsignedProperties_;
  }

  public String getSignatureAlgorithmName() {
    return signatureAlgorithmName_;
  }

  public Integer getSignatureValueVerificationCode() {
    return signatureValueVerificationCode_;
  }

  public SecurityLayerManifest getSecurityLayerManifest() {
    return securityLayerManifest_;
  }

  public List getDsigManifestList() {
    return dsigManifestList_;
  }

  public boolean isSecurityLayerManifestRequired() {
    return securityLayerManifestRequired_;
  }

  public boolean areRequiredSecurityLayerPropertiesPresent() {
    return requiredSecurityLayerPropertiesPresent_;
  }
}
