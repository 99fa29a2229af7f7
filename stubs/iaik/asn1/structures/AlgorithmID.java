// Stands in for the maker's crypto-toolkit class iaik.asn1.structures.AlgorithmID (toolkit not available):
// digest algorithm names are resolved by BouncyCastle.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.NoSuchAlgorithmException;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * An algorithm identifier.
 */
public class AlgorithmID {

  protected ObjectID algorithm_;

  protected AlgorithmID(ObjectID algorithm) {
    algorithm_ = algorithm;
  }

  /**
   * The digest algorithm of the given name, e.g. "SHA-1", "SHA-256".
   * @throws NoSuchAlgorithmException if the name is unknown
   */
  public static AlgorithmID getAlgorithmID(String name) throws NoSuchAlgorithmException {
    try {
      return new AlgorithmID(
          new ObjectID(new DefaultDigestAlgorithmIdentifierFinder().find(name).getAlgorithm().getId()));
    } catch (IllegalArgumentException e) {
      throw new NoSuchAlgorithmException("Unknown algorithm: " + name);
    }
  }

  public ObjectID getAlgorithm() {
    return algorithm_;
  }
}
