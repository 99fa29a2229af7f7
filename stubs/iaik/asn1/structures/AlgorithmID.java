// Stands in for the maker's crypto-toolkit class iaik.asn1.structures.AlgorithmID (toolkit not available):
// digest algorithm names are resolved by BouncyCastle.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * An algorithm identifier.
 */
public class AlgorithmID {

  protected ObjectID algorithm_;

  protected String name_;

  protected AlgorithmID(ObjectID algorithm, String name) {
    algorithm_ = algorithm;
    name_ = name;
  }

  /**
   * The digest algorithm of the given name, e.g. "SHA-1", "SHA-256".
   * @throws NoSuchAlgorithmException if the name is unknown
   */
  public static AlgorithmID getAlgorithmID(String name) throws NoSuchAlgorithmException {
    AlgorithmIdentifier ai = null;
    try {
      ai = new DefaultDigestAlgorithmIdentifierFinder().find(name);
    } catch (IllegalArgumentException e) {
      // unknown, see below
    }
    if (ai == null) {
      throw new NoSuchAlgorithmException("Unknown algorithm: " + name);
    }
    return new AlgorithmID(new ObjectID(ai.getAlgorithm().getId()), name);
  }

  public ObjectID getAlgorithm() {
    return algorithm_;
  }

  public String toString() {
    return name_;
  }
}
