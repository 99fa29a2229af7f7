/*
 * Loads a PKI configuration and a PKI profile from two fixed XML files and configures the shared
 * PKI factory with them. It then parses the signature document named by the first argument and
 * wraps each further argument file as a binary data object. Signature element, data objects and a
 * verification profile built on the PKI profile go to the XML signature verification module. The
 * program prints the signature value outcome, each reference's hash check and the signer
 * certificate's validation code.
 */
import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIFactory;
import iaik.pki.PKIProfile;
import iaik.pki.config.xml.XMLConfigLoader;
import iaik.pki.config.xml.XMLProfileLoader;
import iaik.server.modules.xml.BinaryDataObjectImplementation;
import iaik.server.modules.xmlverify.CertificateValidationResult;
import iaik.server.modules.xmlverify.ReferenceData;
import iaik.server.modules.xmlverify.XMLSignatureVerificationModuleFactory;
import iaik.server.modules.xmlverify.XMLSignatureVerificationProfileImplementation;
import iaik.server.modules.xmlverify.XMLSignatureVerificationResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Verifies a Security-Layer XML signature: VerifySignature signed.xml [data file ...]
 * (each data file is the data object of the reference whose URI is its file name).
 */
public class VerifySignature {

  public static void main(String[] args) throws Exception {
    TransactionId tid = new TransactionId("example");
    PKIConfiguration configuration;
    PKIProfile pkiProfile;
    // Try-with-resources closes both streams once loading ends; only the parsed configuration and
    // profile objects are used afterwards.
    try (InputStream config = new FileInputStream("example/pki-configuration.xml");
        InputStream profile = new FileInputStream("example/pki-profile.xml")) {
      configuration = new XMLConfigLoader().getPKIConfiguration(tid, config);
      pkiProfile = new XMLProfileLoader().getPKIProfile(tid, profile);
    }
    // Creates the configured cert stores and the CRL status checker; PKIFactory.getPKIModule
    // throws a PKIException until configure has run.
    PKIFactory.getInstance().configure(configuration, tid);

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness makes the parsed elements carry namespace URIs rather than bare prefixed
    // names.
    factory.setNamespaceAware(true);
    // a signed document from another party: no document type declaration, so no entities are resolved
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    // args[0] is required; calling with no arguments fails here with an
    // ArrayIndexOutOfBoundsException.
    Element signature = factory.newDocumentBuilder().parse(new File(args[0])).getDocumentElement();
    List dataObjects = new ArrayList();
    for (int i = 1; i < args.length; i++) {
      // Only the file name without its directory becomes the object's first argument, so
      // "data/a.txt" is matched as "a.txt"; with a single argument the list stays empty.
      dataObjects.add(new BinaryDataObjectImplementation(new File(args[i]).getName(), null, null, null,
          new FileInputStream(args[i])));
    }

    XMLSignatureVerificationResult result = XMLSignatureVerificationModuleFactory.getInstance(null).verifySignature(
        () -> signature, dataObjects,
        new XMLSignatureVerificationProfileImplementation(pkiProfile, new ArrayList(), false, true, false, false),
        null, tid);

    Integer code = result.getSignatureValueVerificationCode();
    // CODE_SIGNATURE_VALID prints "valid" and CODE_REFERENCE_HASH_INVALID prints "reference hash
    // invalid"; any other code, null included, prints "signature value invalid".
    System.out.println("signature value: " + (XMLSignatureVerificationResult.CODE_SIGNATURE_VALID.equals(code)
        ? "valid" : XMLSignatureVerificationResult.CODE_REFERENCE_HASH_INVALID.equals(code)
        ? "reference hash invalid" : "signature value invalid"));
    for (Iterator i = result.getReferenceDataList().iterator(); i.hasNext();) {
      ReferenceData reference = (ReferenceData) i.next();
      System.out.println("reference " + reference.getURI() + ": hash " + (reference.isHashValid() ? "valid" : "INVALID"));
    }
    Integer certificateCode = result.getCertificateValidationResult().getValidationResultCode();
    // Every code other than CertificateValidationResult.TRUSTED is reported as not trusted.
    System.out.println("signer certificate: validation code " + certificateCode
        + (CertificateValidationResult.TRUSTED.equals(certificateCode) ? " (trusted)" : " (not trusted)"));
  }
}
