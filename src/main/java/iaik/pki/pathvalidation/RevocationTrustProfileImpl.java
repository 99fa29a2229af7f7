/*
 * Decides, for a status checker, which certificates may sign CRLs for one checked certificate and
 * where to find them. The checked certificate's issuer is trusted at once, together with the
 * working key given for it. Any other candidate goes back through the PKI module's
 * validateCertificate, so CRL checking re-enters chain validation. Errors do not propagate: they
 * are logged and turned into an untrusted result or a shorter list.
 */
package iaik.pki.pathvalidation;

import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.pki.revocation.RevocationTrustProfile;
import iaik.pki.revocation.TrustResult;
import iaik.pki.store.certinfo.CertInfo;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.AuthorityKeyIdentifier;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Trusts the issuer of the checked certificate to issue its CRLs; any other CRL issuer only when the
 * PKI module validates it for CRL signing.
 */
public class RevocationTrustProfileImpl implements RevocationTrustProfile {

  protected static Log log_ = LogFactory.getLog("pki");

  protected CertInfo issuer_;

  protected PublicKey workingKey_;

  protected PKIModule pkiModule_;

  public RevocationTrustProfileImpl(CertInfo issuer, PublicKey workingKey, PKIModule pkiModule) {
    issuer_ = issuer;
    workingKey_ = workingKey;
    pkiModule_ = pkiModule;
  }

  public TrustResult isIssuerTrustedToIssueCRL(X509Certificate issuer, Date date, TransactionId tid) {
    try {
      // The working key from the constructor is returned, not the key read from the certificate.
      if (issuer.equals(issuer_.getCertificate(tid))) {
        return new TrustResult(true, workingKey_);
      }
      // Nine entries cover KeyUsage bits 0 to 8, and only index 6 is required. So the candidate
      // passes only if its key usage sets cRLSign, or if it has no key usage extension at all.
      boolean[] keyUsage = new boolean[9];
      keyUsage[6] = true; // cRLSign
      PKIResult result = pkiModule_.validateCertificate(date, issuer, null, keyUsage, tid);
      log_.debug(tid, "CRL issuer validated: " + result.isCertificateValid(), null);
      return new TrustResult(result.isCertificateValid() && result.isKeyUsageValid(), issuer.getPublicKey());
    } catch (Exception e) {
      log_.warn(tid, "Cannot validate CRL issuer", e);
      return new TrustResult(false, null);
    }
  }

  public X509Certificate[] getIssuerCertificate(Name issuerName, AuthorityKeyIdentifier aki, Date date,
      TransactionId tid) {
    List certs = new ArrayList();
    try {
      X509Certificate cert = issuer_.getCertificate(tid);
      // The checked certificate's issuer comes first when its subject matches, and duplicates from
      // the store search are skipped.
      if (issuerName.equals(cert.getSubjectDN())) {
        certs.add(cert);
      }
      CertInfo[] infos = issuer_.getCertInfoStore().getCertInfoBySubjectDN(issuerName, true, tid);
      for (int i = 0; i < infos.length; i++) {
        cert = infos[i].getCertificate(tid);
        if (!certs.contains(cert)) {
          certs.add(cert);
        }
      }
    } catch (Exception e) {
      log_.warn(tid, "Cannot search CRL issuer certificates", e);
    }
    return (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
  }
}
