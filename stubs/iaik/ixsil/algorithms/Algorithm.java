// Stands in for the maker's IXSIL class iaik.ixsil.algorithms.Algorithm.
package iaik.ixsil.algorithms;

import iaik.ixsil.util.URI;

/** An algorithm named by a URI. */
public abstract class Algorithm {

  protected URI uri_;

  public URI getURI() {
    return uri_;
  }
}
