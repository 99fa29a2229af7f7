// Stands in for the maker's crypto-toolkit class iaik.asn1.structures.Name (toolkit not available):
// an X.500 distinguished name, read by the JDK's X500Principal.
package iaik.asn1.structures;

import iaik.utils.RFC2253NameParserException;

import java.security.Principal;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

/**
 * A distinguished name; two names are equal when their DER encodings are.
 */
public class Name implements Principal {

  /** the name, read by the JDK */
  protected X500Principal principal_;

  /** the DER encoding */
  protected byte[] encoded_;

  /**
   * @param encoded the DER encoding of the name
   * @throws IllegalArgumentException if it is no name
   */
  public Name(byte[] encoded) {
    principal_ = new X500Principal(encoded);
    encoded_ = principal_.getEncoded();
  }

  /** The name as RFC 2253 string, e.g. "CN=Test,C=AT". */
  public String getRFC2253String() throws RFC2253NameParserException {
    return getName();
  }

  public String getName() {
    return principal_.getName(X500Principal.RFC2253);
  }

  public boolean equals(Object obj) {
    return obj instanceof Name && Arrays.equals(encoded_, ((Name) obj).encoded_);
  }

  public int hashCode() {
    return Arrays.hashCode(encoded_);
  }

  public String toString() {
    return getName();
  }
}
