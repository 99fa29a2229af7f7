package iaik.signature.utils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * This is a <i>stream filter</i> (or <i/>wrapper</i>) that is byte-oriented and
 * allows for the passing of the data being read through to some <i>consumer</i>,
 * in this case an initialized and appropriately parameterized instance of
 * <code>java.security.Signature</code>.
 * <p>
 * Please read the class comment of <code>iaik.signature.utils.SignatureOutputStream</code>
 * for details of how to set up the <i>consumer</i> appropriately.
 */
public class SignatureInputStream
        extends FilterInputStream {
    /**
     * Whether we are turned on or off. This determines whether incoming data
     * are passed to the signature engine.
     */
    protected boolean on_ = true;
    /**
     * The destination for the pass-through.
     */
    protected Signature signatureEngine_;
    /**
     * Whether <code>close()</code> has been called.
     */
    protected boolean isClosed_;
    /**
     * Whether we are at end-of-stream.
     */
    protected boolean isAtEOF_;
    /**
     * The number of bytes that have been processed since object creation or
     * the last call to <code>clearBytesProcessed()</code>, whichever came later.
     */
    protected int bytesProcessed_;
    /**
     * Whether to close the stream when {@link #close()} is called.
     */
    protected boolean passThroughClose_;


    /**
     * Creates an object of this class with the given parameters.
     * <p>
     * Note that the <code>close()</code> method on this class closes the
     * decorated input stream only if <code>passThroughClose</code> is
     * <code>true</code>. The <code>setSignature(Signature)</code> method
     * does not close it.
     * <p/>
     * <p>
     * This object will be turned on and the stream is open.
     *
     * @param data             The stream that is to be decorated. It may not be
     *                         <code>null</code>.
     * @param signatureEngine  The engine instance to use for the streaming
     *                         operation. It may not be <code>null</code> and must be
     *                         properly initialized at this point.
     * @param passThroughClose Whether the {@link #close()} call should also close the stream
     *                         being decorated.
     */
    public SignatureInputStream(InputStream data, Signature signatureEngine, boolean passThroughClose) {
        // The superclass constructor must run first, so the null check comes after it.
        // FilterInputStream itself accepts a null stream, so without this check the failure would
        // only appear on the first read.
        super(data);
        if (null == data) {
            throw new NullPointerException(
                    "Argument \"data\" must not be null.");
        }
        // Reuses the setter so the null rule for the engine is enforced in one place.
        setSignature(signatureEngine);
        passThroughClose_ = passThroughClose;
    }


    /**
     * Returns the <code>Signature</code> engine. It will never be
     * <code>null</code>.
     *
     * @return The <code>Signature</code> engine.
     */
    public Signature getSignature() {
        // Never null, because both the constructor and setSignature reject null.
        return signatureEngine_;
    }


    /**
     * Sets the <code>Signature</code> engine. The new engine must be properly
     * initialized and this object will immediately start using it for the
     * streaming operations.
     * <p>
     * Note, however, that a previous engine will <i>not</i> be freed up
     * automatically. This is your responsibility.
     *
     * @param signatureEngine A <code>Signature</code> whose update facilities are
     *                        to be used with this stream.
     */
    public void setSignature(Signature signatureEngine) {
        // Rejecting null here means the read paths need no null checks of their own.
        if (null == signatureEngine) {
            throw new NullPointerException(
                    "Argument \"signatureEngine\" must not be null.");
        }

        // Bytes read before this swap stay in the previous engine. The byte count is not reset, so
        // it spans both engines until clearBytesProcessed is called.
        signatureEngine_ = signatureEngine;
    }


    /**
     * A pass-through of the corresponding read method to the stream being
     * decorated, except that the read byte is written to the signature engine
     * as well, if this object is <i>on</i>.
     * <p/>
     * <p>
     * Note that this method does <i>not</i> execute {@link
     * Signature#sign()}.
     *
     * @return The next byte of data, or <code>-1</code> if the end of the
     *         stream is reached.
     * @throws EOFException If the decorated stream throws it.
     * @throws IOException  If an I/O error occurs.
     * @throws IOException  If an error occurs updating the signature engine.
     */
    public int read()
            throws IOException {
        int retval;

        // Read byte from the stream.
        try {
            // Returns 0..255 for a byte, or -1 at end of stream.
            retval = in.read();
        } catch (EOFException eof) {
            // The flag is set before rethrowing, so isStreamAtEOF still reports end of stream when
            // the decorated stream signals it by exception.
            isAtEOF_ = true;
            throw eof;
        }

        // End of stream reaches neither the engine nor the count.
        if (retval <= -1) {
            isAtEOF_ = true;
        } else if (on_) {
            try {
                // The cast keeps the low eight bits, so 200 becomes -56 with the same bit pattern
                // the stream delivered.
                signatureEngine_.update((byte) retval);
                bytesProcessed_++;
            } catch (SignatureException ses) {
                // SignatureException is not an IOException, so it is wrapped to fit the stream
                // contract. Only its text is carried over, not the exception itself as cause.
                throw new IOException("Error updating signature engine: "
                        + ses.toString());
            }
        }
        // Else: Do nothing, just propagate.

        return retval;
    }


    /**
     * A pass-through of the corresponding read method to the stream being
     * decorated, except that the read data is written to the signature engine
     * as well, if this object is <i>on</i>.
     * <p/>
     * <p>
     * Note that this method does <i>not</i> execute {@link
     * Signature#sign()}.
     *
     * @param buffer The buffer to write the data read from the decorated stream
     *               to. This array is modified.
     * @param offset The position in the buffer to write to.
     * @param length The number of bytes to read at most.
     * @return The number of bytes actually read or <code>-1</code> if the end
     *         of the stream is reached.
     * @throws EOFException If the decorated stream throws it.
     * @throws IOException  If an I/O error occurs.
     * @throws IOException  If an error occurs updating the signature engine.
     */
    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        int retval;

        // Read bytes from the stream.
        try {
            // May return fewer bytes than length, or 0 when length is 0.
            retval = in.read(buffer, offset, length);
        } catch (EOFException eof) {
            isAtEOF_ = true;
            throw eof;
        }

        if (retval <= -1) {
            isAtEOF_ = true;
        } else if (on_) {
            try {
                // Only the retval bytes actually filled are fed. Asking for 100 and getting 40
                // updates the engine with buffer[offset..offset+39] and adds 40. Bytes read while
                // off are neither fed nor counted.
                signatureEngine_.update(buffer, offset, retval);
                bytesProcessed_ += retval;
            } catch (SignatureException ses) {
                throw new IOException("Error updating signature engine: "
                        + ses.toString());
            }
        }
        // Else: Do nothing, just propagate.

        return retval;
    }


    /**
     * A pass-through of the corresponding read method to the stream being
     * decorated, except that the read data is written to the signature engine
     * as well, if this object is <i>on</i>.
     * <p/>
     * <p>
     * Note that this method does <i>not</i> execute {@link
     * Signature#sign()}.
     *
     * @param buffer The buffer to write the data read from the decorated stream
     *               to.
     * @return The number of bytes actually read or <code>-1</code> if the end
     *         of the stream is reached.
     * @throws EOFException If the decorated stream throws it.
     * @throws IOException  If an I/O error occurs.
     * @throws IOException  If an error occurs updating the signature engine.
     */
    public int read(byte[] buffer)
            throws IOException {
        // Routed through the three-argument read so every bulk read feeds the engine exactly once.
        // A null buffer fails here with NullPointerException.
        return read(buffer, 0, buffer.length);
    }


    /**
     * Tells whether this decorated stream is turned on.
     *
     * @return Whether this decorated stream is turned on.
     */
    public boolean isOn() {
        return on_;
    }


    /**
     * Turn this decorated stream on or off and return the previous state.
     * <p>
     * This object will be activated initially.
     *
     * @param on Whether to turn on this decorated stream.
     * @return The previous on state of this decorated stream.
     */
    public boolean setOn(boolean on) {
        // Returning the old state lets a caller pause and restore, as in boolean was =
        // setOn(false); ...; setOn(was).
        boolean oldOn = on_;
        on_ = on;
        return oldOn;
    }


    /**
     * Tells whether this decorated stream has reached end-of-stream.
     *
     * @return Whether the end of the stream has been reached.
     */
    public boolean isStreamAtEOF() {
        return isAtEOF_;
    }


    /**
     * Gets the number of bytes processed by the signature engine since object
     * creation or the last call to <code>clearBytesProcessed()</code>,
     * whichever came later.
     * <p>
     * Before the first bytes have been processed, this number is zero.
     *
     * @return Number of bytes that have been processed up to now.
     */
    public int getBytesProcessed() {
        return bytesProcessed_;
    }


    /**
     * Clears the number of bytes processed so far and returns this value.
     *
     * @return The number of bytes processed so far before cleaning up.
     */
    public int clearBytesProcessed() {
        // Reading and zeroing in one call lets a caller measure successive sections without losing
        // bytes in between.
        int oldBytesRead = bytesProcessed_;
        bytesProcessed_ = 0;
        return oldBytesRead;
    }


    /**
     * A pass-through of the corresponding close method to the stream being
     * decorated, except that the stream being decorated will be closed only if
     * <code>passThroughClose</code> has been specified as <code>true</code>
     * on this object.
     * <p/>
     * <p>
     * Note that this method does not perform a sign or verify operation on
     * the signature engine. This is your responsibility.
     *
     * @throws IOException If an I/O error occurs.
     */
    public void close()
            throws IOException {
        // With passThroughClose false the decorated stream stays open, and its owner must close
        // it.
        if (passThroughClose_) {
            in.close();
        }
        // Set only after in.close returns, so if that call throws, the object still reports itself
        // open.
        isClosed_ = true;
    }


    /**
     * Tells whether this decorated stream is closed.
     *
     * @return Whether this decorated stream is closed.
     */
    public boolean isStreamClosed() {
        return isClosed_;
    }


    /**
     * Dumps this object as a string.
     *
     * @return A string representation of this object.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(32);
        buffer.append(in.toString());
        buffer.append('|');
        buffer.append(signatureEngine_.toString());
        return buffer.toString();
    }
}
