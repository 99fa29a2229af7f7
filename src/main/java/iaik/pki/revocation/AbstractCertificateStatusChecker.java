package iaik.pki.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.pki.store.revocation.RevocationSourceStore;
import iaik.security.dsa.DSAPublicKey;
import iaik.security.ecc.interfaces.ECDSAPublicKey;

import java.security.PublicKey;

/**
 * A helper class guaranteeing some functionality common to all implementations of CertificateStatusChecker.
 * 
 */
abstract class AbstractCertificateStatusChecker {

  /**
   * our logger
   */
  protected static Log log_ = LogFactory.getLog( "pki" );

  /**
   * the configuration for this checker.
   */
  protected RevocationConfiguration config_;

  /**
   * the store from where we get previous determined revocation infos
   */
  protected RevocationSourceStore revocationSourceStore_;

  /**
   * Configures this checker; a checker may only be configured once.
   */
  public synchronized void configure( RevocationConfiguration config ) throws StatusCheckingException {
    // Rejecting null keeps config_ == null meaning exactly "not configured", which the status
    // checks test before doing any work.
    if(config == null)
      throw new NullPointerException("Can't configure with null");

    // A second call throws even when given the same configuration, so the first configuration
    // stays in force for the life of the checker.
    if( this.config_ == null )
      this.config_ = config;
    else
      throw new StatusCheckingException( "CRLCertificateStatusChecker already configured",
                                         null,
                                         "iaik.pki.revocation.DefaultCertificateStatusChecker:2" );
  }

  /**
   * Sets the store from where revocation sources are obtained.
   */
  public void setRevocationSourceStore( RevocationSourceStore store ) {
    if( store == null )
      throw new NullPointerException( "Revocation source store must not be null" );
    this.revocationSourceStore_ = store;
  }

  /**
   * Helper method for checking domain parameters in public keys.
   * 
   * @param key
   *          public that may contain domain parameters
   * @return <code>false</code> if a DSA or ECDSA key has no domain parameters included,
   *         <code>true</code> otherwise
   * 
   */
  protected boolean checkParams( PublicKey key ) {
    // validate uses a false result here to run the trust check first and verify the CRL with the
    // key that check returns.
    if( key instanceof DSAPublicKey ) {
      return ( (DSAPublicKey) key ).getParams() != null;
    }
    else if( key instanceof ECDSAPublicKey ) {
      return ( (ECDSAPublicKey) key ).getParameter() != null;
    }
    return true;
  }
}
