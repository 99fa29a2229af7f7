package iaik.pki.store.certinfo;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertStore;
import iaik.servertools.observer.Observer;
import iaik.x509.X509Certificate;

import java.util.Collection;

/** 
 * The CertInfoStore is the central class for retrieving Certificates, 
 * Certificate-chains and verifying Certificate chains.
 * 
 * In the CertInfoStore, Certificates are cached in a memory store. 
 * <p>
 * <em>NOTE: It is certainly a mistake to use the returned array elements or
 * the returned arraylist elements for modifications. The results of such
 * will be undefined!!</em>
 */
public interface CertInfoStore extends Observer {

  /**
   * Returns the CertInfo for the given CertId. 
   * @param certId the CertId of the Certificate for which the CertInfo 
   *        shall be returned
   * @param transactionId the TransactionId 
   * @return the CertInfo for a given CertId, if the 
   *         Certificate could be found in the cache, else null.
   */
  public CertInfo getCertInfo(CertId certId, TransactionId transactionId);


  /**
   * Returns the {@link CertInfo}s for the given subject DN.
   * @param dn the DN for which the CertInfos shall be returned
   * @param downloadChain true if the CertStores shall also be searched, false otherwise
   * @param transactionId the TransactionId 
   * @return the CertInfos for the given DN
   */
  public CertInfo[] getCertInfoBySubjectDN(final Name dn, boolean downloadChain,
                                           TransactionId transactionId);

  /**
   * Returns all CertStores which are bound to the CertInfoStore.
   * @param transactionId the TransactionId
   * @return a collection containing the CertStores.
   */
  public Collection getCertStores(TransactionId transactionId);

  
  /**
   * Returns a CertStore which is writeable and bound to the CertInfoStore
   * @param transactionId the TransactionId 
   * @return a CertStore with write permissions
   */
  public CertStore getWriteableCertStore(TransactionId transactionId);


  /**
   * Add a CertStore to this CertInfoStore.
   * @param store a CertStore
   * @param transactionId the TransactionId
   */
  public void addCertStore(final CertStore store, TransactionId transactionId);


  /**
   * Creates a new Instance of CertInfo for a given Certificate for 
   * storage in the CertInfoStore.
   * This method does not verify the Certificate and does not add 
   * the Certificate to the CertInfoStore, as this must be performed
   * explicitly.
   * @param cert the Certificate for which the CertInfo shall be created
   * @param transactionId the TransactionId
   */
  public CertInfo createCertInfo(X509Certificate cert, TransactionId transactionId) throws CertInfoStoreException;

  /**
   * Creates a new Instance of CertIssuer for a given CertInfo.
   *
   * @param certInfo the CertInfo for which the CertIssuer shall be created
   * @param type the type of the issuer
   * @param transactionId the TransactionId
   */
  public CertIssuer createCertIssuer(CertInfo certInfo, int type, TransactionId transactionId);


  /**
   * Creates a Chain of CertInfos from a set of Certificates which have
   * possibly been passed to the CertInfoStore by CertStores
   * @param certs the Certificates which shall build the chain
   * @param transactionId the TransactionId
   * @return a chain of CertInfos beginning with the first Certificate
   */
  public CertInfo[] createCertInfoChain(final X509Certificate[] certs, TransactionId transactionId)
    throws CertInfoStoreException;


  /**
   * Checks whether this CertInfoStore provides writeable CertStores or not
   * @param transactionId the TransactionId
   * @return true if there are writeable CertStores attached to the CertInfoStore, false otherwise
   * @see iaik.pki.store.certstore.CertStore#isReadOnly()
   */
  public boolean hasWriteableCertStore(TransactionId transactionId);

  
  /**
   * Removes a CertStore from the list of CertStores of this CertInfoStore
   * @param certStore
   * @param transactionId
   */
  public boolean removeCertStore(final CertStore certStore, TransactionId transactionId);
  
  /**
   * Removes a CertStore from the list of CertStores of this CertInfoStore
   * @param idx
   * @param transactionId
   * @return the removed CertStore
   */
  public CertStore removeCertStore(int idx, TransactionId transactionId);
  
  /**
   * Removes all Cache entries and restores default Values.
   * @param transactionId 
   */
  public void reset(TransactionId transactionId);
  
}
