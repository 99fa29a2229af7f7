package iaik.server.modules.xmlverify;

import java.util.Date;
import java.util.List;

/**
 * The result of verifying an XML signature.
 */
public interface XMLSignatureVerificationResult {

  public static final Integer CODE_SIGNATURE_VALID = Integer.valueOf(0);
  public static final Integer CODE_REFERENCE_HASH_INVALID = Integer.valueOf(1);
  public static final Integer CODE_SIGNATURE_VALUE_INVALID = Integer.valueOf(2);

  /** The references of SignedInfo (<code>ReferenceData</code>). */
  public List getReferenceDataList();

  public CertificateValidationResult getCertificateValidationResult();

  /** The time the signer certificate was validated at. */
  public Date getSigningTime();

  /** The signed properties (<code>Property</code>). */
  public List getSignedProperties();

  /** The unsigned properties (<code>Property</code>). */
  public List getUnsignedProperties();

  /** The name of the signature algorithm (e.g. "SHA1withRSA"). */
  public String getSignatureAlgorithmName();

  /** One of the CODE_ constants. */
  public Integer getSignatureValueVerificationCode();

  /** The Security-Layer manifest, or <code>null</code>. */
  public SecurityLayerManifest getSecurityLayerManifest();

  /** The XMLDsig manifests referenced from SignedInfo (<code>DsigManifest</code>). */
  public List getDsigManifestList();

  /** Whether the signature needs a Security-Layer manifest (it uses supplements). */
  public boolean isSecurityLayerManifestRequired();

  /** Whether SigningTime, SigningCertificate, SignaturePolicyIdentifier and each DataObjectFormat are present. */
  public boolean areRequiredSecurityLayerPropertiesPresent();
}
