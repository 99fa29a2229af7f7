package iaik.server.modules.keys;

import iaik.IAIKException;

/**
 * Thrown when a key ID names no key of the module.
 */
public class UnknownKeyException extends IAIKException {


    public UnknownKeyException(String reason, Throwable wrapped, String nonStandardDetails) {
        super(reason, wrapped, nonStandardDetails);
    } // UnknownKeyException


} // UnknownKeyException
