/*
 * Validates an X.509 certificate path given as a list of CertInfo entries, with the certificate
 * being validated at index 0 and the trust anchor at the last index, by walking it from the anchor
 * down to index 0. configure must run once before validateChain, and init resets the per-run
 * counters at the start of each run. Each certificate below the anchor gets a validity period
 * check, key identifier, signature and name chaining checks, an optional revocation check, and
 * then extension handling: named extensions are dispatched to ExtensionHandler in a fixed order
 * and any OIDs left over are dispatched generically. The class also implements ValidationStatus
 * and passes itself to ExtensionHandler, so handlers read and change the policy tree, path length,
 * policy counters and name constraints held in its fields. Every outcome is a
 * ValidationResultImpl, VALID or INVALID, and an INVALID result carries a failure reason and, for
 * multi-certificate chains, the index of the failing certificate.
 */
package iaik.pki.pathvalidation;

import iaik.asn1.ObjectID;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.revocation.RevocationProfile;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationTrustProfile;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoStoreException;
import iaik.pki.store.certinfo.CertIssuer;
import iaik.servertools.Constants;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/** This is the default validator.
 *
 */
class ValidatorImpl implements Validator, ValidationStatus {

  /**
   * Shared by all instances and by the static checkSignature.
   */
  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Set exactly once by configure; validateChain refuses to run while it is null, and it supplies
   * the chaining mode and the trust anchor's starting key.
   */
  protected ValidationConfiguration configuration_;

  /**
   * Never null after construction; its flags switch policy, name constraint and revocation
   * processing, and its initial values seed the policy counters in init.
   */
  protected ValidationProfile profile_;

  /**
   * Valid policy tree of the run in progress; null when policy processing is off or a handler
   * cleared it, and on success it is frozen and returned in the result.
   */
  protected PolicyNodeImpl policyTree_;

  /**
   * Number of certificates processed below the anchor: init sets it to 0 and the loop raises it
   * before each certificate, so the certificate signed by the anchor sees 1.
   */
  protected int certificateIndex_;

  /**
   * Policy counters: init sets each to 0 when the matching initial flag of the profile is set and
   * to n + 1 otherwise, and the loop lowers them with dec for each non-self-issued intermediate
   * certificate.
   */
  protected int inhibitAnyPolicy_;

  protected int inhibitPolicyMapping_;

  /**
   * Tested in wrap-up: when it has reached 0 and no policy tree is left, the path fails with
   * EXTENSIONS.
   */
  protected int requireExplicitPolicy_;

  /**
   * Remaining number of non-self-issued intermediates allowed; init sets it to n, the loop checks
   * and lowers it, and handlers may change it through setMaxPathLength.
   */
  protected int maxPathLength_;

  /**
   * Chaining mode picked for the trust anchor; it is fixed for the whole run and reported in the
   * VALID result.
   */
  protected String chainingMode_;

  /**
   * Kept so isLastCertificate can compare the processed count with the chain size.
   */
  protected List chain_;

  /**
   * Used only when the profile enables revocation checking; it has to be set through
   * setCertificateStatusChecker before such a run.
   */
  protected CertificateStatusChecker statusChecker_;

  /**
   * Exposed to extension handlers through getNameConstraints; the list is created once per
   * instance and init does not reset it.
   */
  protected List nameConstraints_ = new ArrayList();

  /**
   *
   * @param profile
   *            The <code>ValidationProfile</code> which contains the
   *            parameters for validation initialization (profiling)
   */
  public ValidatorImpl(ValidationProfile profile) {
    super();

    // The initial policy set is read without a null check during the wrap-up intersection, so a
    // null set is rejected here together with a null profile.
    if (profile == null) {
      throw new NullPointerException("null profile not allowed");
    }

    if (profile.getInitialPolicySet() == null) {
      throw new NullPointerException("Initial policy set mustn't be null");
    }

    profile_ = profile;
  }

  /**
   * This method is called by the factory to setup the Validator. It must be
   * called only once before any validation process start.
   *
   * @param configuration
   *            The ValidationConfiguration contains TrustPoints and other
   *            sources to start and complete validation.
   * @exception ValidationException
   *                It is thrown if more then one call to this method is
   *                performed.
   */
  protected synchronized void configure(ValidationConfiguration configuration, TransactionId tid)
      throws ValidationException {
    if (configuration == null) {
      throw new NullPointerException("Valdiation configuration mustn't be null");
    }

    // A second call fails, so the configuration cannot be swapped between validations; because the
    // method is synchronized, two concurrent first calls cannot both store a configuration.
    if (configuration_ != null) {
      log_.error(tid, "ValidationFactory configure called twice", null);
      throw new ValidationException("The configure method mustn't be called twice", null,
          "iaik.pki.pathvalidation.ValidationFactory:1");
    }
    log_.debug(tid, "Validator configured successfully", null);
    configuration_ = configuration;
  }


  public void setCertificateStatusChecker(CertificateStatusChecker statusChecker) {
    // A null checker is refused here rather than at the first revocation check.
    if (statusChecker == null) {
      throw new NullPointerException("Staus checker must not be set to null");
    }
    statusChecker_ = statusChecker;
  }

