package iaik.server.modules.keys;

import iaik.IAIKException;

/**
 * Thrown when no key can be used as asked.
 */
public class UnavailableKeyException extends IAIKException {


    public UnavailableKeyException(String reason, Throwable wrapped, String nonStandardDetails) {
        super(reason, wrapped, nonStandardDetails);
    } // UnavailableKeyException


} // UnavailableKeyException
