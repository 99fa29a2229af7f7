// Stands in for the maker's IXSIL class iaik.ixsil.init.IXSILConstants.
package iaik.ixsil.init;

/** Namespace constants of XML signatures. */
public interface IXSILConstants {

  /** Namespace of the XML signature attributes: none. */
  String NAMESPACE_URI_XMLSIGNATURE_ATTR_ = null;
}
