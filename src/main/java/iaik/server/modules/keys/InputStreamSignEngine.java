package iaik.server.modules.keys;

import java.io.InputStream;

/**
 * <p>The <code>InputStreamSignEngine</code> is used to sign data delivered to an {@link java.io.InputStream} while
 * ensuring that the signature value is calculated over the data actually read from the stream instead of all
 * available data.</p>
 */
public interface InputStreamSignEngine {


    /**
     * Returns the stream for reading the data to sign.
     * @return the stream for reading the data to sign.
     */
    public abstract InputStream getInputStream();


    /**
     * Finalizes the signature generation and returns the signature.
     * @return the signature calculated over all the data read from the stream.
     * @throws SignatureValueCreationException if an error occurs creating the signature value.
     */
    public abstract byte[] create() throws SignatureValueCreationException;


    /**
     * Determines whether this stream is closed.
     *
     * @return <code>true</code> if the stream is closed; <code>false</code> otherwise.
     */
    public abstract boolean isStreamClosed();


    /**
     * Determines whether this stream is at EOF.
     *
     * @return <code>true</code> if the stream is at EOF; <code>false</code> otherwise.
     */
    public abstract boolean isStreamAtEOF();


    /**
     * Returns the number of bytes read so far.
     *
     * @return the number of bytes read so far.
     */
    public abstract int getBytesSigned();


    /**
     * Clears the number of bytes read so far and returns its previous value.
     *
     * @return the number of bytes read so far before clearing it.
     */
    public abstract int clearBytesSigned();


} // InputStreamSignEngine
