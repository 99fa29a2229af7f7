package iaik.pki.pathconstruction;

/**
 * The certificate chains built from a certificate to trust anchors.
 */
public interface ConstructionResult {

  /** The number of chains built. */
  public int getChainsCount();
}
