// Stands in for the maker's crypto-toolkit class iaik.asn1.ObjectID (toolkit not available):
// an ASN.1 object identifier, checked by BouncyCastle.
package iaik.asn1;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An object identifier in dotted form, with a short readable name for the known ones.
 */
public class ObjectID {

  /** Known ids and their names. */
  protected static final Map NAMES = new HashMap();

  static {
    String[] n = { "2.5.29.14", "SubjectKeyIdentifier", "2.5.29.15", "KeyUsage", "2.5.29.17", "SubjectAltName",
      "2.5.29.18", "IssuerAltName", "2.5.29.19", "BasicConstraints", "2.5.29.20", "CRLNumber", "2.5.29.21",
      "ReasonCode", "2.5.29.28", "IssuingDistributionPoint", "2.5.29.29", "CertificateIssuer", "2.5.29.30",
      "NameConstraints", "2.5.29.31", "CRLDistributionPoints", "2.5.29.32", "CertificatePolicies", "2.5.29.32.0",
      "anyPolicy", "2.5.29.33", "PolicyMappings", "2.5.29.35", "AuthorityKeyIdentifier", "2.5.29.36",
      "PolicyConstraints", "2.5.29.37", "ExtendedKeyUsage", "2.5.29.46", "FreshestCRL", "2.5.29.54",
      "InhibitAnyPolicy", "1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess", "1.3.6.1.5.5.7.1.3", "QCStatements" };
    for (int i = 0; i < n.length; i += 2) {
      NAMES.put(n[i], n[i + 1]);
    }
  }

  /** the dotted id */
  protected String id_;

  /**
   * @param id the dotted id, e.g. "2.5.29.19"
   * @throws IllegalArgumentException if it is no object identifier
   */
  public ObjectID(String id) {
    id_ = new ASN1ObjectIdentifier(id).getId();
  }

  public static ObjectID getObjectID(String id) {
    return new ObjectID(id);
  }

  public String getID() {
    return id_;
  }

  /** The short name of a known id, else the dotted id. */
  public String getName() {
    String name = (String) NAMES.get(id_);
    return name != null ? name : id_;
  }

  public String toString() {
    return getName();
  }
}
