package iaik.pki;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.revocation.CRLCertificateStatusChecker;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.revocation.StatusCheckingException;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreFactory;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.RevocationSourceStoreImpl;
import iaik.pki.store.truststore.TrustStore;

/**
 * Creates the PKI modules: configured once with a {@link PKIConfiguration} (cert stores, status checker),
 * it gives a {@link PKIModule} for each {@link PKIProfile}.
 */
public class PKIFactory {

  protected static Log log_ = LogFactory.getLog("pki");

  protected static PKIFactory instance_ = new PKIFactory();

  protected PKIConfiguration configuration_;

  protected CertStore[] certStores_;

  protected CertificateStatusChecker statusChecker_;

  protected PKIFactory() {
  }

  public static PKIFactory getInstance() {
    return instance_;
  }

  /**
   * Configures the factory: creates the configured cert stores and the revocation status checker.
   *
   * @throws PKIException if a cert store cannot be created, e.g. of a type that has no store here
   */
  public synchronized void configure(PKIConfiguration configuration, TransactionId tid) throws PKIException {
    CertStoreParameters[] params = configuration.getCertStoreParameters();
    CertStore[] stores = new CertStore[(params == null) ? 0 : params.length];
    for (int i = 0; i < stores.length; i++) {
      stores[i] = CertStoreFactory.createCertStore(params[i], tid);
    }
    CRLCertificateStatusChecker checker = new CRLCertificateStatusChecker();
    try {
      checker.configure(configuration);
    } catch (StatusCheckingException e) {
      throw new PKIException("Cannot configure the status checker", e, getClass().getName() + ":2");
    }
    checker.setRevocationSourceStore(new RevocationSourceStoreImpl());
    statusChecker_ = checker;
    certStores_ = stores;
    configuration_ = configuration;
    log_.debug(tid, "PKI factory configured", null);
  }

  /**
   * Returns a PKI module validating with the given profile and its trust store.
   *
   * @throws PKIException if the factory is not configured or the trust store cannot be created
   */
  public synchronized PKIModule getPKIModule(PKIProfile profile) throws PKIException {
    if (configuration_ == null) {
      throw new PKIException("PKI factory not configured", null, getClass().getName() + ":1");
    }
    return new PKIModuleImpl(configuration_, profile, certStores_, new TrustStore(profile.getTrustStoreProfile(), null),
        statusChecker_);
  }
}
