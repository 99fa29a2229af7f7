/*
 * Validates a certificate in three stages: a key usage check, a depth-first search for issuer
 * chains over a combined store, and a validation of each chain until one is VALID. The factory
 * hands in the configuration, cert stores and status checker that every module it creates shares,
 * plus a trust store of this module's own. Each validator also receives this module, so a nested
 * validation, such as of a CRL issuer, can call back into validateCertificate.
 */
package iaik.pki;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.pathconstruction.ConstructionResultImpl;
import iaik.pki.pathvalidation.ValidationFactory;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoStore;
import iaik.pki.store.certinfo.CertInfoStoreFactory;
import iaik.pki.store.certinfo.CertIssuer;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.MemoryCertStore;
import iaik.pki.store.truststore.TrustStore;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The PKI module: builds the chains of a certificate to the trust anchors of its trust store and validates them.
 */
class PKIModuleImpl implements PKIModule {

  protected static Log log_ = LogFactory.getLog("pki");

  protected PKIConfiguration configuration_;

  protected PKIProfile profile_;

  protected CertStore[] certStores_;

  protected TrustStore trustStore_;

  protected CertificateStatusChecker statusChecker_;

  PKIModuleImpl(PKIConfiguration configuration, PKIProfile profile, CertStore[] certStores, TrustStore trustStore,
      CertificateStatusChecker statusChecker) {
    configuration_ = configuration;
    profile_ = profile;
    certStores_ = certStores;
    trustStore_ = trustStore;
    statusChecker_ = statusChecker;
  }

  public PKIResult validateCertificate(Date validationDate, X509Certificate cert, X509Certificate[] additionalCerts,
      boolean[] requiredKeyUsage, TransactionId tid) throws PKIException {
    // A required bit passes only if the certificate sets it. A null required array, or a
    // certificate without key usage, leaves the check true. For example, required {false, true}
    // against {true} fails at index 1, because the certificate's array is too short.
    boolean keyUsageValid = true;
    boolean[] keyUsage = cert.getKeyUsage();
    for (int i = 0; requiredKeyUsage != null && keyUsage != null && i < requiredKeyUsage.length; i++) {
      keyUsageValid &= !requiredKeyUsage[i] || (i < keyUsage.length && keyUsage[i]);
    }
    // The combined store holds the caller's additional certificates, the configured stores and the
    // trust store, so issuers and trust anchors from any of them can be found.
    List stores = new ArrayList();
    stores.add(new MemoryCertStore(new GenericCertStoreParameters("additional", true, "memory"), additionalCerts));
    stores.addAll(Arrays.asList(certStores_));
    stores.add(trustStore_);
    CertInfoStore infoStore = CertInfoStoreFactory.getInstance((CertStore[]) stores.toArray(new CertStore[0]));
    List path = new ArrayList();
    path.add(infoStore.createCertIssuer(infoStore.createCertInfo(cert, tid), 0, tid));
    List chains = new ArrayList();
    buildChains(path, chains, tid);
    log_.debug(tid, new StringBuffer().append(chains.size()).append(" chain(s) built").toString(), null);

    // The first chain's result is kept unless a later chain is VALID, and the loop stops at the
    // first VALID chain. So the result reports that chain or, when none passes, the first chain's
    // failure.
    ValidationResult result = null;
    for (Iterator i = chains.iterator(); i.hasNext();) {
      ValidationResult r = ValidationFactory.getValidator(profile_, configuration_, statusChecker_, tid)
          .validateChain((List) i.next(), validationDate, this, profile_, tid);
      if (result == null || r.getValidationResult().equals("VALID")) {
        result = r;
      }
      if (r.getValidationResult().equals("VALID")) {
        break;
      }
    }
    // With no chain built, result stays null, so the certificate is invalid and the validation
    // result passed on is null.
    boolean valid = keyUsageValid && result != null && result.getValidationResult().equals("VALID");
    return new PKIResultImpl(valid, keyUsageValid, new ConstructionResultImpl(chains.size()), result);
  }

  /** Adds to <code>chains</code> each chain that extends <code>path</code> through issuers to a trust anchor. */
  protected void buildChains(List path, List chains, TransactionId tid) throws PKIException {
    // Depth-first: a path ending in a trusted certificate is copied into chains and not extended.
    // Otherwise each issuer not yet on the path is pushed, explored and popped, which leaves path
    // unchanged for the caller and keeps a cycle of issuers from recursing forever. For example,
    // if A has issuers B and C and both are trusted, chains gets [A, B] and [A, C].
    CertInfo last = (CertInfo) path.get(path.size() - 1);
    if (trustStore_.isTrusted(last.getCertificate(tid), tid)) {
      chains.add(new ArrayList(path));
      return;
    }
    CertIssuer[] issuers = last.getIssuers(tid, true);
    for (int i = 0; i < issuers.length; i++) {
      if (!path.contains(issuers[i])) {
        path.add(issuers[i]);
        buildChains(path, chains, tid);
        path.remove(path.size() - 1);
      }
    }
  }
}
