package iaik.pki.store.truststore;

/**
 * A trust store profile made of id, type and URI.
 */
public class DefaultTrustStoreProfile implements TrustStoreProfile {

  protected String id_;

  protected String type_;

  protected String uri_;

  public DefaultTrustStoreProfile(String id, String type, String uri) {
    id_ = id;
    type_ = type;
    uri_ = uri;
  }

  public String getId() {
    return id_;
  }

  public String getType() {
    return type_;
  }

  public String getURI() {
    return uri_;
  }
}
