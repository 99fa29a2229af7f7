package iaik.pki.pathconstruction;

/**
 * A construction result knowing the number of chains built.
 */
public class ConstructionResultImpl implements ConstructionResult {

  protected int chainsCount_;

  public ConstructionResultImpl(int chainsCount) {
    chainsCount_ = chainsCount;
  }

  public int getChainsCount() {
    return chainsCount_;
  }
}
