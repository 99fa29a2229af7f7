package iaik.pki.store.certinfo;

import iaik.pki.store.certstore.CertSelector;
import iaik.x509.X509Certificate;

import java.util.Arrays;

/**
 * The CertId is a container which is used for being an unique identifier of a Certificate
 *  
 */
class CertId {
  
  /**
   * The CertSelector which can be used to retrieve the Certificate from 
   * a CertStore
   */
  protected CertSelector retrievalInfo_ = null;
  
  /**
   * The bytes of the fingerprint of the Certificate
   */
  protected byte[] fingerPrint_ = null;
  
  /**
   * Constructor
   * @param cert for which a CertId will be generated
   * @param retrievalInfo the CertSelector for this Certificate
   */
  protected CertId(X509Certificate cert, CertSelector retrievalInfo) {
    if (cert == null) {
      throw new NullPointerException("Argument \"cert\" must not be null.");
    }
    
    if (retrievalInfo == null) {
      throw new NullPointerException("Argument \"retrievalInfo\" must not be null.");
    }

    // Identity rests only on the SHA fingerprint; retrievalInfo takes no part in equals or
    // hashCode.
    fingerPrint_ = cert.getFingerprintSHA();
    retrievalInfo_ = retrievalInfo;
  }
  
 /** 
  * {@inheritDoc}
  */
  public boolean equals(Object obj) {
    boolean equal= false;
    if (obj instanceof CertId) {
    	CertId other= (CertId)obj;
    	equal= this == other || Arrays.equals(fingerPrint_, other.fingerPrint_);
    }
    return equal;
  }
  
  protected byte[] getHashCode() {
    return fingerPrint_;
  }
    
  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    // built from the first four bytes of the fingerprint
    int hash= 0;
    if (fingerPrint_ != null) {
      for (int i= 0; i < 4 && i < fingerPrint_.length; i++) {
        // Byte i lands at bit 8*i, and 0xff strips sign extension. Example: bytes
        // 0x12,0x34,0x56,0x78 give 0x78563412. Fewer than four bytes use what there is, and null
        // gives 0.
        hash= hash ^ ((0xff & (int)fingerPrint_[i]) << ((i%4)<<3));
      }
    }
    return hash;
  }
}
