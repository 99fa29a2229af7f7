/*
 * Builds a PKI configuration from an XML stream. It takes a schema location from a system property
 * or, failing that, a classpath resource, then parses and validates the stream against it. It then
 * reads cert stores, an optional database archive, common settings and archive revocation sources
 * by XPath. All XPath expressions are built from the prefix of the document's root element, so
 * each helper derives that prefix and the configuration root again. Loading driver classes and
 * setting PKI properties happen as side effects while reading, before the configuration object is
 * returned.
 */
package iaik.pki.config.xml;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.PKIConfiguration;
import iaik.pki.config.ConfigLoader;
import iaik.pki.config.ParserException;
import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.certstore.ldap.DefaultLDAPCertStoreParameters;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class can load configurations from a XML File.
 */
public class XMLConfigLoader extends AbstractXMLLoader implements ConfigLoader
{

    /**
     * Shared by all instances; every debug and warn message passes along the transaction id of the
     * current call.
     */
    protected static Log log_ = LogFactory.getLog("pki");

    /**
     * @see iaik.pki.config.ConfigLoader#getType()
     */
    public String getType() {
        return "xml";
    }

    /**
     * Returns a PKIConfiguration object constructed from a xml configuration.
     * 
     * @see iaik.pki.config.ConfigLoader#getPKIConfiguration(TransactionId, InputStream)
     */
    public PKIConfiguration getPKIConfiguration(TransactionId tid, InputStream is) throws ParserException {

        //Check the schemaLocation
        String schemaLocation = System.getProperty("pki.schemaLocation");
        // The system property takes precedence; the classpath lookup below runs only when the
        // property is unset.
        if (schemaLocation != null) {
            log_.debug(tid, "Ok, PKI schemaLocation found in System properties.", null);
        }

        if (schemaLocation == null) {
            ClassLoader classloader = XMLConfigLoader.class.getClassLoader();
            // getResource returns null when the schema is not on the classpath, so the location
            // stays null and the check below fails.
            URL schemaResource = classloader.getResource("iaik/pki/schemas/IAIK-PKI-1.0.xsd");
            schemaLocation = schemaResource == null ? null : schemaResource.toExternalForm();
            System.out.println(schemaLocation);
            if (schemaLocation != null) {
                log_.debug(tid, "Ok, PKI schemaLocation found in resources.", null);
            }
        }
        // Neither source gave a location, so validation cannot be set up; this fails before
        // anything is read from the stream.
        if (schemaLocation == null) {
            throw new ParserException(
                    "PKI Configuration Schemalocation not defined. Define first system parameter \"pki.schemaLocation\" using System.setProperty(String, String) or via -D option of the VM.", null,
                    "XMLProfileLoader:3");
        }
        // The external schema location value is a namespace followed by a space and a location,
        // binding PKI_NS to the schema; since the location is non-null here, readDocument always
        // parses with validation.
        Document document = readDocument(is, PKI_NS + " " + schemaLocation);
        try {
            log_.debug(tid, "Reading out XML configuration", null);

            // A null prefix is replaced by the empty string so concatenation does not insert
            // "null"; with prefix "pki", configroot is "/pki:PKIConfiguration/" and commonroot
            // "/pki:PKIConfiguration/pki:Common/".
            String pref = document.getDocumentElement().getPrefix();
            pref = pref == null ? "" : pref;

            String configroot = "/" + pref + ":PKIConfiguration/";
            String commonroot = configroot + pref + ":Common/";

            // certstores
            log_.debug(tid, "Reading out certstore parameters", null);
            // Cert stores are read first because the configuration is constructed from them; all
            // later settings are applied to this object.
            DefaultPKIConfiguration config = new DefaultPKIConfiguration(readCertStores(tid, document));
            // archive
            setArchive(tid, document, config);

            // doArchiveAll
            Node doArchiveAllNode = XPathAPI.selectSingleNode(document, commonroot + pref + ":DoArchiveAll/@value");
            // When DoArchiveAll is absent the configuration keeps its own default; readBoolean
            // yields true only for "true" in any letter case, so any other value means false.
            if (doArchiveAllNode != null) {
                boolean doArchiveAll = readBoolean(doArchiveAllNode.getNodeValue());
                log_.debug(tid, "Found doArchiveAll setting in XML config with value: " + doArchiveAll, null);
                config.setDoArchiveAll(doArchiveAll);
            }

            // chainingMode
            Node chainingNode = XPathAPI.selectSingleNode(document, commonroot + pref + ":ChainingMode/@value");
            // The chaining mode string is passed on as written, without checking here.
            if (chainingNode != null) {
                String chaining = chainingNode.getNodeValue();
                log_.debug(tid, "Found chaining mode setting in XML config with value: " + chaining, null);
                config.setChainingMode(chaining);
            }
            /* Try to load the database driver */
            NodeList dbdriverList = XPathAPI.selectNodeList(document, commonroot + pref + ":DBDriver");
            // Each DBDriver value is loaded with Class.forName so the driver class is initialised;
            // a failure is only logged and the loop goes on, so a missing driver shows up later
            // when a connection is attempted.
            for (int i = 0; i < dbdriverList.getLength(); i++) {
                Element dbdriverElement = (Element) dbdriverList.item(i);
                try {
                    log_.debug(tid, "Loading DB driver: " + dbdriverElement.getAttribute("value"), null);
                    Class.forName(dbdriverElement.getAttribute("value"));
                } catch (Exception e) {
                    log_.warn(tid, "Cannot load JDBC driver: " + dbdriverElement.getAttribute("value"), e);
                }
            }
            // set parameters
            NodeList parameterList = XPathAPI.selectNodeList(document, commonroot + pref + ":Property");
            // getAttribute returns an empty string for an absent attribute, so a Property without
            // a value is set to "".
            for (int i = 0; i < parameterList.getLength(); i++) {
                Element parameterElement = (Element) parameterList.item(i);
                String propName = parameterElement.getAttribute("name");
                String propValue = parameterElement.getAttribute("value");
                log_.debug(tid, "Setting PKI parameter: " + propName + "=" + propValue, null);
                Configurator.setPKIProperty(propName, propValue);
            }
            
            // set pki revocation information sources for archiving
            NodeList revSourceList = XPathAPI.selectNodeList(document, configroot + pref + ":ArchiveRevocationSource");
            // Revocation sources are children of the root element, not of Common; each type and
            // uri pair is handed over in document order.
            for(int i = 0; i < revSourceList.getLength(); i++) {
                Element revSourceElement = (Element)revSourceList.item(i);
                String uri = revSourceElement.getAttribute("uri");
                String type = revSourceElement.getAttribute("type");
                config.setArchiveRevocationInfo(type, uri);
            }
            
            return config;
        } catch (Exception e) {
            // Every failure in the block is wrapped again with this message and code, including a
            // ParserException thrown by a helper, which then becomes the cause.
            throw new ParserException("Error while reading XML configuration.", e, "XMLConfigLoader:0");
        }
    }

