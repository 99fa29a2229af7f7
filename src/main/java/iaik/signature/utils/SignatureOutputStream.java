package iaik.signature.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * This is a <i>stream filter</i> (or <i/>wrapper</i>) that is byte-oriented
 * and allows for the passing of the data being written through to some
 * <i>consumer</i>, in this case an initialized and appropriately parameterized
 * instance of <code>java.security.Signature</code>.
 * <p>
 * Please see <code>java.security.Signature</code> for details on
 * setup requirements for this.
 * <p>
 * Here is an example.
 * <pre>
 *      // Open an output stream.
 *      FileOutputStream fos;
 *      fos = new FileOutputStream(System.getProperty("user.home") + File.separator
 *        + "disk1.bak");
 *      // Initialize the <code>Signature</code>.
 *      Signature sign = Signature.getInstance("SHA256withRSA");
 *      sign.initSign(privateKey);
 *      // Create this object and consume the data.
 *      SignatureOutputStream filter;
 *      filter = new SignatureOutputStream(fos, sign, true);
 *      filter.write(data, 0, data.length);
 *      filter.close();
 *      // Sign the data.
 *      byte[] signature = sign.sign();
 * </pre>
 * <p>
 * Such a filter stream can be used to pass the data written to an
 * <code>OutputStream</code> into the streaming operations of a
 * <code>Signature</code>.
 */
public class SignatureOutputStream
        extends FilterOutputStream {
    /**
     * Whether we are turned on or off. This determines whether outgoing data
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
     * decorated output stream only if <code>passThroughClose</code> is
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
    public SignatureOutputStream(OutputStream data, Signature signatureEngine, boolean passThroughClose) {
        // The superclass constructor must run first, so the null check comes after it.
        // FilterOutputStream itself accepts a null stream, so without this check the failure would
        // only appear on the first write.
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
        if (null == signatureEngine) {
            throw new NullPointerException(
                    "Argument \"signatureEngine\" must not be null.");
        }

        // Bytes written before this swap stay in the previous engine. The byte count is not reset,
        // so it spans both engines until clearBytesProcessed is called.
        signatureEngine_ = signatureEngine;
    }


    /**
     * A pass-through of the corresponding write method to the stream being
     * decorated, except that the byte written is written to the signature engine
     * as well, if this object is <i>on</i>.
     * <p/>
     * <p>
     * Note that this method does <i>not</i> execute {@link
     * Signature#sign()}.
     *
     * @param dataByte The byte to write.
     * @throws IOException If an I/O error occurs.
     * @throws IOException If an error occurs updating the signature engine.
     */
    public void write(int dataByte)
            throws IOException {
        // Write byte to the stream.
        out.write(dataByte);
        // The stream is written first, so if out.write throws, the engine is not updated and the
        // signature covers only bytes the stream accepted.
        if (on_) {
            try {
                // OutputStream.write(int) writes only the low eight bits, and the cast feeds the
                // engine that same byte. For example, 0x1FF goes out and is signed as 0xFF.
                signatureEngine_.update((byte) dataByte);
                bytesProcessed_++;
            } catch (SignatureException ses) {
                // SignatureException is not an IOException, so it is wrapped to fit the stream
                // contract. Only its text is carried over, not the exception itself as cause.
                throw new IOException("Error updating signature engine: "
                        + ses.toString());
            }
        }
        // Else: Do nothing, just propagate.
    }


    /**
     * A pass-through of the corresponding write method to the stream being
     * decorated, except that the written data is written to the signature engine
     * as well, if this object is <i>on</i>.
     * <p/>
     * <p>
     * Note that this method does <i>not</i> execute {@link
     * Signature#sign()}.
     *
     * @param buffer The bytes to write.
     * @param offset The position in the buffer to start from.
     * @param length The number of bytes to write.
     * @throws IOException If an I/O error occurs.
     * @throws IOException If an error occurs updating the signature engine.
     */
    public void write(byte[] buffer, int offset, int length)
            throws IOException {
        // Write bytes to the stream.
        out.write(buffer, offset, length);

        // This override forwards the whole block to the decorated stream in one call and updates
        // the engine once. FilterOutputStream's default would instead issue one write(int) per
        // byte. As in write(int), the stream write comes before the update.
        if (on_) {
            try {
                signatureEngine_.update(buffer, offset, length);
                // The full length is counted because a successful out.write has consumed all of
                // it. Bytes written while off are not counted.
                bytesProcessed_ += length;
            } catch (SignatureException ses) {
                throw new IOException("Error updating signature engine: "
                        + ses.toString());
            }
        }
        // Else: Do nothing, just propagate.
    }


    /**
     * A pass-through of the corresponding write method to the stream being
     * decorated, except that the written data is written to the signature engine
     * as well, if this object is <i>on</i>.
     * <p/>
     * <p>
     * Note that this method does <i>not</i> execute {@link
     * Signature#sign()}.
     *
     * @param buffer The bytes to write.
     * @throws IOException If an I/O error occurs.
     * @throws IOException If an error occurs updating the signature engine.
     */
    public void write(byte[] buffer)
            throws IOException {
        // Routed through the three-argument write so every bulk write feeds the engine exactly
        // once. A null buffer fails here with NullPointerException.
        write(buffer, 0, buffer.length);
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
        int oldBytesProcessed = bytesProcessed_;
        bytesProcessed_ = 0;
        return oldBytesProcessed;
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
        // Unlike FilterOutputStream.close, nothing is flushed here. With passThroughClose false,
        // data buffered in the decorated stream stays pending until its owner flushes or closes
        // it.
        if (passThroughClose_) {
            out.close();
        }
        // Set only after out.close returns, so if that call throws, the object still reports
        // itself open.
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
        buffer.append(out.toString());
        buffer.append('|');
        buffer.append(signatureEngine_.toString());
        return buffer.toString();
    }
}
