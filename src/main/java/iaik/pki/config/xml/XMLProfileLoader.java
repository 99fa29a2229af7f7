package iaik.pki.config.xml;

import iaik.asn1.structures.AlgorithmID;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIProfile;
import iaik.pki.config.ParserException;
import iaik.pki.config.ProfileLoader;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.pki.store.truststore.TrustStoreProfile;

import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class which is able to load PKI profile settings from XML.
 * It can also refer to database truststores.
 * 
 * This class reads an XML file and tries to parse the contents
 * as a PKI profile.
 */
public class XMLProfileLoader extends AbstractXMLLoader implements ProfileLoader {

  protected static Log log_ = LogFactory.getLog("pki");  

/**
   * @see iaik.pki.config.ProfileLoader#getType()
   */
  public String getType() {
    return "xml";
  }

  /**
   * @see iaik.pki.config.ProfileLoader#getPKIProfile(TransactionId, InputStream)
   */
  public PKIProfile getPKIProfile(TransactionId tid, InputStream is) throws ParserException {

    // The system property wins. The bundled schema resource on the class path is looked up only
    // when the property is unset.
    String schemaLocation = System.getProperty("pki.schemaLocation");
    if (schemaLocation != null)
      log_.debug(tid, "Ok, PKI schemaLocation found in System properties.", null);
    if (schemaLocation == null) {
      ClassLoader loader = XMLConfigLoader.class.getClassLoader();
      URL schemaUrl = loader.getResource("iaik/pki/schemas/IAIK-PKI-1.0.xsd");
      // A missing resource leaves schemaLocation null, so the check below ends the call with a
      // ParserException.
      schemaLocation = (schemaUrl == null) ? null : schemaUrl.toExternalForm();
      if (schemaLocation != null)
        log_.debug(tid, "Ok, PKI schemaLocation found in resources.", null);
    }
    if (schemaLocation == null)
      throw new ParserException("PKI Configuration Schemalocation not defined. Define first system parameter \"pki.schemaLocation\" using System.setProperty(String, String) or via -D option of the VM.", null, "XMLProfileLoader:3");

    // The second argument pairs the namespace and the schema location, separated by a space, in
    // the form of an xsi:schemaLocation value.
    Document doc = readDocument(is, PKI_NS + " " + schemaLocation);

    try {

      
      // Every XPath expression below is built with the prefix the document's own root element
      // carries, so paths follow whatever prefix the file uses.
      String prefix = doc.getDocumentElement().getPrefix();
      prefix = (prefix == null) ? "" : prefix;

      String root = "/" + prefix + ":PKIProfile/";

      String common = root + prefix + ":Common/";
      
      String policy = root + prefix + ":Policy/";
    
// --- reading ---
      
// build up the explicit certificate profile from the document
// initially there is no truststore given - we look for it 
      log_.debug(tid, "Reading xml profile.", null);
      // The truststore has to be read first because DefaultPKIProfile takes it in its constructor.
      // It is null when the document configures none.
      DefaultPKIProfile profile = new DefaultPKIProfile(readTrustStore(tid, doc));

// check if there is an autoaddcertificates set
      Node autoAddCertificatesNode = XPathAPI.selectSingleNode(doc, common + prefix + ":AutoAddCertificates/@value");
      if (autoAddCertificatesNode != null) {
        log_.debug(tid, "Found autoaddcertificate setting in xml profile with value: " + readBoolean(autoAddCertificatesNode.getNodeValue()), null);  
        profile.setAutoAddCertificates(readBoolean(autoAddCertificatesNode.getNodeValue()));
      }

// check if there is an AIA setting
      Node useAIANode = XPathAPI.selectSingleNode(doc, common + prefix + ":UseAuthorityInfoAccess/@value");
      if (useAIANode != null) {
        log_.debug(tid, "Found AIA setting in xml profile with value: " + readBoolean(useAIANode.getNodeValue()), null);  
        profile.setUseAuthorityInfoAccess(readBoolean(useAIANode.getNodeValue()));
      }

// check if there is a global maxrevocationage setting
      Node globalMaxNode = XPathAPI.selectSingleNode(doc, common + prefix + ":GlobalMaxRevocationAge/@value");
      // A global age sets both the value and the global flag. The per-URI MaxRevocationAge entries
      // are read afterwards, at the end of this method.
      if (globalMaxNode != null) {
        log_.debug(tid, "Found global max revocation setting in xml profile with value: " + readLong(globalMaxNode.getNodeValue()), null);  
        profile.setMaxRevocationAge(readLong(globalMaxNode.getNodeValue()));
        profile.setGlobalMaxRevocationAge(true);
      }

// check if there is a service order setting
      NodeList serviceOrders = XPathAPI.selectNodeList(doc, common + prefix + ":ServiceOrder/" + prefix + ":Item");
      // When the list is absent or has no items, the profile keeps its default order. Otherwise
      // document order is kept, and each Item's text is its first child node.
      if (serviceOrders.getLength() > 0) {
        String[] service = new String[serviceOrders.getLength()];
        for (int i=0; i < serviceOrders.getLength(); i++)
          service[i] = serviceOrders.item(i).getChildNodes().item(0).getNodeValue(); 
        log_.debug(tid, "Found service order in xml profile: " + Arrays.asList(service), null);  
        profile.setPreferredServiceOrder(service);
      }
      
// check if there is a ocsp hash algorithm setting
      Node ocspNode = XPathAPI.selectSingleNode(doc, common + prefix + ":OCSPRequestHashAlgorithm/@value");
      if (ocspNode != null) {
        try {
          log_.debug(tid, "Found ocsp hash algorithm in xml profile: " + ocspNode.getNodeValue(), null);  
          // An unknown algorithm name is reported as a ParserException, with the original
          // exception kept as the cause.
          profile.setOCSPRequestHashAlgorithm(AlgorithmID.getAlgorithmID(ocspNode.getNodeValue()));
        } catch (NoSuchAlgorithmException e) {
          throw new ParserException("No such algorithm.", e, "PlainProfileLoader:1");
        }
      }

// check if there is a policy processing setting
      Node policyProcessingNode = XPathAPI.selectSingleNode(doc, common + prefix + ":PolicyProcessing/@value");
      if (policyProcessingNode != null) {
        log_.debug(tid, "Found policy processing setting in xml profile with value: " + readBoolean(policyProcessingNode.getNodeValue()), null);  
        profile.setPolicyProcessing(readBoolean(policyProcessingNode.getNodeValue()));
      }

// check if there is a name constraints processing setting
      Node nameConstraintsNode = XPathAPI.selectSingleNode(doc, common + prefix + ":NameConstraintsProcessing/@value");
      if (nameConstraintsNode != null) {
        log_.debug(tid, "Found name constraints processing setting in xml profile with value: " + readBoolean(nameConstraintsNode.getNodeValue()), null);  
        profile.setNameConstraintsProcessing(readBoolean(nameConstraintsNode.getNodeValue()));
      }

// check if there is a revocation checking setting
      Node revocationCheckingNode = XPathAPI.selectSingleNode(doc, common + prefix + ":RevocationChecking/@value");
      if (revocationCheckingNode != null) {
        log_.debug(tid, "Found revocation checking processing setting in xml profile with value: " + readBoolean(revocationCheckingNode.getNodeValue()), null);  
        profile.setRevocationChecking(readBoolean(revocationCheckingNode.getNodeValue()));
      }

// check if there is an initial policy set setting
      NodeList initialPolicySetList = XPathAPI.selectNodeList(doc, policy + prefix + ":InitialPolicySet/" + prefix + ":Item");
      if (initialPolicySetList.getLength() > 0) {
        String[] policies = new String[initialPolicySetList.getLength()];
        for (int i=0; i < initialPolicySetList.getLength(); i++)
          policies[i] = initialPolicySetList.item(i).getChildNodes().item(0).getNodeValue(); 
        log_.debug(tid, "Found initial policy set in xml profile: " + Arrays.asList(policies), null);  
        // Collecting into a HashSet drops duplicate policy identifiers and does not keep their
        // order. For example, Items a, b, a give the set {a, b}.
        profile.setInitialPolicySet(new HashSet<String>(Arrays.asList(policies)));
      }


// check if there is an inital policy mapping inhibit setting
      Node initialPolicyMappingInhibitNode = XPathAPI.selectSingleNode(doc, policy + prefix + ":InitialPolicyMappingInhibit/@value");
      if (initialPolicyMappingInhibitNode != null) {
        log_.debug(tid, "Found initial policy mapping inhibit setting in xml profile with value: " + readBoolean(initialPolicyMappingInhibitNode.getNodeValue()), null);  
        profile.setInitialPolicyMappingInhibit(readBoolean(initialPolicyMappingInhibitNode.getNodeValue()));
      }

// check if there is an inital explicit policy inhibit setting
      Node initialExplicitPolicyInhibitNode = XPathAPI.selectSingleNode(doc, policy + prefix + ":InitialExplicitPolicy/@value");
      if (initialExplicitPolicyInhibitNode != null) {
        log_.debug(tid, "Found initial explicit policy inhibit setting in xml profile with value: " + readBoolean(initialExplicitPolicyInhibitNode.getNodeValue()), null);  
        profile.setInitialExplicitPolicy(readBoolean(initialExplicitPolicyInhibitNode.getNodeValue()));
      }

// check if there is an inital any policy inhibit setting
      Node initialAnyPolicyInhibitNode = XPathAPI.selectSingleNode(doc, policy + prefix + ":InitialAnyPolicyInhibit/@value");
      if (initialAnyPolicyInhibitNode != null) {
        log_.debug(tid, "Found initial any policy inhibit setting in xml profile with value: " + readBoolean(initialAnyPolicyInhibitNode.getNodeValue()), null);  
        profile.setInitialAnyPolicyInhibit(readBoolean(initialAnyPolicyInhibitNode.getNodeValue()));
      }

// read individual revocation refresh time entries
      NodeList revocationNodes = XPathAPI.selectNodeList(doc, root + prefix + ":MaxRevocationAge");
      if (revocationNodes.getLength() > 0) {
        for (int i=0; i < revocationNodes.getLength(); i++) {
          // A missing uri or value attribute is read as an empty string, which is what readLong
          // and setMaxRevocationAge receive.
          Element mr = (Element)revocationNodes.item(i);
          log_.debug(tid, "Found max revocation entry in xml profile: uri=" + mr.getAttribute("uri") + "  value=" + mr.getAttribute("value"), null);  
          profile.setMaxRevocationAge(mr.getAttribute("uri"), readLong(mr.getAttribute("value")));
        }  
      }

      return profile;

    } catch (TransformerException te) {
      // XPath evaluation errors are wrapped so that callers only ever have to handle
      // ParserException.
      throw new ParserException("Error while reading XML profile.", te, "XMLProfileLoader:0");
    }
  }

