package iaik.server.modules.xml;

/**
 * A transform of a reference.
 */
public interface Transformation {

  /** The URI of the transform algorithm. */
  public String getAlgorithmURI();
}
