/*
 * Checks crypto modules against the JDK. A SHA256withRSA signature over DATA is made once with a
 * JDK Signature, and hashAndVerify then requires a module's array and stream hashes, array and
 * stream verifications and raw verification to agree with the JDK. The tests run it on the
 * default, composite and hardware modules. They also cover rejected signatures and keys, raw DSA
 * over a long hash, unknown algorithms, the composite's choice between child modules, and cloning
 * with a separate transaction id.
 */
package iaik.server.modules.crypto;

import static org.junit.Assert.*;

import iaik.TestHelper;
import iaik.logging.TransactionId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class CryptoModuleTest
{
  static final byte[] DATA = "data to hash and sign".getBytes();

  /**
   * Has 19 bytes, so with the 32-byte SHA-256 digest it forms the 51-byte block passed to the raw
   * RSA check.
   */
  static final byte[] SHA256_DIGEST_INFO_PREFIX = { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01,
      0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

  static KeyPair keys_;

  /**
   * Made once in sign() and shared by every test, and the tamper tests change only clones of it.
   */
  static byte[] signature_;

  @BeforeClass
  public static void sign() throws Exception
  {
    keys_ = TestHelper.rsaKeyPair(2048);
    Signature signature = Signature.getInstance("SHA256withRSA");
    signature.initSign(keys_.getPrivate());
    signature.update(DATA);
    signature_ = signature.sign();
  }

  /** Hashes (array, both streams) and verifies (array, both streams, raw); all must match the JDK. */
  static void hashAndVerify(CryptoModule module) throws Exception
  {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(DATA);
    assertArrayEquals(digest, module.hash(DATA, "SHA-256"));
    InputStreamHashEngine in = module.getInputStreamHashEngine(new ByteArrayInputStream(DATA), "SHA-256");
    // Reads to the end so the whole of DATA passes through the engine before its hash is taken.
    in.getInputStream().readAllBytes();
    assertArrayEquals(digest, in.getHash());
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    OutputStreamHashEngine out = module.getOutputStreamHashEngine(sink, "SHA-256");
    out.getOutputStream().write(DATA);
    assertArrayEquals(digest, out.getHash());
    // The output engine must also pass the written bytes on to the sink unchanged.
    assertArrayEquals(DATA, sink.toByteArray());

    assertTrue(module.verifySignatureValue(DATA, signature_, keys_.getPublic(), "SHA256withRSA"));
    InputStreamVerifyEngine vin = module.getInputStreamVerifyEngine(new ByteArrayInputStream(DATA), keys_.getPublic(),
        "SHA256withRSA");
    vin.getInputStream().readAllBytes();
    assertTrue(vin.verify(signature_));
    OutputStreamVerifyEngine vout = module.getOutputStreamVerifyEngine(new ByteArrayOutputStream(), keys_.getPublic(),
        "SHA256withRSA");
    vout.getOutputStream().write(DATA);
    assertTrue(vout.verify(signature_));
    // The raw check takes the prepared block instead of the data, so the test builds it from the
    // prefix and the JDK digest.
    byte[] prepared = new byte[SHA256_DIGEST_INFO_PREFIX.length + digest.length];
    System.arraycopy(SHA256_DIGEST_INFO_PREFIX, 0, prepared, 0, SHA256_DIGEST_INFO_PREFIX.length);
    System.arraycopy(digest, 0, prepared, SHA256_DIGEST_INFO_PREFIX.length, digest.length);
    assertTrue(module.verifyRawSignatureValue(prepared, signature_, keys_.getPublic(), "RSA"));
  }

  static String provider(InputStreamHashEngine engine)
  {
    // Reads the engine's digest field directly, so the cast fails for any engine that is not a
    // HashEngineJCA.
    return ((HashEngineJCA) engine).messageDigest_.getProvider().getName();
  }

  static InputStream none()
  {
    // Empty input is enough where the test only inspects the chosen provider.
    return new ByteArrayInputStream(new byte[0]);
  }

  @Test
  public void defaultModuleHashesVerifiesAndNamesAlgorithms() throws Exception
  {
    CryptoModule module = CryptoModuleFactory.getInstance(new TransactionId("t1"));
    hashAndVerify(module);
    assertTrue(module.getSupportedHashAlgorithms().contains("RIPEMD160"));
    assertTrue(module.getSupportedSignatureAlgorithms().contains("SHA1withRSA"));
    assertTrue(module.getSupportedRawSignatureAlgorithms().contains("RSA"));
  }

  @Test
  public void compositeModuleWithDefaultConfiguration() throws Exception
  {
    hashAndVerify(new CompositeCryptoModuleFactory(null).getCryptoModule(new TransactionId("t2")));
  }

  @Test
  public void hardwareModuleThroughPkcs11Provider() throws Exception
  {
    CryptoModule module = new HardwareCryptoModule(null, new TransactionId("t4"),
        new DefaultHardwareCryptoModuleConfiguration(null));
    hashAndVerify(module);
    // The digest behind the hash engine must come from a provider whose name carries the PKCS#11
    // prefix, not from a software provider.
    assertTrue(provider(module.getInputStreamHashEngine(none(), "SHA-256")).startsWith("IAIKPkcs11"));
  }

  @Test
  public void tamperedSignatureRejected() throws Exception
  {
    CryptoModule module = CryptoModuleFactory.getInstance(null);
    byte[] tampered = signature_.clone();
    // Flips the lowest bit of byte 10, and verification must return false rather than throw, as it
    // must for the three-byte value below.
    tampered[10] ^= 1;
    assertFalse(module.verifySignatureValue(DATA, tampered, keys_.getPublic(), "SHA256withRSA"));
    InputStreamVerifyEngine engine = module.getInputStreamVerifyEngine(new ByteArrayInputStream(DATA),
        keys_.getPublic(), "SHA256withRSA");
    engine.getInputStream().readAllBytes();
    assertFalse(engine.verify(tampered));
    assertFalse(module.verifySignatureValue(DATA, new byte[3], keys_.getPublic(), "SHA256withRSA"));
  }

  /** A raw DSA value over a hash longer than 20 bytes (the JDK's raw DSA takes only 20). */
  @Test
  public void rawDsaOverSha256Hash() throws Exception
  {
    KeyPair dsa = TestHelper.keyPair("DSA", 2048);
    Signature signature = Signature.getInstance("SHA256withDSA");
    signature.initSign(dsa.getPrivate());
    signature.update(DATA);
    // The 32-byte SHA-256 hash goes as it is to the raw DSA check.
    byte[] value = signature.sign(), hash = MessageDigest.getInstance("SHA-256").digest(DATA);
    CryptoModule module = CryptoModuleFactory.getInstance(null);
    assertTrue(module.verifyRawSignatureValue(hash, value, dsa.getPublic(), "DSA"));
    // Flipping a bit of the last byte of the encoded value must make the same check fail.
    value[value.length - 1] ^= 1;
    assertFalse(module.verifyRawSignatureValue(hash, value, dsa.getPublic(), "DSA"));
  }

  /**
   * InvalidKeyException resolves to this package's class, because java.security classes are
   * imported only by name.
   */
  @Test(expected = InvalidKeyException.class)
  public void keyOfWrongTypeRejected() throws Exception
  {
    // The EC key uses the provider's default parameters, and handing it to an RSA algorithm must
    // be refused.
    KeyPair ec = KeyPairGenerator.getInstance("EC").generateKeyPair();
    CryptoModuleFactory.getInstance(null).verifySignatureValue(DATA, signature_, ec.getPublic(), "SHA256withRSA");
  }

  @Test
  public void unknownAlgorithmUnavailable() throws Exception
  {
    CryptoModule[] modules = { CryptoModuleFactory.getInstance(null),
        new CompositeCryptoModuleFactory(null).getCryptoModule(null) };
    // The plain module and the composite module must each raise AlgorithmUnavailableException for
    // an unknown hash and an unknown signature algorithm, and the empty catches are the passing
    // path.
    for (int i = 0; i < modules.length; i++) {
      try {
        modules[i].hash(DATA, "SHA-0");
        fail();
      } catch (AlgorithmUnavailableException ex) {
      }
      try {
        modules[i].verifySignatureValue(DATA, signature_, keys_.getPublic(), "SHA256withFOO");
        fail();
      } catch (AlgorithmUnavailableException ex) {
      }
    }
  }

  @Test
  public void compositeChoosesChildSupportingTheAlgorithm() throws Exception
  {
    Map map = new HashMap();
    // Child modules are numbered so that the hardware module comes first and the software module
    // second.
    map.put("ModuleType.1", "HardwareCryptoModule");
    map.put("ModuleType.2", "SoftwareCryptoModule");
    CryptoModule module = new CompositeCryptoModuleFactory(new DefaultCompositeCryptoModuleConfiguration(map))
        .getCryptoModule(null);
    // SHA-256 is expected from the first child, the hardware one, while RIPEMD160 falls through to
    // the software child (provider BC), and the composite still lists RIPEMD160 as supported.
    assertTrue(provider(module.getInputStreamHashEngine(none(), "SHA-256")).startsWith("IAIKPkcs11"));
    assertEquals("BC", provider(module.getInputStreamHashEngine(none(), "RIPEMD160")));
    assertTrue(module.getSupportedHashAlgorithms().contains("RIPEMD160"));
  }

  @Test
  public void cloneIsIndependentWithOwnTransactionId() throws Exception
  {
    TransactionId t1 = new TransactionId("t1"), t2 = new TransactionId("t2");
    CompositeCryptoModule module = (CompositeCryptoModule) new CompositeCryptoModuleFactory(null).getCryptoModule(t1);
    // The copy gets its own child modules, and changing its transaction id must leave the original
    // and its children on t1.
    CompositeCryptoModule copy = (CompositeCryptoModule) module.clone();
    copy.setTransactionId(t2);
    assertSame(t1, module.transactionId_);
    assertSame(t2, copy.transactionId_);
    // Reads package-visible fields directly, and casts each child to TransactionLogger to see its
    // id.
    for (int i = 0; i < module.childCryptoModules_.size(); i++) {
      assertNotSame(module.childCryptoModules_.get(i), copy.childCryptoModules_.get(i));
      assertSame(t1, ((TransactionLogger) module.childCryptoModules_.get(i)).transactionId_);
      assertSame(t2, ((TransactionLogger) copy.childCryptoModules_.get(i)).transactionId_);
    }
  }
}
