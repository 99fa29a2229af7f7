// Stands in for the maker's crypto-toolkit class iaik.x509.X509ExtensionException (toolkit not available).
package iaik.x509;

/**
 * Thrown on an error with a certificate or CRL extension.
 */
public class X509ExtensionException extends Exception {

  public X509ExtensionException(String msg) {
    super(msg);
  }
}
