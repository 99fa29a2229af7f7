/*
 * Holds the outcome of validating a signer's certificate chain: the chain, a numeric result code,
 * two flags and an authority identifier. All values are fixed by the constructor and handed back
 * unchanged by the getters. toString renders them as multi-line text and turns the result code
 * into a readable label.
 */
package iaik.server.modules.xmlverify;

import iaik.servertools.Constants;

import java.util.List;

/**
 * This class implements the <TT>CertificateValidationResult</TT> interface.
 * 
 * 
 */
class CertificateValidationResultImplementation
    implements CertificateValidationResult
{
	/**
	 * toString calls size() on this list and describes its first element as the signer
	 * certificate, so a null chain makes toString throw.
	 */
	protected List certificateChain_;
	
	/**
	 * toString unboxes this with intValue(), so a null code makes toString throw.
	 */
	protected Integer validationResultCode_;

	protected boolean isQualifiedCertificate_;

	protected boolean isAuthorityCertificate_;

	protected String authorityIdentifier_;

	/**
	 * Initializes this instance with all necessary parameters.
	 * 
	 * 
	 */
	protected CertificateValidationResultImplementation(List certificateChain,
			Integer validationResultCode, boolean isQualifiedCertificate,
			boolean isAuthorityCertificate, String authorityIdentifier)
	{
		// The list reference is stored as given, not copied, so later changes by the caller show
		// up through getCertificateChain and toString.
		certificateChain_ = certificateChain;
		validationResultCode_ = validationResultCode;
		isQualifiedCertificate_ = isQualifiedCertificate;
		isAuthorityCertificate_ = isAuthorityCertificate;
		authorityIdentifier_ = authorityIdentifier;
	}

	public List getCertificateChain()
	{
		return certificateChain_;
	}

	public Integer getValidationResultCode()
	{
		return validationResultCode_;
	}

	public boolean isQualifiedCertificate()
	{
		return isQualifiedCertificate_;
	}

	/**
	 * Backed by the isAuthorityCertificate_ field.
	 */
	public boolean isPublicAuthorityCertificate()
	{
		return isAuthorityCertificate_;
	}

	public String getPublicAuthorityID()
	{
		return authorityIdentifier_;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(256);

		buffer.append(certificateChain_.size());
		buffer.append(" certificates in chain (signer certificate first): ");
		iaik.server.modules.xmlverify.Utility.appendList(buffer, certificateChain_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("certificate validation code: ");
		buffer.append(validationResultCode_);
		buffer.append(" - ");

        String certificateValidationCode;

        // Codes 0 to 5 each have a fixed label, and 0 alone means trusted; any other value, for
        // example 7, falls to the default label.
        switch (validationResultCode_.intValue())
        {
          case 0:
              certificateValidationCode = "trusted";
              break;
          case 1:
              certificateValidationCode = "untrusted - no trusted root";
              break;
          case 2:
              certificateValidationCode = "untrusted - outside validity period";
              break;
          case 3:
              certificateValidationCode = "untrusted - revocation status unknown";
              break;
          case 4:
              certificateValidationCode = "untrusted - revoked";
              break;
          case 5:
              certificateValidationCode = "untrusted - revocation status on-hold";
              break;
          default:
              certificateValidationCode = "unknwon";
              break;
        }

        buffer.append(certificateValidationCode);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("signer certificate is a qualified certificate: ");
		buffer.append(isQualifiedCertificate_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("signer certificate is a public authority certificate: ");
		buffer.append(isAuthorityCertificate_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("signer's public authority identifier: ");
		buffer.append(authorityIdentifier_);

		return buffer.toString();
	}
}