  /**
   * Initialize varaibles, checks that the is at least one element in the chain.
   *
   * @param certChain
   * @throws ValidationException
   */
  protected void init(List certChain, TransactionId tid) throws ValidationException {
    // Null is reported as a NullPointerException, while an empty list is reported as a
    // ValidationException below.
    if (certChain == null) {
      throw new NullPointerException("Can't validate null certpath");
    }

    if (certChain.size() == 0) {
      log_.error(tid, "Certificate chain must at least contain one cert", null);
      throw new ValidationException("Can't validate empty chain", null, getClass().getName() + ":10");
    }

    chain_ = certChain;

    // For a single certificate the counters, tree and path length keep whatever an earlier run
    // left; validateChain handles that case without reading them.
    if (certChain.size() > 1) {
      certificateIndex_ = 0;

      // n is the index of the trust anchor and also the number of certificates below it; a chain
      // of 4 gives n = 3.
      int n = certChain.size() - 1;

      if (profile_.getPolicyProcessing()) {
        // A new tree per run, so nodes from an earlier chain are not carried over.
        policyTree_ = new PolicyNodeImpl();
        // A set initial flag starts the counter at 0, meaning already in force; otherwise, with n
        // = 3 the start value 4 is lowered at most three times (two intermediates plus, for
        // requireExplicitPolicy, wrap-up), so it never reaches 0 unless a handler sets it lower.
        inhibitAnyPolicy_ = (profile_.getInitialAnyPolicyInhibit()) ? 0 : n + 1;
        inhibitPolicyMapping_ = (profile_.getInitialPolicyMappingInhibit()) ? 0 : n + 1;

        requireExplicitPolicy_ = (profile_.getInitialExplicitPolicy()) ? 0 : n + 1;

        if (log_.isDebugEnabled()) {
          StringBuffer sb = new StringBuffer("inhibitAnyPolicy = ");
          sb.append(inhibitAnyPolicy_);
          sb.append(Constants.LINE_SEPARATOR);
          sb.append("inhibitPolicyMapping = ");
          sb.append(inhibitPolicyMapping_);
          sb.append(Constants.LINE_SEPARATOR);
          sb.append("requireExplicitPolicy = ");
          sb.append(requireExplicitPolicy_);
          log_.debug(tid, sb.toString(), null);
        }
      } else {
        policyTree_ = null;
      }

      // With n = 3 the path length starts at 3 and is only tested for intermediate certificates.
      maxPathLength_ = n;
    }
  }

  /**
   * Return <i>k</i> - 1 if k > 0, k otherwise.
   *
   * @param k
   * @return the decremented <i>k</i>
   */
  protected static int dec(int k) {
    // Lowers by one but stops at 0: dec(3) = 2, dec(0) = 0, and a negative value comes back
    // unchanged.
    return (k > 0) ? k - 1 : k;
  }

  /**
   * Called after a revocation failure to tell a revoked certificate from a broken chain below it:
   * the entry at index acts as the first issuer, and workingKey must be its key. Each lower
   * certificate down to index 0 is verified with checkSignature, carrying the key forward through
   * KeyHandler.getKey. The method returns false at the first failure and true otherwise, also when
   * index is 0 and nothing lies below. The entries from index down to 1 must be CertIssuer
   * instances because of the casts.
   */
  protected boolean wasIndeedAChain(List chain, int index, PublicKey workingKey, TransactionId tid)
      throws CertInfoStoreException {
    // Re-verifies the signatures from the certificate at the given index
    // down to the first element of the chain.

    ListIterator t = chain.listIterator(index + 1);

    // listIterator(index + 1) puts the cursor after the entry at index, so this previous() returns
    // that entry; with index 2 the loop then visits entries 1 and 0.
    CertIssuer issuerCertInfo = (CertIssuer) t.previous();

    while (t.hasPrevious()) {
      CertInfo certInfo = (CertInfo) t.previous();

      if (!checkSignature(certInfo, issuerCertInfo, workingKey, tid)) {
        return false;
      }

      // the key of the successfully verified certificate becomes the
      // working key for its subject certificate
      PublicKey issuerKey = workingKey;
      workingKey = certInfo.getCertificate(tid).getPublicKey();

      workingKey = KeyHandler.getKey(workingKey, issuerKey, tid);

      // The issuer only advances while a lower certificate remains; after index 0 the loop ends
      // anyway.
      if (t.hasPrevious()) {
        issuerCertInfo = (CertIssuer) certInfo;
      }

    }

    return true;
  }

  /**
   * Builds the X509Certificate list attached to every result, in the same order as the CertInfo
   * chain; a null input yields an empty list.
   */
  protected List toCertChain(List certInfoChain, TransactionId tid) {
    if (certInfoChain == null) {
      return new ArrayList();
    }

    List l = new ArrayList();
    ListIterator iter = certInfoChain.listIterator();

    while (iter.hasNext()) {
      CertInfo certInfo = (CertInfo) iter.next();

      // A certificate that cannot be read is logged and skipped, so the returned list can be
      // shorter than the input and its positions no longer match chain indices.
      try {
        l.add(certInfo.getCertificate(tid));
      } catch (CertInfoStoreException e) {
        log_.error(tid, "Cannot get certificate out of certinfo", e);
      }

    }

    return l;
  }

