/*
 * Holds one verification outcome, filled entirely by its constructor, and returns the stored
 * values and lists as passed. toString builds a multi-line report of the signature code and
 * algorithm, signing time and certificate result. It goes on with references, signed properties,
 * the property and manifest flags, the Security-Layer manifest result and the XMLDsig manifests.
 * Each list entry is on its own line.
 */
package iaik.server.modules.xmlverify;

import iaik.servertools.Constants;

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
  /**
   * One of the CODE_ constants of XMLSignatureVerificationResult.
   */
  protected Integer signatureValueVerificationCode_;
  /**
   * Null when the signature carries no Security-Layer manifest.
   */
  protected SecurityLayerManifest securityLayerManifest_;
  protected List dsigManifestList_;
  protected boolean securityLayerManifestRequired_;
  protected boolean requiredSecurityLayerPropertiesPresent_;

  /**
   * referenceDataList, signedProperties and dsigManifestList must be non-null for toString, which
   * iterates them. unsignedProperties is never printed.
   */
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

  public String toString() {
    StringBuffer buffer = new StringBuffer(1024);
    buffer.append("signature value verification code: ").append(signatureValueVerificationCode_);
    buffer.append(" (").append(signatureAlgorithmName_).append(")").append(Constants.LINE_SEPARATOR);
    buffer.append("signing time: ").append(signingTime_).append(Constants.LINE_SEPARATOR);
    // The certificate result prints through its own toString, or as "null".
    buffer.append(certificateValidationResult_).append(Constants.LINE_SEPARATOR);
    buffer.append("references:");
    Utility.appendList(buffer, referenceDataList_);
    buffer.append(Constants.LINE_SEPARATOR).append("signed properties:");
    Utility.appendList(buffer, signedProperties_);
    buffer.append(Constants.LINE_SEPARATOR).append("required security-layer properties present: ");
    buffer.append(requiredSecurityLayerPropertiesPresent_).append(Constants.LINE_SEPARATOR);
    buffer.append("security-layer manifest required: ").append(securityLayerManifestRequired_);
    buffer.append(", result: ");
    // An absent manifest and an unchecked one both print "result: null", so the report does not
    // tell them apart.
    buffer.append((securityLayerManifest_ != null) ? securityLayerManifest_.getManifestVerificationResult() : null);
    buffer.append(Constants.LINE_SEPARATOR).append("XMLDsig manifests:");
    // Each manifest prints through its own toString on a new line.
    Utility.appendList(buffer, dsigManifestList_);
    return buffer.toString();
  }
}
