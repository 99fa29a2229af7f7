/*
 * Streams data through SignatureInputStream and SignatureOutputStream and checks that the wrapped
 * Signature sees exactly the bytes passed while the stream is switched on. Those bytes are checked
 * against a one-shot SHA256withRSA signature over the same bytes. The third constructor argument
 * decides whether close also closes the wrapped stream. One shared static RSA key pair serves
 * every test.
 */
package iaik.signature.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iaik.TestHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.Signature;

import org.junit.BeforeClass;
import org.junit.Test;

public class SignatureStreamTest
{

  private static KeyPair keys_;

  private static final byte[] DATA = "data that streams through the signature".getBytes();

  @BeforeClass
  public static void makeKeys() throws Exception
  {
    keys_ = TestHelper.rsaKeyPair(1024);
  }

  private static Signature signer() throws Exception
  {
    Signature signature = Signature.getInstance("SHA256withRSA");
    signature.initSign(keys_.getPrivate());
    return signature;
  }

  private static byte[] signAtOnce(byte[] data) throws Exception
  {
    Signature signature = signer();
    signature.update(data);
    return signature.sign();
  }

  @Test
  public void signsAndVerifiesWhileStreaming() throws Exception
  {
    SignatureInputStream in = new SignatureInputStream(new ByteArrayInputStream(DATA), signer(), true);
    // The 39-byte DATA arrives through a 7-byte buffer, five full reads and one of 4, so signing
    // must carry over between reads.
    byte[] buffer = new byte[7];
    while (in.read(buffer) != -1) {
    }
    assertTrue(in.isStreamAtEOF());
    // SHA256withRSA signatures are deterministic, so a signature fed piece by piece equals the one
    // made over all the bytes at once.
    assertArrayEquals(signAtOnce(DATA), in.getSignature().sign());

    Signature verifier = Signature.getInstance("SHA256withRSA");
    verifier.initVerify(keys_.getPublic());
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    // Used with a verifying Signature, the output stream still writes every byte unchanged to the
    // sink.
    SignatureOutputStream out = new SignatureOutputStream(sink, verifier, true);
    // Writes the first byte on its own and the rest as one array, so both write paths feed the
    // verifier.
    out.write(DATA[0]);
    out.write(DATA, 1, DATA.length - 1);
    assertArrayEquals(DATA, sink.toByteArray());
    assertTrue(out.getSignature().verify(signAtOnce(DATA)));
  }

  @Test
  public void bytesPassedWhileOffAreNotSignedNorCounted() throws Exception
  {
    SignatureInputStream in = new SignatureInputStream(new ByteArrayInputStream(DATA), signer(), false);
    in.read(new byte[4]);
    // setOn returns the previous state: the stream starts on, so this yields true and the next
    // call yields false.
    assertTrue(in.setOn(false));
    // Bytes 4 through 7 (one single read plus three) pass while off and are neither signed nor
    // counted.
    in.read();
    in.read(new byte[3]);
    assertFalse(in.setOn(true));
    // The rest is read from offset 8, so the signed bytes are the first 4 plus these n.
    int n = in.read(new byte[DATA.length]);
    byte[] signed = new byte[4 + n];
    System.arraycopy(DATA, 0, signed, 0, 4);
    System.arraycopy(DATA, 8, signed, 4, n);
    assertEquals(4 + n, in.getBytesProcessed());
    assertArrayEquals(signAtOnce(signed), in.getSignature().sign());

    SignatureOutputStream out = new SignatureOutputStream(new ByteArrayOutputStream(), signer(), false);
    out.write(DATA, 0, 4);
    out.setOn(false);
    out.write(DATA, 4, 4);
    out.write(DATA[8]);
    out.setOn(true);
    out.write(DATA, 9, DATA.length - 9);
    // Five bytes were written while off (four as an array, one alone), leaving 39 - 5 = 34 signed;
    // clearBytesProcessed returns that count and resets it to 0.
    assertEquals(DATA.length - 5, out.clearBytesProcessed());
    assertEquals(0, out.getBytesProcessed());
    byte[] expected = new byte[DATA.length - 5];
    System.arraycopy(DATA, 0, expected, 0, 4);
    System.arraycopy(DATA, 9, expected, 4, DATA.length - 9);
    assertArrayEquals(signAtOnce(expected), out.getSignature().sign());
  }

  @Test
  public void closePassesThroughOnlyWhenAsked() throws Exception
  {
    // A one-element array lets the anonymous stream subclasses set a flag the test can read.
    final boolean[] closed = new boolean[1];
    InputStream source = new ByteArrayInputStream(DATA) {
      public void close()
      {
        closed[0] = true;
      }
    };
    SignatureInputStream kept = new SignatureInputStream(source, signer(), false);
    kept.close();
    // The wrapper reports itself closed even though its source stays open.
    assertTrue(kept.isStreamClosed());
    assertFalse(closed[0]);
    new SignatureInputStream(source, signer(), true).close();
    assertTrue(closed[0]);

    // This sink's close clears the flag, which the input part left true, so an unchanged flag
    // proves the sink was not closed.
    ByteArrayOutputStream sink = new ByteArrayOutputStream() {
      public void close()
      {
        closed[0] = false;
      }
    };
    SignatureOutputStream out = new SignatureOutputStream(sink, signer(), false);
    out.close();
    assertTrue(out.isStreamClosed());
    assertTrue(closed[0]);
    new SignatureOutputStream(sink, signer(), true).close();
    assertFalse(closed[0]);
  }
}
