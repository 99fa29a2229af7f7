package iaik.server.modules.keys;

import iaik.IAIKException;

/**
 * Thrown when creating a signature value fails.
 */
public class SignatureValueCreationException extends IAIKException {


    public SignatureValueCreationException(String reason, Throwable wrapped, String nonStandardDetails) {
        super(reason, wrapped, nonStandardDetails);
    } // SignatureValueCreationException


} // SignatureValueCreationException
