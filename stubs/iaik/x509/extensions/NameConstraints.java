// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.NameConstraints (toolkit not available):
// the extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.GeneralSubtree;

/**
 * The name constraints extension (RFC 3280 4.2.1.11); subtrees as BouncyCastle GeneralSubtree.
 */
public class NameConstraints {

  public static final ObjectID oid = new ObjectID("2.5.29.30");

  protected org.bouncycastle.asn1.x509.NameConstraints nc_;

  /** @param value the DER encoded extension value */
  public NameConstraints(byte[] value) throws IOException {
    nc_ = org.bouncycastle.asn1.x509.NameConstraints.getInstance(ASN1Primitive.fromByteArray(value));
  }

  /** The permitted subtrees, null if absent. */
  public GeneralSubtree[] getPermittedSubtrees() {
    return nc_.getPermittedSubtrees();
  }

  /** The excluded subtrees, null if absent. */
  public GeneralSubtree[] getExcludedSubtrees() {
    return nc_.getExcludedSubtrees();
  }
}
