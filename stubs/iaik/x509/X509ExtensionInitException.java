// Stands in for the maker's crypto-toolkit class iaik.x509.X509ExtensionInitException (toolkit not available).
package iaik.x509;

/**
 * Thrown when an extension value cannot be parsed.
 */
public class X509ExtensionInitException extends X509ExtensionException {

  public X509ExtensionInitException(String msg) {
    super(msg);
  }
}
