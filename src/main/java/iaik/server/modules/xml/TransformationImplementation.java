/*
 * Holds a transform's algorithm URI, which both the getter and toString return unchanged.
 */
package iaik.server.modules.xml;

/**
 * A transform given by its algorithm URI.
 */
public class TransformationImplementation implements Transformation {
  protected String algorithmURI_;

  public TransformationImplementation(String algorithmURI) {
    algorithmURI_ = algorithmURI;
  }

  public String getAlgorithmURI() {
    return algorithmURI_;
  }

  public String toString() {
    return algorithmURI_;
  }
}
