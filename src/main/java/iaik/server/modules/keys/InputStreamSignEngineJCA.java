package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.TransactionLogger;
import iaik.signature.utils.SignatureInputStream;

import java.io.InputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * This class is the <code>InputStreamSignEngineJCA</code> wrapping a JCA
 * {@link Signature Signature} engine with an IAIK
 * <code>SignatureInputStream</code> for counting the bytes signed plus
 * tracking whether the stream is at EOF.
 */
class InputStreamSignEngineJCA extends TransactionLogger implements InputStreamSignEngine {


    /**
     * The stream from which the data to sign is read.
     */
    protected InputStream data_;


    /**
     * The JCA signature engine to wrap with the IAIK SignatureInputStream.
     */
    protected Signature signatureEngine_;


    /**
     * The created SignatureInputStream.
     */
    protected SignatureInputStream signatureInputStream_;


    /**
     * Creates an <code>InputStreamSignEngineJCA</code>.
     *
     * @param data the stream from which the data to sign is read.
     *
     * @param signatureEngine the JCA signature engine wrapped with the IAIK SignatureInputStream.
     *
     * @param log an optional log instance for debugging. May be <code>null</code>.
     *
     * @param transactionId a unique <code>TransactionID</code> instance for
     *                      correlating debugging messages.
     */
    protected InputStreamSignEngineJCA(
            InputStream data,Signature signatureEngine, Log log,
            TransactionId transactionId) {
        // call super constructor
        super(log, transactionId);

        // check parameters
        if (data == null) {
            // Both arguments are checked up front, so a null fails at construction rather than at
            // the first read or sign.
            throw new NullPointerException(
                    "Argument \"data\" must not be null.");
        }
        if (signatureEngine == null) {
            throw new NullPointerException(
                    "Argument \"signatureEngine\" must not be null.");
        }

        // set attributes
        this.data_ = data;
        this.signatureEngine_ = signatureEngine;
        this.transactionId_ = transactionId;
    } // InputStreamSignEngineJCA()


    /**
     * @see iaik.server.modules.keys.InputStreamSignEngine#getInputStream()
     */
    public InputStream getInputStream() {
        // The wrapper is created once. Repeated calls return the same stream, so the byte count
        // and the data fed to the engine accumulate across callers.
        if (this.signatureInputStream_ == null) {
            this.signatureInputStream_ = new SignatureInputStream(
                    this.data_, this.signatureEngine_, false);
        }
        return this.signatureInputStream_;
    } // getInputStream()


    /**
     * @see iaik.server.modules.keys.InputStreamSignEngine#create()
     */
    public byte[] create() throws SignatureValueCreationException {
        // create signature value
        byte[] signatureValue;
        try {
            // Only bytes actually read through the wrapper have been fed to the engine. A JCA
            // Signature resets after sign(), so calling create again without new reads signs no
            // data.
            signatureValue = this.signatureEngine_.sign();
        } catch (SignatureException ex) {
            // log error
            if (this.log_ != null) {
                this.log_.error(null, "Error creating signature value.", ex);
            }
            // throw Error
            throw new SignatureValueCreationException(
                    "Error creating signature value", ex,
                    this.getClass().getName() + ":1");
        }

        // log debugging message
        if (this.log_ != null) {
            this.log_.debug(null, "Created signature value.", null);
        }

        // finish
        return signatureValue;
    } // create


    /**
     * @see iaik.server.modules.keys.InputStreamSignEngine#isStreamClosed()
     */
    public boolean isStreamClosed() {
        // This and the counter methods below dereference the wrapper, which exists only after
        // getInputStream. Called earlier, they throw NullPointerException.
        return this.signatureInputStream_.isStreamClosed();
    } // isStreamClosed


    /**
     * @see iaik.server.modules.keys.InputStreamSignEngine#isStreamAtEOF()
     */
    public boolean isStreamAtEOF() {
        return this.signatureInputStream_.isStreamAtEOF();
    } // isStreamAtEOF()


    /**
     * @see iaik.server.modules.keys.InputStreamSignEngine#getBytesSigned()
     */
    public int getBytesSigned() {
        return this.signatureInputStream_.getBytesProcessed();
    } // getBytesSigned


    /**
     * @see iaik.server.modules.keys.InputStreamSignEngine#clearBytesSigned()
     */
    public int clearBytesSigned() {
        // The count before clearing is returned, so successive calls yield the bytes read since
        // the previous clear.
        return this.signatureInputStream_.clearBytesProcessed();
    } // clearBytesSigned()


} // class InputStreamSignEngineJCA
