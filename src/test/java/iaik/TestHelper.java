package iaik;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes the keys, certificates, CRLs, key stores and signed XML the tests use (BouncyCastle, Santuario).
 */
public class TestHelper
{

  public static final long DAY = 24L * 60 * 60 * 1000;

  private static long serial_ = System.currentTimeMillis();

  /** A new RSA key pair of the given size. */
  public static KeyPair rsaKeyPair(int bits) throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(bits);
    return generator.generateKeyPair();
  }

  /** A new 2048 bit RSA key pair. */
  public static KeyPair rsaKeyPair() throws Exception
  {
    return rsaKeyPair(2048);
  }

  /** A date the given number of days from now (negative: in the past). */
  public static Date days(int days)
  {
    return new Date(System.currentTimeMillis() + days * DAY);
  }

  /**
   * A certificate for subject and key, issued by issuer with issuerKey (SHA256withRSA),
   * valid from notBefore to notAfter,, a subject key identifier and the given extensions.
   */
  public static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
      Date notBefore, Date notAfter, Extension[] extensions) throws Exception
  {
    X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
        BigInteger.valueOf(serial_++), notBefore, notAfter, new X500Name(subject), key);
    JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
    for (int i = 0; extensions != null && i < extensions.length; i++) {
      builder.addExtension(extensions[i]);
    }
    return new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
  }

  /** A CA certificate (basic constraints CA, key usage keyCertSign and cRLSign) valid for a year around now. */
  public static X509Certificate caCertificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey)
      throws Exception
  {
    return certificate(subject, key, issuer, issuerKey, days(-1), days(365), new Extension[] {
        new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()),
        new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign).getEncoded()) });
  }

  /** An end-entity certificate with key usage digitalSignature and nonRepudiation valid for a year around now. */
  public static X509Certificate eeCertificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey)
      throws Exception
  {
    return certificate(subject, key, issuer, issuerKey, days(-1), days(365), new Extension[] {
        new Extension(Extension.keyUsage, true,
            new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation).getEncoded()) });
  }

  /** Writes bytes to a file. */
  public static File write(File file, byte[] data) throws Exception
  {
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(data);
    } finally {
      out.close();
    }
    return file;
  }

  /** Writes a PKCS#12 key store holding one key entry with its chain under alias, protected by pin. */
  public static File pkcs12(File file, String alias, PrivateKey key, Certificate[] chain, String pin)
      throws Exception
  {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry(alias, key, pin.toCharArray(), chain);
    OutputStream out = new FileOutputStream(file);
    try {
      keyStore.store(out, pin.toCharArray());
    } finally {
      out.close();
    }
    return file;
  }

  // ---- path validation (certificates with extensions, stores) ----

  // ---- CRLs ----

  /**
   * A DER CRL of issuer signed with key (SHA256withRSA), issued at thisUpdate; entries are
   * {serial BigInteger, revocation Date, reason Integer (0: no reason code)}; extensions may be null.
   */
  public static byte[] crl(String issuer, PrivateKey key, Date thisUpdate, Object[][] entries, Extension[] extensions)
      throws Exception
  {
    X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name(issuer), thisUpdate);
    builder.setNextUpdate(new Date(thisUpdate.getTime() + DAY));
    for (int i = 0; entries != null && i < entries.length; i++) {
      builder.addCRLEntry((BigInteger) entries[i][0], (Date) entries[i][1], ((Integer) entries[i][2]).intValue());
    }
    for (int i = 0; extensions != null && i < extensions.length; i++) {
      builder.addExtension(extensions[i]);
    }
    return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)).getEncoded();
  }

  /**
   * A CRLDistributionPoints extension naming url, limited to the ReasonFlags bits given (0: all reasons),
   * with the CRL issuer crlIssuer (null: none).
   */
  public static Extension crlDistributionPoint(String url, int reasons, String crlIssuer) throws Exception
  {
    DistributionPoint dp = new DistributionPoint(new DistributionPointName(new GeneralNames(
        new GeneralName(GeneralName.uniformResourceIdentifier, url))), reasons == 0 ? null : new ReasonFlags(reasons),
        crlIssuer == null ? null : new GeneralNames(new GeneralName(new X500Name(crlIssuer))));
    return new Extension(Extension.cRLDistributionPoints, false,
        new CRLDistPoint(new DistributionPoint[] { dp }).getEncoded());
  }

  // ---- crypto modules and tokens ----

  // ---- key modules ----

  // ---- signed XML ----

}
