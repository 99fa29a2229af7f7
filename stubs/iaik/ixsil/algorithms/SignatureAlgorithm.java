// Stands in for the maker's IXSIL class iaik.ixsil.algorithms.SignatureAlgorithm.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.InputStream;

/** A signature algorithm: verifies a signature value over its input with the key it was given. */
public abstract class SignatureAlgorithm extends Algorithm {

  protected InputStream input_;

  public void setInput(InputStream input) {
    input_ = input;
  }

  /** Tells whether <code>signatureValue</code> (as in ds:SignatureValue) signs the input. */
  public abstract boolean verify(byte[] signatureValue) throws AlgorithmException;
}
