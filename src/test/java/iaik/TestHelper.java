package iaik;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.signature.Manifest;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureByteInput;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Makes the keys, certificates, CRLs, key stores and signed XML the tests use (BouncyCastle, Santuario).
 */
public class TestHelper
{

  /**
   * Milliseconds per day: 24 * 60 * 60 * 1000 = 86,400,000. The long literal makes the products
   * that use it long as well.
   */
  public static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * Starts at the current time and goes up by one per certificate, so certificates made in one run
   * get distinct serials.
   */
  private static long serial_ = System.currentTimeMillis();

  /** A new RSA key pair of the given size. */
  public static KeyPair rsaKeyPair(int bits) throws Exception
  {
    return keyPair("RSA", bits);
  }

  /** A new key pair of the algorithm ("RSA", "DSA") and size. */
  public static KeyPair keyPair(String algorithm, int bits) throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
    generator.initialize(bits);
    return generator.generateKeyPair();
  }

  /** A date the given number of days from now (negative: in the past). */
  public static Date days(int days)
  {
    // Multiplying by the long DAY widens days first; for example, days(365) adds 31,536,000,000 ms
    // without int overflow.
    return new Date(System.currentTimeMillis() + days * DAY);
  }

  /**
   * A certificate for subject and key, issued by issuer with issuerKey (SHA-256 with the key's algorithm),
   * valid from notBefore to notAfter, a subject key identifier and the given extensions.
   */
  public static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
      Date notBefore, Date notAfter, Extension[] extensions) throws Exception
  {
    X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
        BigInteger.valueOf(serial_++), notBefore, notAfter, new X500Name(subject), key);
    JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    // Every certificate gets a non-critical subject key identifier; passing another one in
    // extensions would add the same extension twice.
    builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
    for (int i = 0; extensions != null && i < extensions.length; i++) {
      builder.addExtension(extensions[i]);
    }
    // The algorithm name is built from the issuer key; for example, an RSA key gives
    // "SHA256withRSA" and a DSA key gives "SHA256withDSA".
    return new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256with" + issuerKey.getAlgorithm()).build(issuerKey)));
  }

  /** A CA certificate (basic constraints CA, key usage keyCertSign and cRLSign) valid for a year around now. */
  public static X509Certificate caCertificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey)
      throws Exception
  {
    // Valid from one day back, so the certificate is already valid when used; both extensions are
    // critical.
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
    Files.write(file.toPath(), data);
    return file;
  }

  /** Writes a PKCS#12 key store with entries {alias, PrivateKey, Certificate[]}. */
  public static File pkcs12(File file, Object[][] entries, String pin) throws Exception
  {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    // An empty store must be initialized with load(null, null) before entries can be set.
    keyStore.load(null, null);
    for (int i = 0; i < entries.length; i++) {
      // Keys use the store's own pin, matching SoftwareKeyModule, which unlocks keys with the
      // store password.
      keyStore.setKeyEntry((String) entries[i][0], (PrivateKey) entries[i][1], pin.toCharArray(),
          (Certificate[]) entries[i][2]);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    keyStore.store(out, pin.toCharArray());
    return write(file, out.toByteArray());
  }

  // ---- path validation (certificates with extensions, stores) ----

  /** The certificate as the crypto toolkit's (stand-in) certificate. */
  public static iaik.x509.X509Certificate iaik(X509Certificate cert) throws Exception
  {
    return new iaik.x509.X509Certificate(cert.getEncoded());
  }

  // ---- CRLs ----

  /**
   * A DER CRL of issuer signed with key (SHA-256 with the key's algorithm), issued at thisUpdate; entries are
   * {serial BigInteger, revocation Date, reason Integer (0: no reason code)}; extensions may be null.
   */
  public static byte[] crl(String issuer, PrivateKey key, Date thisUpdate, Object[][] entries, Extension[] extensions)
      throws Exception
  {
    X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name(issuer), thisUpdate);
    // Each CRL expires one day after thisUpdate.
    builder.setNextUpdate(new Date(thisUpdate.getTime() + DAY));
    for (int i = 0; entries != null && i < entries.length; i++) {
      builder.addCRLEntry((BigInteger) entries[i][0], (Date) entries[i][1], ((Integer) entries[i][2]).intValue());
    }
    for (int i = 0; extensions != null && i < extensions.length; i++) {
      builder.addExtension(extensions[i]);
    }
    return builder.build(new JcaContentSignerBuilder("SHA256with" + key.getAlgorithm()).build(key)).getEncoded();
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

  // ---- signed XML ----

  /**
   * A ds:Signature (prefix dsig, RSA-SHA1, SHA-1 digests, C14N) as root of a new document, signed with key.
   * SignedInfo references ref (Id ref0, with an XSLT transform importing xsltImport if that is not null),
   * then, when signingTime is not null, ETSI 1.1.1 SignedProperties (SigningTime, SigningCertificate
   * of chain[0], implied policy, a text/plain DataObjectFormat for ref), an XMLDsig manifest over dsigManifest
   * and a Security-Layer manifest over slManifest (each when not null). External URIs resolve to the bytes in data.
   * chain goes into X509Data (null: no KeyInfo).
   */
  public static Document signedXML(PrivateKey key, X509Certificate[] chain, Map data, String ref,
      String xsltImport, Date signingTime, String[] dsigManifest, String[] slManifest) throws Exception
  {
    // Uses the "dsig" prefix and a SHA-1 digest for ref.
    return signedXML("dsig", SHA1, key, chain, data, ref, xsltImport, signingTime, dsigManifest, slManifest);
  }

  /** The same with another prefix for the XML-DSig namespace and another digest algorithm for ref. */
  public static Document signedXML(String prefix, String refDigest, PrivateKey key, X509Certificate[] chain,
      final Map data, String ref, String xsltImport, Date signingTime, String[] dsigManifest, String[] slManifest)
      throws Exception
  {
    // Santuario must be initialized before any signature object is built.
    org.apache.xml.security.Init.init();
    // The prefix is a global default, so it stays in effect for signatures built later in the same
    // JVM until changed.
    ElementProxy.setDefaultPrefix(Constants.SignatureSpecNS, prefix);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().newDocument();
    XMLSignature sig = new XMLSignature(doc, null, XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1,
        Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
    doc.appendChild(sig.getElement());
    // Serves the bytes in data for the URIs it contains; values must be byte[], or the cast in
    // engineResolveURI fails.
    ResourceResolverSpi resolver = new ResourceResolverSpi() {
      public boolean engineCanResolveURI(ResourceResolverContext context)
      {
        return data.containsKey(context.uriToResolve);
      }

      public XMLSignatureInput engineResolveURI(ResourceResolverContext context)
      {
        return new XMLSignatureByteInput((byte[]) data.get(context.uriToResolve));
      }
    };
    sig.addResourceResolver(resolver);
    Transforms transforms = null;
    if (xsltImport != null) {
      transforms = new Transforms(doc);
      Element xsl = doc.createElementNS(XSL, "xsl:stylesheet");
      // Declares the xsl prefix explicitly so the stylesheet keeps its namespace when serialized
      // and canonicalized.
      xsl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsl", XSL);
      xsl.setAttributeNS(null, "version", "1.0");
      ((Element) xsl.appendChild(doc.createElementNS(XSL, "xsl:import"))).setAttribute("href", xsltImport);
      transforms.addTransform(Transforms.TRANSFORM_XSLT, xsl);
    }
    // The Id ref0 is the target of the DataObjectFormat's ObjectReference "#ref0".
    sig.addDocument(ref, transforms, refDigest, "ref0", null);
    if (signingTime != null) {
      Element sp = etsi(etsi(object(sig, doc), "QualifyingProperties"), "SignedProperties");
      sp.setAttributeNS(null, "Id", "SP");
      // Marking Id as an ID attribute is what allows the "#SP" reference to resolve.
      sp.setIdAttributeNS(null, "Id", true);
      Element ssp = etsi(sp, "SignedSignatureProperties");
      // Instant.toString gives ISO-8601 in UTC, ending in "Z".
      etsi(ssp, "SigningTime").setTextContent(signingTime.toInstant().toString());
      Element cert = etsi(etsi(ssp, "SigningCertificate"), "Cert"), digest = etsi(cert, "CertDigest");
      etsi(digest, "DigestMethod").setAttributeNS(null, "Algorithm", SHA1);
      // chain must be non-null whenever signingTime is given; chain[0] is hashed here and named in
      // IssuerSerial.
      etsi(digest, "DigestValue").setTextContent(Base64.getEncoder().encodeToString(
          MessageDigest.getInstance("SHA-1").digest(chain[0].getEncoded())));
      Element issuerSerial = etsi(cert, "IssuerSerial");
      issuerSerial.appendChild(doc.createElementNS(Constants.SignatureSpecNS, prefix + ":X509IssuerName"))
          .setTextContent(chain[0].getIssuerX500Principal().getName());
      issuerSerial.appendChild(doc.createElementNS(Constants.SignatureSpecNS, prefix + ":X509SerialNumber"))
          .setTextContent(chain[0].getSerialNumber().toString());
      etsi(etsi(ssp, "SignaturePolicyIdentifier"), "SignaturePolicyImplied");
      Element format = etsi(etsi(sp, "SignedDataObjectProperties"), "DataObjectFormat");
      format.setAttributeNS(null, "ObjectReference", "#ref0");
      etsi(format, "MimeType").setTextContent("text/plain");
      // The Type URI marks this reference as pointing to the ETSI SignedProperties.
      sig.addDocument("#SP", null, SHA1, null, ETSI + "SignedProperties");
    }
    // Each manifest goes in its own Object and is referenced as "#DM" or "#SLM" with its manifest
    // type.
    manifest(sig, doc, resolver, "DM", dsigManifest, "http://www.w3.org/2000/09/xmldsig#Manifest");
    manifest(sig, doc, resolver, "SLM", slManifest,
        "http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest");
    if (chain != null) {
      X509Data x509Data = new X509Data(doc);
      for (int i = 0; i < chain.length; i++) {
        x509Data.addCertificate(chain[i]);
      }
      sig.getKeyInfo().add(x509Data);
    }
    // signed as parsed without secure validation, which forbids XSLT; the parsed references are made when read
    sig = new XMLSignature(sig.getElement(), null, false);
    // The parsed signature needs the resolver again, or references to the URIs in data cannot be
    // resolved.
    sig.addResourceResolver(resolver);
    for (int i = 0; i < sig.getSignedInfo().getLength(); i++) {
      sig.getSignedInfo().item(i);
    }
    sig.sign(key);
    return doc;
  }

  private static final String ETSI = "http://uri.etsi.org/01903/v1.1.1#";

  private static final String XSL = "http://www.w3.org/1999/XSL/Transform";

  private static final String SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";

  private static Element etsi(Element parent, String name)
  {
    return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(ETSI, "etsi:" + name));
  }

  private static Element object(XMLSignature sig, Document doc) throws Exception
  {
    ObjectContainer object = new ObjectContainer(doc);
    // Each call appends a new ds:Object, so SignedProperties and each manifest end up in separate
    // Objects.
    sig.appendObject(object);
    return object.getElement();
  }

  private static void manifest(XMLSignature sig, Document doc, ResourceResolverSpi resolver, String id, String[] uris,
      String type) throws Exception
  {
    if (uris != null) {
      Manifest manifest = new Manifest(doc);
      manifest.setId(id);
      manifest.addResourceResolver(resolver);
      for (int i = 0; i < uris.length; i++) {
        manifest.addDocument(null, uris[i], null, SHA1, null, null);
      }
      // The manifest's own digests must be filled in before the outer reference hashes the
      // manifest element.
      manifest.generateDigestValues();
      object(sig, doc).appendChild(manifest.getElement());
      sig.addDocument("#" + id, null, SHA1, null, type);
    }
  }

}
