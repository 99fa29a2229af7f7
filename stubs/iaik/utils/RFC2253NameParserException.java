// Stands in for the maker's crypto-toolkit class iaik.utils.RFC2253NameParserException (toolkit not available).
package iaik.utils;

/**
 * Thrown when a name cannot be given in RFC 2253 form.
 */
public class RFC2253NameParserException extends Exception {
}
