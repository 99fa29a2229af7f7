// Stands in for the maker's IXSIL class iaik.ixsil.algorithms.DigestAlgorithm.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.InputStream;

/** A digest algorithm: hashes its input. */
public abstract class DigestAlgorithm extends Algorithm {

  protected InputStream input_;

  public void setInput(InputStream input) {
    input_ = input;
  }

  /** The digest value of the input. */
  public abstract InputStream digest() throws AlgorithmException;
}