  /**
   * Reads the truststore settings.
   * @param tid the transaction id used for logging
   * @param doc the XML document
   */
  private TrustStoreProfile readTrustStore(TransactionId tid, Document doc) 
  throws TransformerException {
  
    String prefix = doc.getDocumentElement().getPrefix();
    prefix = (prefix == null) ? "" : prefix;

    String pkiProfile = "/" + prefix + ":PKIProfile/";

      
// check if there is a database truststore configured    
    Node trustStore = XPathAPI.selectSingleNode(doc, pkiProfile + prefix + ":DataBaseTrustStore");
    // The truststore kinds are checked in a fixed order: database, then directory, then memory.
    // The first one found is used and any later ones are ignored.
    if (trustStore != null) {
      log_.debug(tid, "Found database truststore in xml profile.", null);    
      Element store = (Element)trustStore; 
      // DOM getAttribute returns an empty string, not null, when an attribute is absent, so a
      // missing id or uri arrives as "".
      return new DefaultTrustStoreProfile(store.getAttribute("id"), "db2", store.getAttribute("uri"));
    }

// check if there is a directory truststore configured    
    trustStore = XPathAPI.selectSingleNode(doc, pkiProfile + prefix + ":DirectoryTrustStore");
    if (trustStore != null) {
      log_.debug(tid, "Found directory truststore in xml profile.", null);
      Element store = (Element)trustStore; 
      return new DefaultTrustStoreProfile(store.getAttribute("id"), "directory", store.getAttribute("uri"));
    }
  
// or simply an empty memory truststore since we do not have another setup     
    trustStore = XPathAPI.selectSingleNode(doc, pkiProfile + prefix + ":MemoryTrustStore");
    if (trustStore != null) {
      log_.debug(tid, "Found memory truststore in xml profile.", null);
      Element store = (Element)trustStore; 
      // A memory truststore is built without a uri, even if the element has one.
      return new DefaultTrustStoreProfile(store.getAttribute("id"), "memory", null);    
    }
  
    // With no truststore element at all, null is returned and passed on to the DefaultPKIProfile
    // constructor.
    return null;
  }

}
