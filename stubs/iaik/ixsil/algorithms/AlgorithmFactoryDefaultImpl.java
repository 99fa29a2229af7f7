// Stands in for the maker's IXSIL class iaik.ixsil.algorithms.AlgorithmFactoryDefaultImpl.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmFactoryException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

/** Makes digest and signature algorithms; subclasses named in the init properties make them. */
public class AlgorithmFactoryDefaultImpl {

  /** The factory the init property "algorithmFactory" names. */
  public static AlgorithmFactoryDefaultImpl getInstance() throws AlgorithmFactoryException {
    try {
      return (AlgorithmFactoryDefaultImpl) IXSILInit.createInstance("algorithmFactory");
    } catch (Exception ex) {
      throw new AlgorithmFactoryException("AlgorithmFactory.00", ex);
    }
  }

  /**
   * Always throws in this stub, unlike IXSIL's default factory, which makes the algorithms it
   * knows.
   */
  public DigestAlgorithm createDigestAlgorithm(URI algorithmURI) throws AlgorithmFactoryException {
    throw new AlgorithmFactoryException("AlgorithmFactory.02", new Object[] {algorithmURI}, null);
  }

  public SignatureAlgorithm createSignatureAlgorithm(URI algorithmURI) throws AlgorithmFactoryException {
    throw new AlgorithmFactoryException("AlgorithmFactory.02", new Object[] {algorithmURI}, null);
  }
}