    /**
     * Reads out the list of CertStores from the XML file.
     * 
     * @param tid
     * @param document
     * @return
     * @throws TransformerException
     * @throws ParserException
     */
    private CertStoreParameters[] readCertStores(TransactionId tid, Document document) throws TransformerException, ParserException {

        // Same prefix derivation as in getPKIConfiguration, since only the document is passed in.
        String pref = document.getDocumentElement().getPrefix();
        pref = pref == null ? "" : pref;

        String configroot = "/" + pref + ":PKIConfiguration/";

        // Parameters are collected by kind: all LDAP stores, then directory, memory and database
        // stores, whatever their order in the document; the returned array keeps this order.
        Vector encounteredCertStores = new Vector();
        // locate LDAPCertStores
        NodeList ldapCertStores = XPathAPI.selectNodeList(document, configroot + pref + ":LDAPCertStore");
        log_.debug(tid, "Number of LDAP certstores in XML configuration: " + ldapCertStores.getLength(), null);
        for (int i = 0; i < ldapCertStores.getLength(); i++) {
            Element ldapCertStoreElement = (Element) ldapCertStores.item(i);
            // An absent port attribute reads as "", so readInt falls back to 389, while port="636"
            // gives 636; an absent readonly reads as false.
            DefaultLDAPCertStoreParameters parameters = new DefaultLDAPCertStoreParameters(ldapCertStoreElement.getAttribute("id"), ldapCertStoreElement.getAttribute("host"), readInt(
                    ldapCertStoreElement.getAttribute("port"), 389), ldapCertStoreElement.getAttribute("basedn"), readBoolean(ldapCertStoreElement.getAttribute("readonly")));

            encounteredCertStores.addElement(parameters);
        }
        // locate DirectoryCertStores

        NodeList directoryCertStores = XPathAPI.selectNodeList(document, configroot + pref + ":DirectoryCertStore");
        log_.debug(tid, "Number of Directory certstores in XML configuration: " + directoryCertStores.getLength(), null);
        for (int i = 0; i < directoryCertStores.getLength(); i++) {
            Element directoryCertStoreElement = (Element) directoryCertStores.item(i);
            // Absent createnew and readonly attributes both read as false.
            DefaultDirectoryCertStoreParameters parameters = new DefaultDirectoryCertStoreParameters(directoryCertStoreElement.getAttribute("id"), directoryCertStoreElement
                    .getAttribute("rootdir"), readBoolean(directoryCertStoreElement.getAttribute("createnew")), readBoolean(directoryCertStoreElement.getAttribute("readonly")));
            encounteredCertStores.addElement(parameters);
        }
        // locate MemoryCertStore
        NodeList memoryCertStores = XPathAPI.selectNodeList(document, configroot + pref + ":MemoryCertStore");
        log_.debug(tid, "Number of Memory certstores in XML configuration: " + memoryCertStores.getLength(), null);
        for (int i = 0; i < memoryCertStores.getLength(); i++) {
            Element memoryCertStoreElement = (Element) memoryCertStores.item(i);
            // A memory store is described only by its id; the other two arguments are fixed to
            // false and "memory".
            GenericCertStoreParameters parameters = new GenericCertStoreParameters(memoryCertStoreElement.getAttribute("id"), false, "memory");
            encounteredCertStores.addElement(parameters);
        }
        // locate DataBaseCertStore
        NodeList dbCertStores = XPathAPI.selectNodeList(document, configroot + pref + ":DataBaseCertStore");
        log_.debug(tid, "Number of DataBase certstores in XML configuration: " + dbCertStores.getLength(), null);
        for (int i = 0; i < dbCertStores.getLength(); i++) {
            DefaultDataBaseParameters params = null;
            Element dbCertStoreElement = (Element) dbCertStores.item(i);
            // path of the i-th DataBaseCertStore element
            String elementPath = configroot + pref + ":DataBaseCertStore[" + (i + 1) + "]/";
            Node jdbcurlnode = XPathAPI.selectSingleNode(document, elementPath + pref + ":JDBCUrl/@value");
            // A JDBCUrl child takes precedence; the separate connection children are then not
            // read.
            if (jdbcurlnode != null) {
                params = new DefaultDataBaseParameters(dbCertStoreElement.getAttribute("id"), jdbcurlnode.getNodeValue(), readBoolean(dbCertStoreElement.getAttribute("readonly")));
            } else {
                // Without JDBCUrl, the children Host, Port, DBType, DataBase, User and Password
                // must all be present; a missing one makes selectSingleNode return null, and the
                // resulting exception is wrapped by getPKIConfiguration.
                String host = XPathAPI.selectSingleNode(document, elementPath + pref + ":Host/@value").getNodeValue();
                // An empty Port value falls back to 389.
                int port = readInt(XPathAPI.selectSingleNode(document, elementPath + pref + ":Port/@value").getNodeValue(), 389);
                String dbtype = XPathAPI.selectSingleNode(document, elementPath + pref + ":DBType/@value").getNodeValue();
                String db = XPathAPI.selectSingleNode(document, elementPath + pref + ":DataBase/@value").getNodeValue();
                String user = XPathAPI.selectSingleNode(document, elementPath + pref + ":User/@value").getNodeValue();
                String pass = XPathAPI.selectSingleNode(document, elementPath + pref + ":Password/@value").getNodeValue();
                params = new DefaultDataBaseParameters(dbCertStoreElement.getAttribute("id"), dbtype, host, port, db, user, pass, readBoolean(dbCertStoreElement.getAttribute("readonly")));
            }
            encounteredCertStores.addElement(params);
        }

        log_.debug(tid, "Number of total found certstores in XML config: " + encounteredCertStores.size(), null);

        // The array is sized to the collected count, so a configuration without any cert store
        // yields a zero-length array.
        CertStoreParameters[] certStoreParameters = new CertStoreParameters[encounteredCertStores.size()];
        encounteredCertStores.copyInto(certStoreParameters);
        return certStoreParameters;
    }

