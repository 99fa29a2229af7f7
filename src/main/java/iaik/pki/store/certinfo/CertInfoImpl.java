/*
 * Describes one certificate inside a CertInfoStore, either built directly from the certificate or
 * wrapping another CertInfo and forwarding most calls to it. In direct mode the certificate is
 * identified by its SHA fingerprint through a CertId, and the certificate itself is held softly.
 * When the garbage collector clears it, the certificate is reloaded from the bound CertStore and
 * matched by fingerprint. Issuers are found through the owning store's subject-DN lookup and
 * gathered across calls. Equality and hash codes follow the CertId.
 */
package iaik.pki.store.certinfo;

import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertSelectorFactory;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreException;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** 
 * CertInfoImpl is an internal implementation of the CertInfo interface. It is used
 * internally by the CertInfoStoreImpl implementation. For every Certificate
 * an instance of CertInfoImpl can be retrieved.
 *  
 */
class CertInfoImpl
  implements CertInfo {
  
  /**
   * The Logger for this Class
   */
  protected static Log log_ = LogFactory.getLog("pki");
  
  /**
   * The CertId of the Certificate
   */
  protected CertId certId_;
  
  /**
   * A CertInfo which is wrapped by this instance of a CertInfoImplementation
   */
  protected CertInfo wrapped_ = null;
  
  /**
   * The CertInfoStore which this CertInfoImpl instance belongs to
   */
  protected CertInfoStore infoStore_;
  
  /**
   * The CertStore which was able to deliver the Certificate
   */
  protected CertStore store_;
  
  /**
   * The DN of the Issuer for this Certificate
   */
  protected Name issuerDN_;
  
  /**
   * true if the cert is self issued, false otherwise
   */
  protected boolean isSelfIssued_;
  
  /**
   * A Reference to the Certificate itself
   */
  protected SoftReference certReference_;
  
  /**
   * A Set containing the Issuers of the Certificate. 
   */
  protected Set issuers_ = null;
  
  static {
    // These lines are printed to standard error once, when the class is first initialized, before
    // any instance exists.
    String[] moaMessage= {
        "***                                                                       ***", 
        "***                 Welcome to the IAIK PKI Library                       ***",
        "***                                                                       ***",
        "*** This version of IAIK PKI and all included IAIK basic crypto libraries ***",
        "*** is licensed for use within the MOA SP/SS and MOA ID context only. Any ***",
        "*** other use  of these  libraries is prohibited.  For details please see ***",
        "*** http://www.vendor.example/sales/licences/.                            ***",
        "***                                                                       ***",
        ""
    };
    for (int i= 0; i< moaMessage.length; i++) {
      System.err.println(moaMessage[i]);      
    }
  }
  
  /**
   * Constructor for CertInfoImpl.
   * @param infoStore  a reference to the CertInfoStore to which this CertInfoImpl belongs to
   * @param cert The Certificate for which this instance of a CertInfoImpl is generated
   */
  protected CertInfoImpl(CertInfoStore infoStore, X509Certificate cert, CertStore store,
                         TransactionId transactionId)
    throws CertInfoStoreException {
    
    // Both null checks run before any field is assigned.
    if (infoStore == null) {
      throw new NullPointerException("Argument \"infoStore\" must not be null.");
    }
    
    if (cert == null) {
      throw new NullPointerException("Argument \"cert\" must not be null.");
    }
    
    try {
      // A null store yields a null type for the selector factory. The resulting selector is kept
      // in the CertId so that loadFromCertStore can query the store later.
      String type= (store == null ? null : store.getParameters(transactionId).getType());
      certId_ = new CertId(cert, CertSelectorFactory.createCertSelector(cert, type));
      infoStore_ = infoStore;
      store_ = store;
      // The soft reference lets the collector drop the certificate under memory pressure;
      // getCertificate then falls back to loadFromCertStore.
      certReference_ = new SoftReference(cert);
      issuerDN_ = (Name)cert.getIssuerDN();
      Name subjectDN= (Name)cert.getSubjectDN();
      // Issuer and subject are compared as RFC 2253 strings, so "CN=Root" for both gives true. A
      // parser failure is wrapped by the second catch.
      isSelfIssued_= issuerDN_.getRFC2253String().equals(subjectDN.getRFC2253String());
      
      // Starts empty and grows with each getIssuers call, so issuers found earlier stay in later
      // results.
      issuers_ = new HashSet();
    } catch (CertStoreException e) {
      // Each throw site in this class appends its own distinct suffix to the class name.
      throw new CertInfoStoreException("Error while creating CertId", 
                                       e,
                                       new StringBuffer().append(getClass().getName()).append(":0")
                                                         .toString());
    } catch (RFC2253NameParserException e) {
      throw new CertInfoStoreException("Error while converting dn to rfc2253 string", 
                                       e,
                                       new StringBuffer().append(getClass().getName()).append(":1")
                                                         .toString());
    }
  }
  
  /**
   * Special Constructor. Creates a CertInfoImpl which delegates to the
   * given wrapped {@link CertInfo}.
   * 
   */
  protected CertInfoImpl(CertInfo wrapped) {
    if (wrapped == null) {
      throw new NullPointerException("Wrapped CertInfo object mustn't be null");
    }
    
    // In wrapping mode certId_, infoStore_, store_, certReference_ and issuers_ stay null. The
    // self-issued flag is copied once here rather than forwarded.
    wrapped_ = wrapped;
    isSelfIssued_ = wrapped.isSelfIssued();
  }

  
  public CertId getCertId(TransactionId transactionId) {
    if (wrapped_ != null) {
      return wrapped_.getCertId(transactionId);
    } else {
      return certId_;
    }
  }

  
  public CertInfoStore getCertInfoStore() {
    if (wrapped_ != null) {
      return wrapped_.getCertInfoStore();
    } else {
      return infoStore_;
    }
  }

  
  /**
   * Not forwarded to the wrapped object, so in wrapping mode this is null until setCertStore is
   * called.
   */
  public CertStore getCertStore() {
    return store_;
  }

  
  public synchronized X509Certificate getCertificate(TransactionId transactionId)
    throws CertInfoStoreException {
    
    if (wrapped_ != null) {
      return wrapped_.getCertificate(transactionId);
    } else {
      // get() returns null once the collector has cleared the reference.
      Object ret= certReference_.get();
      if (ret != null
          && ret instanceof X509Certificate) {
        return (X509Certificate)ret;
      }
    }
  
    // Reached only in direct mode on a cache miss, because the wrapping branch has already
    // returned.
    log_.debug(transactionId, "Certificate not found in cache. Trying to load from CertStore", null);
    
    return loadFromCertStore(transactionId);
  }
  
  public synchronized CertIssuer[] getIssuers(TransactionId transactionId, boolean searchCertStores) {
    if (wrapped_ != null) {
      return wrapped_.getIssuers(transactionId, searchCertStores);
    } else {
      // The lookup runs again on every call, and searchCertStores is passed on as the download
      // flag. Each result becomes an issuer of type 0.
      CertInfo[] cachedIssuers = infoStore_.getCertInfoBySubjectDN(issuerDN_, searchCertStores, transactionId);
      for (int cnt = 0; cnt < cachedIssuers.length; cnt++) {
        CertIssuer issuer = infoStore_.createCertIssuer(cachedIssuers[cnt], 0, transactionId);
        // The set drops issuers that are equal to ones already gathered.
        issuers_.add(issuer);
      }
  
      // The array is sized exactly, so toArray fills and returns this same array.
      CertIssuer[] ret = new CertIssuer[issuers_.size()];
      return (CertIssuer[])issuers_.toArray(ret);
    }

  }
  
  protected synchronized X509Certificate loadFromCertStore(TransactionId transactionId)
    throws CertInfoStoreException {
    
    if (store_ == null) {
      throw new CertInfoStoreException("No CertStore bound to this CertInfo object", 
                                       null,
                                       new StringBuffer().append(getClass().getName()).append(":10")
                                                         .toString());
    }
    
    try {

      // The selector may match several certificates, so the stored fingerprint picks the exact
      // one.
      X509Certificate[] certs = store_.getCertificates(certId_.retrievalInfo_, transactionId);
      int index= matchCertificate(certs, certId_.getHashCode());
      if (index != -1) {
        // Refreshing the soft reference lets the next getCertificate call return from memory.
        certReference_ = new SoftReference(certs[index]);
        return certs[index];
      }
      // Thrown when the store returns certificates but none has the stored fingerprint, including
      // an empty result.
      throw new CertInfoStoreException("Certificate could not be retrieved from CertStore", 
                                       null,
                                       new StringBuffer().append(getClass().getName()).append(":11")
                                                         .toString());
    } catch (CertStoreException e) {
      throw new CertInfoStoreException("Error while retrieving Certificates from CertStore", 
                                       e,
                                       new StringBuffer().append(getClass().getName()).append(":12")
                                                         .toString());
    }
  }
  
  /**
   * Returns the index of the last match, or -1 for no match or an empty array; with matches at 0
   * and 2 the result is 2.
   */
  protected int matchCertificate(X509Certificate[] certs, byte[] fingerPrint) {
    int ret= -1;
    for (int counter= 0; counter < certs.length; counter++) {
      if (Arrays.equals(certs[counter].getFingerprintSHA(), fingerPrint)) {
        ret= counter;
      }
    }
    
    return ret;
  }

  
  public boolean isSelfIssued() {
    return isSelfIssued_;
  }
  
  
  /**
   * Default equals based on comparison of the CertIds
   * @param other some object
   * @return true if the CertInfos have equal CertIds
   * 
   */
  public boolean equals(Object other) {
    if (wrapped_ != null) {
      // A wrapper is therefore equal to whatever its wrapped CertInfo is equal to.
      return wrapped_.equals(other); 
    } else {
      if (other == null) {
        return false;
      }
      
      if (other instanceof CertInfo) {
        CertInfo ci= (CertInfo)other;
        // The other object's CertId is fetched with a null transaction id.
        return certId_.equals(ci.getCertId(null));
      }
      return false;
    }
  }


  public int hashCode() {
    if (wrapped_ != null) {
      return wrapped_.hashCode();
    } else {
      // Consistent with equals: CertId hashes only the first four fingerprint bytes but compares
      // the whole fingerprint, so equal ids always share a hash.
      return certId_.hashCode();
    }
    
  }
  
  /**
   * Replaces the store used for reloading, but in wrapping mode getCertificate forwards to the
   * wrapped object and does not use it.
   */
  public void setCertStore(CertStore cs) {
      if (cs == null) {
        throw new NullPointerException("Certstore must not be null");
      }
      
      store_ = cs;
  }

}
