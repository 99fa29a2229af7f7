/*
 * Unchecked exception with the same reason, cause and detail arguments, for verification errors
 * that callers need not declare.
 */
package iaik.server.modules.xmlverify;

/**
 * Unexpected error verifying an XML signature.
 */
public class XMLSignatureVerificationRuntimeException extends iaik.IAIKRuntimeException {

  public XMLSignatureVerificationRuntimeException(String reason, Throwable wrapped, String nonStandardDetails) {
    super(reason, wrapped, nonStandardDetails);
  }
}
