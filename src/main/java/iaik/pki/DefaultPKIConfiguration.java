package iaik.pki;

import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.archive.db.DataBaseArchiveParameter;
import iaik.x509.X509Certificate;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A PKI configuration filled through its setters.
 */
public class DefaultPKIConfiguration implements PKIConfiguration {

  protected CertStoreParameters[] certStoreParameters_;

  protected String archiveType_;

  protected DataBaseArchiveParameter archiveParameter_;

  protected boolean doArchiveAll_;

  protected String chainingMode_ = "pkix";

  protected Map archiveRevocationInfo_ = new HashMap();

  public DefaultPKIConfiguration(CertStoreParameters[] certStoreParameters) {
    certStoreParameters_ = certStoreParameters;
  }

  public CertStoreParameters[] getCertStoreParameters() {
    return certStoreParameters_;
  }

  /** Sets the revocation archive of the given type (e.g. "database"). */
  public void setArchive(String type, DataBaseArchiveParameter parameter) {
    archiveType_ = type;
    archiveParameter_ = parameter;
  }

  public String getArchiveType() {
    return archiveType_;
  }

  public DataBaseArchiveParameter getArchiveParameter() {
    return archiveParameter_;
  }

  public void setDoArchiveAll(boolean doArchiveAll) {
    doArchiveAll_ = doArchiveAll;
  }

  public boolean getDoArchiveAll() {
    return doArchiveAll_;
  }

  /** Sets the chaining mode ("chain" or "pkix") used for every trust anchor. */
  public void setChainingMode(String chainingMode) {
    chainingMode_ = chainingMode;
  }

  public String getChainingMode(X509Certificate trustAnchor) {
    return chainingMode_;
  }

  /** Adds a revocation source (type e.g. "crl", uri) whose information is archived. */
  public void setArchiveRevocationInfo(String type, String uri) {
    archiveRevocationInfo_.put(uri, type);
  }

  public Map getArchiveRevocationInfo() {
    return archiveRevocationInfo_;
  }

  public Set getAlternativeDistributionPoints(X509Certificate cert, X509Certificate issuer, Date date) {
    return Collections.EMPTY_SET;
  }
}