  /**
   * Perform the validation of the passed certificate chain. To perform this the
   * Validator was configured: a validation mode was set, basing on the
   * ValidationProfile and others ValidationConfiguration.
   *
   * @param chain
   *            The <code>List</code> of <code>CertInfo</code> forming the
   *            chain which must be validated
   * @param sigDate
   *            The date at which is assumed the signature was produced
   * @param pkiModule
   *            The PKI module used to obtain trustproviders and revocation
   *            profiles
   * @param rProfile
   *            The revocationprofile to use for obtaining additional revocation
   *            sources via issuing distribution point extension
   *
   * @return The object representing the <code>ValidationResult</code> which
   *         resulted from the validation process.
   * @throws PKIException
   *             It can be thrown if an error occur in the chain validation. In
   *             particular, if the method configure() wasn't performed
   *             correctly, this method will throw an exception.
   */
  public ValidationResult validateChain(List chain, Date sigDate, PKIModule pkiModule,
      RevocationProfile rProfile, TransactionId tid) throws PKIException {
    ValidationResultImpl result;

    // The configuration supplies the chaining mode and the anchor key, so nothing can be validated
    // before configure has run.
    if (configuration_ == null) {
      log_.error(tid, "Validator not yet configured", null);
      throw new ValidationException("Validator not yet configured", null, getClass().getName() + ":20");
    }

    // init also rejects null and empty chains and resets the per-run state before any certificate
    // is read.
    init(chain, tid);

    // sigDate is the check date for every certificate in modes other than chain, and for the
    // certificate at index 0 in chain mode.
    if (sigDate == null) {
      throw new ValidationException("Profile returned null as validation date", null, getClass().getName() + ":21");
    }

    log_.debug(tid, new StringBuffer().append("Signature date: ").append(sigDate).toString(), null);

    X509Certificate cert;

    // A lone certificate is treated as the trust anchor: only its validity at sigDate is checked,
    // with no signature, revocation or extension processing.
    if (chain.size() == 1) {
      CertInfo certInfo = (CertInfo) chain.get(0);
      cert = certInfo.getCertificate(tid);
      log_.info(tid, new StringBuffer().append("Only one element (").append(certInfo.getCertId(tid)).append(
          ") in the chain.").toString(), null);

      if (profile_.getRevocationChecking()) {
        log_.info(tid, "Don't perform revocation checking for trust anchor", null);
      }

      int validity = checkValidity(cert, sigDate, tid);

      // checkValidity returns 0 for valid, -1 for expired and 1 for not yet valid; both VALID and
      // INVALID results here carry the certificate's public key.
      if (validity == 0) {
        result = new ValidationResultImpl("VALID", certInfo.getCertificate(tid).getPublicKey(), null,
            null, toCertChain(chain, tid));
      } else {
        log_.info(tid, new StringBuffer().append("certificate not valid at ").append(sigDate).toString(), null);
        result = new ValidationResultImpl("INVALID", certInfo.getCertificate(tid).getPublicKey(), null,
            null, toCertChain(chain, tid));

        if (validity == -1) {
          result.setFailedReason("CERTIFICATE EXPIRED");
        } else {
          result.setFailedReason("CERTIFICATE NOT YET VALID");
        }

      }

      return result;
    } else {
      //
      // PreInitializing phase: need to initialize trust anchor
      // as first CertIssuer. <code>issuerCertInfo</code>
      //
      PublicKey workingKey;

      // n is the anchor's index; the loop below walks from it down to index 0.
      int n = chain.size() - 1;

      log_.debug(tid, new StringBuffer().append("chain.size(): ").append(chain.size()).toString(), null);

      // Construct the first entry
      ListIterator t = chain.listIterator(n + 1);
      // listIterator(n + 1) starts after the last entry, so this previous() yields the trust
      // anchor and leaves the cursor ready to step to index n - 1.
      CertInfo issuerCertInfo = (CertInfo) t.previous();

      if (log_.isDebugEnabled()) {
        log_.debug(tid, new StringBuffer().append("trust anchor ").append(issuerCertInfo.getCertificate(tid)).toString(),
            null);
      }

      cert = issuerCertInfo.getCertificate(tid);

      // The mode is looked up per trust anchor and must be one of ChainingModes.ALL, otherwise the
      // run ends with an exception.
      String chainingMode = configuration_.getChainingMode(cert);

      if (!ChainingModes.ALL.contains(chainingMode)) {
        throw new ValidationException(new StringBuffer().append("Invalid chaining mode: ").append(chainingMode).
          toString(), null, getClass().getName() + ":22");
      }

      // Once a chaining mode is set, it cannot be changed and is valid for the
      // whole
      // validation phase.
      chainingMode_ = chainingMode;
      log_.debug(tid, new StringBuffer().append("Using chaining mode: ").append(chainingMode).toString(), null);

      // In chain mode the anchor is checked at the notBefore date of the certificate it issued
      // instead of at sigDate, and in other modes its validity period is not checked here;
      // hasPrevious holds because the chain has at least two entries.
      if (chainingMode.equals("chain") && t.hasPrevious()) {
        // Try to get issuing date of the next certinfo
        X509Certificate nextCert = ((CertInfo) t.previous()).getCertificate(tid);
        Date d = getIssuingDate(nextCert, tid);

        // A failure here reports index n and no key, e.g. when the anchor had expired before its
        // subject certificate was issued.
        int validityCode = checkValidity(cert, d, tid);

        if (validityCode != 0) {
          log_.info(tid, new StringBuffer().append("TrustAnchor not valid at ").append(d).toString(), null);
          result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain,
              tid));
          result.setIndex(n);

          if (validityCode == -1) {
            result.setFailedReason("CERTIFICATE EXPIRED");
          } else {
            result.setFailedReason("CERTIFICATE NOT YET VALID");
          }

          return result;
        }

        // undo the previous() used to look at the next certificate
        t.next();
      }

