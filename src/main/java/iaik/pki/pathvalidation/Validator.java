package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.revocation.RevocationProfile;

import java.util.Date;
import java.util.List;

/**
 * Validates certificate chains (RFC 3280 section 6).
 */
public interface Validator {

  /**
   * Validates the chain of <code>CertIssuer</code>s (the end-entity certificate first, the trust anchor last)
   * at the given date.
   */
  public ValidationResult validateChain(List chain, Date sigDate, PKIModule pkiModule, RevocationProfile rProfile,
      TransactionId tid) throws PKIException;
}
