package iaik.pki.config.xml;

import iaik.pki.config.ParserException;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Class to perform xml-parsing tasks.
 * <p>
 * f.e.: To read a xml file use the readDocument method provided by this class.
 * </p>
 */
abstract class AbstractXMLLoader {

    /**
     * PKI XML Namespace.
     */
    protected static final String PKI_NS = "http://www.iaik.tugraz.at/namespace/pki/20041109#";

    /**
     * Constant defining the JAXP Schema language property.
     */
    protected static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    /**
     * Constant defining the W3C XML Schema URI.
     */
    protected static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    /**
     * Xerces-specific property whose value is a whitespace-separated list of namespace/location
     * pairs, which is the form callers pass in as namespaceLocation.
     */
    private static final String EXTERNAL_SCHEMA_LOCATION_PROPERTY = "http://apache.org/xml/properties/schema/external-schemaLocation";

    /**
     * Method to create a org.w3c.dom.Document representation for the given InputStream.
     * <p>
     * The document is validated against the given schema location(s), if any are given.
     * </p>
     * 
     * @param is
     *          the InputStream to parse.
     * @param namespaceLocation
     *          the location(s) of the associated schema's if any
     * @return the org.w3c.dom.Document representation.
     * @throws ParserException
     *           if any parsing error occurs.
     */
    protected Document readDocument(InputStream is, String namespaceLocation) throws ParserException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Validation is switched on only when a schema location is given; with null the input is
        // only checked for well-formedness.
        if (namespaceLocation != null) {
            documentBuilderFactory.setValidating(true);
        }
        // Namespace awareness is needed so schema validation can match the PKI namespace and so
        // callers can read element prefixes.
        documentBuilderFactory.setNamespaceAware(true);
        Document document;
        try {
            // do not resolve external entities of the parsed document
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            if (namespaceLocation != null) {
                documentBuilderFactory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
                // Binds the schema to its namespace by the pairs in namespaceLocation instead of
                // relying on xsi:schemaLocation in the document.
                documentBuilderFactory.setAttribute(EXTERNAL_SCHEMA_LOCATION_PROPERTY, namespaceLocation);
            }

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            documentBuilder.setErrorHandler(new PKIErrorHandler());
            document = documentBuilder.parse(is);
        } catch (Exception e) {
            throw new ParserException(e.getMessage(), e, "AbstractXMLLoader:0");
        }
        return document;
    }

    /**
     * reads out a boolean (helper method)
     * 
     * @param booleanString
     *          contains the value
     * @return a boolean value from this string
     */
    protected boolean readBoolean(String booleanString) {
        // Only "true", ignoring case, yields true; null, empty or any other text yields false
        // without an exception.
        return Boolean.valueOf(booleanString).booleanValue();
    }

    /**
     * reads out a long (helper method)
     * 
     * @param longString
     *          contains the value
     * @return the long value
     * @exception ParserException
     *              if the string does not contain a long value
     */
    protected long readLong(String longString) throws ParserException {
        try {
            return Long.valueOf(longString).longValue();
        } catch (NumberFormatException e) {
            throw new ParserException("Error while converting to long value.", e, "AbstractXMLLoader:1");
        }
    }

    /**
     * reads out an int value (helper method)
     * 
     * @param intString
     *          contains the value
     * @param defaultValue
     *          a default value used if the string is null or empty (an absent attribute)
     * @return the int value contained in the string
     * @exception ParserException
     *              if the string does not contain an int value
     */
    protected int readInt(String intString, int defaultValue) throws ParserException {
        try {
            // Null or empty gives the default, so an absent attribute (which DOM returns as "") is
            // allowed. Surrounding whitespace is not trimmed and raises a ParserException.
            return intString == null || intString.length() == 0 ? defaultValue : Integer.valueOf(intString).intValue();
        } catch (NumberFormatException e) {
            throw new ParserException("Error while converting to int value.", e, "AbstractXMLLoader:2");
        }
    }

    /**
     * reads out an int value (helper method)
     * 
     * @param intString
     *          contains the value
     * @return the int value contained in the string
     * @exception ParserException
     *              if the string does not contain an int value
     */
    protected int readInt(String intString) throws ParserException {
        try {
            // There is no default here: null or empty input raises a ParserException.
            return Integer.valueOf(intString).intValue();
        } catch(NumberFormatException e) {
            throw new ParserException("Error while converting to int value.", e, "AbstractXMLLoader:2");
        }
    }
} // end class AbstractXMLLoader