      // From here on workingKey holds the key that must verify the next certificate down, starting
      // with the anchor key obtained through KeyHandler from the configuration.
      workingKey = KeyHandler.getInitKey(cert, configuration_, tid);

      Date date = null;
      
      // Sources reported by each status check accumulate here and are attached to every later
      // result, valid or invalid.
      List revocationSources = new ArrayList();
      // chainIndex is lowered at the top of each pass, so inside the loop it is the index of the
      // current certificate, the value failure results report.
      int chainIndex = n;

      // Declared outside the loop because wrap-up reads the values left by the certificate at
      // index 0: its self-issued flag and the extension OIDs still in its set.
      boolean selfIssued;
      Set extensions;
      String next;

      // Each pass handles one certificate, from index n - 1 down to 0; the loop ends through a
      // return on failure or through the break after index 0 has passed its validity, signature,
      // revocation, subject alt name and policy checks.
      while (true) {
        if (!t.hasPrevious()) {
          throw new ValidationException("Validation error, maybe got chain with 0 elements", null,
              getClass().getName() + ":100");
        }

        CertInfo certInfo = (CertInfo) t.previous();
        // Raised before any extension handler runs, so isLastCertificate is true while index 0 is
        // processed: with 3 certificates the count is 2 there, which equals size - 1.
        certificateIndex_++;
        --chainIndex;

        cert = certInfo.getCertificate(tid);

        if (log_.isDebugEnabled()) {
          log_.debug(tid, new StringBuffer().append("current certificate: ").append(cert).toString(), null);
        }

        //
        // basic checks
        //
        // check the validity period of this certificate at the
        // validation date
        selfIssued = certInfo.isSelfIssued();
        log_.debug(tid, new StringBuffer().append("selfIssued: ").append(selfIssued).toString(), null);

        // In chain mode a certificate must have been valid when it issued the one below it, so the
        // date is the notBefore of the next lower certificate, and index 0 uses sigDate; for [EE,
        // CA, TA], CA is checked at EE's notBefore and EE at sigDate. The t.next() restores the
        // cursor after the look-ahead.
        if (chainingMode.equals("chain")) {
          if (t.hasPrevious()) {
            X509Certificate nextCert = ((CertInfo) t.previous()).getCertificate(tid);
            date = getIssuingDate(nextCert, tid);
            t.next();
          } else {
            date = sigDate;
          }

        } else {
          date = sigDate;
        }

        int validityCode = checkValidity(cert, date, tid);

        // Validity failures put the current certificate's public key into the result, unlike the
        // failures further down.
        if (validityCode != 0) {
          result = new ValidationResultImpl("INVALID", certInfo.getCertificate(tid).getPublicKey(), null,
              null, toCertChain(chain, tid));

          if (validityCode == 1) {
            log_.warn(tid, "Certificate not yet valid", null);
            result.setFailedReason("CERTIFICATE NOT YET VALID");
          }

          if (validityCode == -1) {
            log_.warn(tid, "Certificate expired", null);
            result.setFailedReason("CERTIFICATE EXPIRED");
          }

          result.setIndex(chainIndex);
          result.addRevocationSources(revocationSources);

          return result;
        }

        if (log_.isDebugEnabled()) {
          log_.debug(tid, new StringBuffer().append("verifying the signature with the issuer: ").append(
              issuerCertInfo.getCertificate(tid)).toString(), null);
        }

        // Both parts must hold: checkSignature covers the cached issuer status, key identifiers
        // and the signature under the working key, and this certificate's issuer name must equal
        // the subject name of the certificate above it.
        if (!checkSignature(certInfo, (CertIssuer) issuerCertInfo, workingKey, tid)
            || !cert.getIssuerDN().equals(issuerCertInfo.getCertificate(tid).getSubjectDN())) {
          log_.info(tid, "signature or name chaining error: chain invalid", null);
          result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain, tid));
          result.setIndex(chainIndex);
          result.setFailedReason("CHAINING");
          result.addRevocationSources(revocationSources);
          return result;
        }

        // otherwise get the public key of this certificate to verify the
        // signature in the previous certificate
        PublicKey issuerKey = workingKey;
        workingKey = certInfo.getCertificate(tid).getPublicKey();

        if (log_.isDebugEnabled()) {
          log_.debug(tid, new StringBuffer().append("new working key: ").append(workingKey.toString()).toString(), null);
        }

        // if the public key's "Dss_Params" component is null, use the recent
        // working key
        workingKey = KeyHandler.getKey(workingKey, issuerKey, tid);

        // check the revocation status of the current certificate
        if (profile_.getRevocationChecking()) {
          try {
            // The status is asked for with the issuer's key and at the same date as the validity
            // check, so in chain mode it is the issuing date of the next certificate down.
            RevocationTrustProfile trustProfile = new RevocationTrustProfileImpl(issuerCertInfo, issuerKey, pkiModule);
            
            // a null entry is passed as additional revocation source
            Set additionalRevocationSources = new HashSet();
            additionalRevocationSources.add(null);

            //check certificate status
            RevocationStatus status = statusChecker_.getCertificateStatus(cert, issuerCertInfo.getCertificate(tid),
                issuerKey, date, additionalRevocationSources, trustProfile, rProfile, tid);

            // Sources are collected before the status is judged so that a revocation failure still
            // reports them.
            if (status.getRevocationSources() != null && status.getRevocationSources().size() > 0) {
              revocationSources.addAll(status.getRevocationSources());
            }

            if (log_.isDebugEnabled()) {
              log_.debug(tid, new StringBuffer().append("Certificate status: ").append(status).toString(), null);
            }

            // Any status code other than exactly Valid fails the path.
            if (!status.getStatusCode().equals("Valid")) {
              log_.info(tid, new StringBuffer().append("Certificate revocation check failed ").append(status.
                        getStatusCode()).toString(), null);
              result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(
                    chain, tid));
              result.setIndex(chainIndex);

              // The revoked certificate's key is now the working key, so wasIndeedAChain
              // re-verifies the certificates below it; if one of them does not chain, the reason
              // becomes CHAINING and no status is attached.
              if (wasIndeedAChain(chain, chainIndex, workingKey, tid)) {
                result.setFailedReason("REVOCATION");
                result.setStatus(status);
              } else {
                result.setFailedReason("CHAINING");
              }

              result.addRevocationSources(revocationSources);
              return result;
            }
          } catch (Exception e) {
            log_.info(tid, "Certificate status checking failed", e);
            throw new ValidationException("Certificate status checking failed", e, getClass().getName() + ":25");
          }
        }

        //
        // Prepare for next loop
        //
        issuerCertInfo = certInfo;

        log_.debug(tid, "checking extensions", null);

        // check extensions
        // build a <code>Set</code> with critical and non critical extension ids
        extensions = new HashSet();

        Set s = cert.getCriticalExtensionOIDs();

        if (s != null) {
          extensions.addAll(s);
          log_.debug(tid, new StringBuffer().append(s.size()).append(" critical extensions found").toString(), null);
        } else {
          log_.debug(tid, "no critical extensions found", null);
        }

        s = cert.getNonCriticalExtensionOIDs();

        if (s != null) {
          extensions.addAll(s);
          log_.debug(tid, new StringBuffer().append(s.size()).append("non critical extensions found").toString(), null);

        } else {
          log_.debug(tid, "no non critical extensions found", null);
        }

        log_.debug(tid, "handling extensions", null);
        //
        // name chaining
        //
        // Checked with the signature above: the issuer name must be the
        // subject name of the issuer certificate.

        // 
        // subject alt name
        //
        if (profile_.getNameConstraintsProcessing()) {

          // Only non-self-issued certificates have subject alt names handled here; for a
          // self-issued one the OID stays in the set and reaches the generic loop instead.
          if (!selfIssued) {

            if (!handleExtension(SubjectAltName.oid, cert, extensions, tid)) {
              result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain,
                  tid));
              result.setIndex(chainIndex);
              result.setFailedReason("EXTENSIONS");
              result.addRevocationSources(revocationSources);
              return result;
            }

          }

        } else {
          extensions.remove(SubjectAltName.oid.getID());
        }

        //
        // policy information
        //
        if (profile_.getPolicyProcessing()) {

          // Certificate policies are handled for every certificate, including the one at index 0.
          if (!handleExtension(CertificatePolicies.oid, cert, extensions, tid)) {
            result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain,
                tid));
            result.setIndex(chainIndex);
            result.setFailedReason("EXTENSIONS");
            result.addRevocationSources(revocationSources);
            return result;
          }

        } else {
          extensions.remove(CertificatePolicies.oid.getID());
        }

        // last certificate reached: continue with wrap-up processing
        if (!t.hasPrevious()) {
          break;
        }

        if (profile_.getPolicyProcessing()) {
          // 
          // policy mappings
          //
          if (!handleExtension(PolicyMappings.oid, cert, extensions, tid)) {
            result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain,
                tid));
            result.setIndex(chainIndex);
            result.setFailedReason("EXTENSIONS");
            result.addRevocationSources(revocationSources);
            return result;
          }

          // Only non-self-issued intermediates lower the counters, after PolicyMappings has been
          // handled with the old values and before the PolicyConstraints and InhibitAnyPolicy
          // handlers, which may reset them through the setters.
          if (!selfIssued) {
            requireExplicitPolicy_ = dec(requireExplicitPolicy_);
            inhibitPolicyMapping_ = dec(inhibitPolicyMapping_);
            inhibitAnyPolicy_ = dec(inhibitAnyPolicy_);

            if (log_.isDebugEnabled()) {
              StringBuffer sb = new StringBuffer("Updating policy varaibles:");
              sb.append(Constants.LINE_SEPARATOR);
              sb.append("requireExplicitPolicy  = ");
              sb.append(requireExplicitPolicy_);
              sb.append(Constants.LINE_SEPARATOR);
              sb.append("inhibitPolicyMapping   = ");
              sb.append(inhibitPolicyMapping_);
              sb.append(Constants.LINE_SEPARATOR);
              sb.append("inhibitAnyPolicy       = ");
              sb.append(inhibitAnyPolicy_);
              log_.debug(tid, sb.toString(), null);
            }

          }

          // 
          // policy constraints
          //
          if (!handleExtension(PolicyConstraints.oid, cert, extensions, tid)) {
            result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain,
                tid));
            result.setIndex(chainIndex);
            result.setFailedReason("EXTENSIONS");
            result.addRevocationSources(revocationSources);
            return result;
          }

          // 
          // inhibit any policy extension
          //
          if (!handleExtension(InhibitAnyPolicy.oid, cert, extensions, tid)) {
            result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain, tid));
            result.setIndex(chainIndex);
            result.setFailedReason("EXTENSIONS");
            result.addRevocationSources(revocationSources);
            return result;
          }

        } else {
          extensions.remove(PolicyMappings.oid.getID());
          extensions.remove(PolicyConstraints.oid.getID());
          extensions.remove(InhibitAnyPolicy.oid.getID());
        }

        // 
        // name constraints
        //
        if (profile_.getNameConstraintsProcessing()) {

          if (!handleExtension(NameConstraints.oid, cert, extensions, tid)) {
            result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain,
                tid));
            result.setIndex(chainIndex);
            result.setFailedReason("EXTENSIONS");
            result.addRevocationSources(revocationSources);
            return result;
          }

        } else {
          extensions.remove(NameConstraints.oid.getID());
        }

        // 
        // basic constraints
        //
        log_.debug(tid, new StringBuffer().append("maxPathLength = ").append(maxPathLength_).toString(), null);

        if (!selfIssued) {
          // Tested before the decrement: 0 fails, while 1 passes and becomes 0; a chain of 4
          // starts at 3 and intermediates at indices 2 and 1 take it to 2 and then 1.
          if (maxPathLength_-- <= 0) {
            log_.debug(tid, "Path length constraint violation: ", null);
            result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain,
                tid));
            result.setIndex(chainIndex);
            result.setFailedReason("EXTENSIONS");
            result.addRevocationSources(revocationSources);
            return result;
          }

          log_.debug(tid, new StringBuffer().append("maxPathLength decremented (new value is ").append(maxPathLength_).
                     append(")").toString(), null);
        }

        // 
        // basic constraints (part II)
        //
        if (!handleExtension(BasicConstraints.oid, cert, extensions, tid)) {
          result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain, tid));
          result.setIndex(chainIndex);
          result.setFailedReason("EXTENSIONS");
          result.addRevocationSources(revocationSources);
          return result;
        }

        //
        // key usage
        //
        if (!handleExtension(KeyUsage.oid, cert, extensions, tid)) {
          result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain, tid));
          result.setIndex(chainIndex);
          result.setFailedReason("EXTENSIONS");
          result.addRevocationSources(revocationSources);
          return result;
        }

        // Generic pass over the OIDs no step above removed; the first extension ExtensionHandler
        // rejects ends the run.
        for (Iterator u = extensions.iterator(); u.hasNext();) {
          next = (String) u.next();
          log_.debug(tid, new StringBuffer().append("Processing ").append(ObjectID.getObjectID(next).getName()).
                     append(" extension").toString(), null);
          if (!ExtensionHandler.handleExtension(next, this, cert, tid)) {
            result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain,
                tid));
            result.setIndex(chainIndex);
            result.setFailedReason("EXTENSIONS");
            result.addRevocationSources(revocationSources);
            return result;
          }
        }
      }

      log_.debug(tid, " -------------------- WRAP UP --------------------", null);

      // 
      // wrap up
      //
      if (profile_.getPolicyProcessing()) {
        // selfIssued and cert still refer to the certificate at index 0; continuing the n = 3
        // example, requireExplicitPolicy went from 4 to 2 over two intermediates and drops to 1
        // here.
        if (!selfIssued) {
          requireExplicitPolicy_ = dec(requireExplicitPolicy_);

          log_.debug(tid, new StringBuffer().append("requireExplicitPolicy (final value) = ").append(
              requireExplicitPolicy_).toString(), null);

        }

        // The certificate at index 0 skipped PolicyConstraints in the loop, so it is handled here.
        if (!handleExtension(PolicyConstraints.oid, cert, extensions, tid)) {
          result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain, tid));
          result.setIndex(chainIndex);
          result.setFailedReason("EXTENSIONS");
          result.addRevocationSources(revocationSources);
          return result;
        }

        Set initialPolicySet = profile_.getInitialPolicySet();

        //
        // Intersection of the policy tree and the initial policy set of the
        // Validation profile
        //
        if ((policyTree_ != null) && (!initialPolicySet.isEmpty())) {
          log_.debug(tid, "Calculating intesection of the valid policy tree and the user initial policy set", null);

          if (log_.isDebugEnabled()) {
            log_.debug(tid, new StringBuffer().append("User initial policy set(): ").append(initialPolicySet).
                       toString(), null);
          }

          // First pass over the nodes returned by getAnyPolicyChildren: their policies are
          // collected, and each one that is neither anyPolicy nor in the user set is removed from
          // its parent; a node without a parent drops the whole tree instead.
          List anyPolicyChildren = policyTree_.getAnyPolicyChildren();
          Set validPolicySet = new HashSet();
          String validPolicy;

          for (Iterator u = anyPolicyChildren.iterator(); u.hasNext();) {
            PolicyNodeImpl child = (PolicyNodeImpl) u.next();
            validPolicy = child.getValidPolicy();

            validPolicySet.add(validPolicy);

            if (!validPolicy.equals(PolicyNodeImpl.ANY_POLICY)
                && !initialPolicySet.contains(validPolicy)) {
              // remove nodes whose policy is not in the initial policy set
              PolicyNodeImpl parent = child.getParent();

              if (parent == null) {
                policyTree_ = null;
                break;
              }

              parent.removeChild(child);
            }

          }

          // Second pass at depth n: the first anyPolicy node found is replaced, under its parent,
          // by one child for each user policy not already in validPolicySet, copying its
          // qualifiers and criticality; with a user set {A, B} and A already valid, only B is
          // added.
          List nodes = policyTree_.getNodes(n);

          for (Iterator v = nodes.iterator(); v.hasNext();) {
            PolicyNodeImpl node = (PolicyNodeImpl) v.next();
            validPolicy = node.getValidPolicy();

            if (validPolicy.equals(PolicyNodeImpl.ANY_POLICY)) {
              PolicyNodeImpl parent = node.getParent();
              boolean critical = node.isCritical();
              Set policyQualifiers = new HashSet(node.getPolicyQualifiers());

              for (Iterator p = initialPolicySet.iterator(); p.hasNext();) {
                String initialPolicy = (String) p.next();

                if (!validPolicySet.contains(initialPolicy)) {
                  parent.addChild(initialPolicy, policyQualifiers, critical);
                }

              }

              parent.removeChild(node);

              break;
            }

          }

          // The tree is replaced by what pruneTree returns for depth n - 1 before the
          // explicit-policy test.
          policyTree_ = policyTree_.pruneTree(n - 1);

          if (log_.isDebugEnabled()) {
            log_.debug(tid, new StringBuffer().append("Policy tree intersected with initial user policy set:").append(
                Constants.LINE_SEPARATOR).append(policyTree_).toString(), null);
          }

        }

        //
        // Checks requireExplicitPolicy and policyTree_
        //
        if ((requireExplicitPolicy_ == 0) && (policyTree_ == null)) {
          log_.info(tid, "No explicit policy", null);
          result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain, tid));
          result.setIndex(chainIndex);
          result.setFailedReason("EXTENSIONS");
          result.addRevocationSources(revocationSources);
          return result;
        }

        if (policyTree_ != null) {
          // Frozen before it goes into the VALID result.
          policyTree_.makeImmutable();
        }

      } else {
        // Without policy processing these OIDs of the last certificate are dropped unhandled; its
        // CertificatePolicies OID was already removed in the loop.
        extensions.remove(PolicyConstraints.oid.getID());
        extensions.remove(PolicyMappings.oid.getID());
        extensions.remove(InhibitAnyPolicy.oid.getID());
      }

      // process the remaining extensions
      for (Iterator u = extensions.iterator(); u.hasNext();) {
        next = (String) u.next();
        log_.debug(tid, new StringBuffer().append("Processing ").append(ObjectID.getObjectID(next).getName()).
                   append(" extension").toString(), null);

        if (!ExtensionHandler.handleExtension(next, this, cert, tid)) {
          result = new ValidationResultImpl("INVALID", null, null, chainingMode, toCertChain(chain, tid));
          result.setFailedReason("EXTENSIONS");
          result.setIndex(chainIndex);
          result.addRevocationSources(revocationSources);
          return result;
        }

      }

      // valid
      result = new ValidationResultImpl("VALID", workingKey, policyTree_, chainingMode_, toCertChain(
          chain, tid));
      result.addRevocationSources(revocationSources);

      return result;
    }

  }

  /**
   * Decides whether subject chains to issuer and caches the outcome on the issuer: status -1
   * rejects at once without any check, a verified signature sets 2, and a key identifier mismatch
   * or a failed verification sets -1. Extension parse errors and store errors return false without
   * touching the status.
   */
  protected static boolean checkSignature(CertInfo subject, CertIssuer issuer, PublicKey workingKey, TransactionId tid) {
    int status = issuer.getStatus();

    // If the status was cached and it is invalid,
    // the certinfos will be rejected at all.
    if (status == -1) {
      return false;
    } else {
      try {
        X509Certificate subjectCert = subject.getCertificate(tid);

        X509Certificate issuerCert = issuer.getCertificate(tid);

        log_.debug(tid, "Checking key id", null);

        try {
          AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) subjectCert.getExtension(AuthorityKeyIdentifier.oid);

          // if there is an AuthorityKeyIdentifier, check it
          if (aki != null) {
            byte[] akiBytes = aki.getKeyIdentifier();

            // Only an authority key identifier that has a key identifier is compared; the issuer
            // must then carry a subject key identifier with identical bytes, otherwise the issuer
            // is marked -1.
            if (akiBytes != null) {
              SubjectKeyIdentifier ski = (SubjectKeyIdentifier) issuerCert.getExtension(SubjectKeyIdentifier.oid);

              if (ski == null || !Arrays.equals(akiBytes, ski.get())) {
                issuer.setStatus(-1);
                log_.debug(tid, "Cert chaining invalid, key identifiers don't match", null);
                return false;
              }
            }

          }

          //
          // verify signature
          //
          try {
            // use the working key that was given, if it is not null
            PublicKey pk = issuerCert.getPublicKey();
            // A non-null working key takes precedence over the issuer certificate's own key, so a
            // key completed by KeyHandler.getKey is used.
            if (workingKey != null) {
              pk = workingKey;
            }
            subjectCert.verify(pk);

            log_.debug(tid, "Signature successfully verified", null);
            issuer.setStatus(2);

            return true;

          } catch (Exception e) {
            log_.debug(tid, "Signature verification failed", e);
            issuer.setStatus(-1);
            return false;
          }

        } catch (X509ExtensionInitException e) {
          log_.info(tid, "CertIssuer: exception parsing extensions", e);
        }

        return false;
      } catch (CertInfoStoreException e) {
        log_.error(tid, "Can't get certificate", e);
        return false;
      }

    }

  }

  /**
   * Callers depend on exactly three codes: 0 when valid at date, 1 when not yet valid and -1 when
   * expired.
   */
  protected int checkValidity(X509Certificate cert, Date date, TransactionId tid) throws ValidationException {
    try {
      log_.debug(tid, new StringBuffer().append("cert.checkValidity ").append(date).toString(), null);
      cert.checkValidity(date);

      return 0;
    } catch (CertificateNotYetValidException e) {
      log_.debug(tid, "Certificate not yet valid ", null);
      return 1;
    } catch (CertificateExpiredException e) {
      log_.debug(tid, "Certificate expired", null);
      return -1;
    }

  }

  /**
   * The issuing date is taken as notBefore; chain mode checks each issuer at this date of the
   * certificate below it.
   */
  protected Date getIssuingDate(X509Certificate cert, TransactionId tid) {
    log_.debug(tid, new StringBuffer().append("Getting issuing date for cert ").append(cert.getSubjectDN()).toString(), null);
    return cert.getNotBefore();
  }

  /**
   * Runs the handler for one named extension and removes its OID whatever the result, so the
   * generic loops do not handle it a second time; it is called whether or not the certificate
   * carries the extension, and ExtensionHandler decides what that means.
   */
  protected boolean handleExtension(ObjectID objectID, X509Certificate cert, Set extensionSet, TransactionId tid)
      throws ValidationException {

    String oid = objectID.getID();
    boolean result = ExtensionHandler.handleExtension(oid, this, cert, tid);
    extensionSet.remove(oid);
    return result;
  }

  // --------------- ValidationStatus methods ---------------
  public boolean isLastCertificate() {
    // True while the certificate at index 0 is processed, because certificateIndex_ counts from
    // the anchor; with size 3 it is true at count 2.
    return certificateIndex_ == chain_.size() - 1;
  }

  /**
   * These accessors serve the extension handlers, which receive this object and read or change the
   * run's counters through them.
   */
  public int getMaxPathLength() {
    return maxPathLength_;
  }

  public void setMaxPathLength(int maxPathLength) {
    maxPathLength_ = maxPathLength;
  }

  public PolicyNodeImpl getPolicyTree() {
    return policyTree_;
  }

  /**
   * With the tree cleared, the wrap-up intersection is skipped and the explicit-policy test fails
   * whenever requireExplicitPolicy is 0.
   */
  public void clearPolicyTree() {
    policyTree_ = null;
  }

  public int getRequireExplicitPolicy() {
    return requireExplicitPolicy_;
  }

  public void setRequireExplicitPolicy(int requireExplicitPolicy) {
    requireExplicitPolicy_ = requireExplicitPolicy;
  }

  public int getCertificateIndex() {
    return certificateIndex_;
  }

  public int getInhibitPolicyMapping() {
    return inhibitPolicyMapping_;
  }

  public void setInhibitPolicyMapping(int inhibitPolicyMapping) {
    inhibitPolicyMapping_ = inhibitPolicyMapping;
  }

  public int getInhibitAnyPolicy() {
    return inhibitAnyPolicy_;
  }

  public void setInhibitAnyPolicy(int inhibitAnyPolicy) {
    inhibitAnyPolicy_ = inhibitAnyPolicy;
  }

  /**
   * Returns the field itself, so handlers read and add to the same list the validator holds.
   */
  public List getNameConstraints() {
    return nameConstraints_;
  }

}