    /**
     * Reads the database archive settings from the XML file and sets them in the given configuration.
     * 
     * @param tid
     * @param document
     * @param config
     * @throws TransformerException
     * @throws ParserException
     */
    private void setArchive(TransactionId tid, Document document, DefaultPKIConfiguration config) throws TransformerException, ParserException {
        String pref = document.getDocumentElement().getPrefix();
        pref = pref == null ? "" : pref;

        String configroot = "/" + pref + ":PKIConfiguration/";
        // locate DataBaseArchive
        Node dbArchive = XPathAPI.selectSingleNode(document, configroot + pref + ":DataBaseArchive");
        if (dbArchive != null) {
            log_.debug(tid, "Found archive in XML configuration.", null);
            Element dbArchiveElement = (Element) dbArchive;
            // No position index is needed here because only that first archive element is
            // considered.
            String elementPath = configroot + pref + ":DataBaseArchive/";
            Node jdbcurlnode = XPathAPI.selectSingleNode(document, elementPath + pref + ":JDBCUrl/@value");
            DefaultDataBaseParameters params = null;
            // As for cert stores, a JDBCUrl child takes precedence over the separate Host, Port,
            // DBType, DataBase, User and Password children, each of which must then be present.
            if (jdbcurlnode != null) {
                params = new DefaultDataBaseParameters(dbArchiveElement.getAttribute("id"), jdbcurlnode.getNodeValue(), readBoolean(dbArchiveElement.getAttribute("readonly")));
            } else {
                String host = XPathAPI.selectSingleNode(document, elementPath + pref + ":Host/@value").getNodeValue();
                int port = readInt(XPathAPI.selectSingleNode(document, elementPath + pref + ":Port/@value").getNodeValue(), 389);
                String dbtype = XPathAPI.selectSingleNode(document, elementPath + pref + ":DBType/@value").getNodeValue();
                String db = XPathAPI.selectSingleNode(document, elementPath + pref + ":DataBase/@value").getNodeValue();
                String user = XPathAPI.selectSingleNode(document, elementPath + pref + ":User/@value").getNodeValue();
                String pass = XPathAPI.selectSingleNode(document, elementPath + pref + ":Password/@value").getNodeValue();
                params = new DefaultDataBaseParameters(dbArchiveElement.getAttribute("id"), dbtype, host, port, db, user, pass, readBoolean(dbArchiveElement.getAttribute("readonly")));
            }
            // The archive is registered under the fixed type "database".
            config.setArchive("database", params);
        }

    }

} // end class XMLConfigLoader
