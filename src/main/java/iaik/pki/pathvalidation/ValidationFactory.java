package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.pki.revocation.CertificateStatusChecker;

/**
 * Creates the validators.
 */
public class ValidationFactory {

  /**
   * Returns a new validator configured with the configuration and the status checker.
   */
  public static Validator getValidator(ValidationProfile profile, ValidationConfiguration configuration,
      CertificateStatusChecker statusChecker, TransactionId tid) throws ValidationException {
    ValidatorImpl validator = new ValidatorImpl(profile);
    validator.configure(configuration, tid);
    validator.setCertificateStatusChecker(statusChecker);
    return validator;
  }
}
