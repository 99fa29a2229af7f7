// Stands in for the maker's IXSIL class iaik.ixsil.util.URI.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.URIException;

/** A URI reference kept as written; the part before the fragment must be a valid URI. */
public class URI {

  protected String uri_;

  public URI(String uri) throws URIException {
    int i = uri.indexOf('#');
    try {
      new java.net.URI(i < 0 ? uri : uri.substring(0, i));
    } catch (Exception ex) {
      throw new URIException("URI.00", new Object[] {uri}, ex);
    }
    uri_ = uri;
  }

  /** The fragment (after '#'), or null. */
  public String getFragment() {
    int i = uri_.indexOf('#');
    return i < 0 ? null : uri_.substring(i + 1);
  }

  public String toString() {
    return uri_;
  }
}
