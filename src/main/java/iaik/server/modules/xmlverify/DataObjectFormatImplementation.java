/*
 * Reads an ETSI DataObjectFormat DOM element once, in the constructor, and caches its description,
 * object identifier, MIME type, encoding and ObjectReference attribute; the getters return these
 * cached values. identifies matches a reference's ID against the cached ObjectReference. The
 * element itself is kept for the inherited getDOMElement/setDOMElement pair, and isElement lets
 * callers test an element before constructing.
 */
package iaik.server.modules.xmlverify;

import iaik.ixsil.util.DOMUtils;
import iaik.server.modules.xml.DataObjectFormat;
import iaik.server.modules.xml.ObjectIdentifier;
import iaik.servertools.Constants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Implementation of the <TT>DataObjectFormat</TT> interface.
 * 
 * 
 */
class DataObjectFormatImplementation extends ETSIProperty
    implements DataObjectFormat
{
	protected static final String DATA_OBJECT_FORMAT_NAME = "DataObjectFormat";

	protected static final String DESCRIPTION_NAME = "Description";

	protected static final String OBJECT_IDENTIFIER_NAME = "ObjectIdentifier";

	protected static final String MIME_TYPE_NAME = "MimeType";

	protected static final String ENCODING_NAME = "Encoding";

	protected static final String OBJECT_REFERENCE_NAME = "ObjectReference";

	protected Element dataObjectFormatElement_;

	protected String description_;

	protected ObjectIdentifier objectIdentifier_;

	protected String mimeType_;

	protected String encoding_;

	protected String objectReference_;

	/**
	 * Checks whether <TT>elementToCheck</TT> is a
	 * <TT>DataObjectFormat</TT>-element.
	 * 
	 */
	protected static boolean isElement(Element elementToCheck)
	{
		// Recognition is delegated to the helper inherited from ETSIProperty, using the local name
		// DataObjectFormat.
		return isEtsiElementOfName(elementToCheck, DATA_OBJECT_FORMAT_NAME);
	}

	/**
	 * Initializes this instance.
	 * 
	 * @param dataObjectFormatElement
	 *            DOM representation of the <TT>DataObjectFormat</TT>
	 *            element.
	 * 
	 */
	protected DataObjectFormatImplementation(Element dataObjectFormatElement)
	{
		super();

		if (dataObjectFormatElement == null)
		{
			throw new NullPointerException("Argument \"dataObjectFormatElement\" must not be null.");
		}

		dataObjectFormatElement_ = dataObjectFormatElement;

		// getElementsByTagNameNS searches all descendants, not only direct children, and item(0)
		// takes the first match in document order. It yields null when there is no match, which is
		// what the null checks below rely on.
		Element descriptionElement = (Element)dataObjectFormatElement.getElementsByTagNameNS(
				ETSI_NAMESPACE, DESCRIPTION_NAME).item(0);
		Element objectIdentifierElement = (Element)dataObjectFormatElement
				.getElementsByTagNameNS(ETSI_NAMESPACE,
						OBJECT_IDENTIFIER_NAME).item(0);
		Element mimeTypeElement = (Element)dataObjectFormatElement.getElementsByTagNameNS(
				ETSI_NAMESPACE, MIME_TYPE_NAME).item(0);
		Element encodingElement = (Element)dataObjectFormatElement.getElementsByTagNameNS(
				ETSI_NAMESPACE, ENCODING_NAME).item(0);
		// A null namespace selects the unqualified ObjectReference attribute; when it is absent,
		// objectReference_ stays null.
		Attr objectReferenceAttribute = dataObjectFormatElement.getAttributeNodeNS(null,
				OBJECT_REFERENCE_NAME);

		// Each optional child or attribute that is missing leaves its field null, and the matching
		// getter then returns null.
		if (descriptionElement != null)
		{
			description_ = DOMUtils.getCharacterData(descriptionElement);
		}
		if (objectIdentifierElement != null)
		{
			// The ObjectIdentifier child is wrapped in its own object rather than read as plain
			// text.
			objectIdentifier_ = new ObjectIdentifierImplementation(objectIdentifierElement);
		}
		if (mimeTypeElement != null)
		{
			mimeType_ = DOMUtils.getCharacterData(mimeTypeElement);
		}
		if (encodingElement != null)
		{
			encoding_ = DOMUtils.getCharacterData(encodingElement);
		}
		if (objectReferenceAttribute != null)
		{
			objectReference_ = objectReferenceAttribute.getNodeValue();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription()
	{
		return description_;
	}

	/**
	 * {@inheritDoc}
	 */
	public ObjectIdentifier getObjectIdentifier()
	{
		return objectIdentifier_;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getMimeType()
	{
		return mimeType_;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getEncoding()
	{
		return encoding_;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getObjectReference()
	{
		return objectReference_;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean identifies(ReferenceInfo reference)
	{
		if (reference == null)
		{
			throw new NullPointerException("Argument \"reference\" must not be null.");
		}

		String referenceID = reference.getReferenceID();

		// Exact, case-sensitive string equality: an ID of "ref-1" matches only an ObjectReference
		// of exactly "ref-1". A null reference ID gives false. When objectReference_ is null,
		// equals also gives false, so a format without ObjectReference identifies no reference.
		return (referenceID != null) && referenceID.equals(objectReference_);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		// Fields that are null are appended as the text "null".
		StringBuffer buffer = new StringBuffer(256);

		buffer.append("descrption: ");
		buffer.append(description_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("object identifier: ");
		buffer.append(objectIdentifier_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("mime type: ");
		buffer.append(mimeType_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("encoding: ");
		buffer.append(encoding_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("object reference: ");
		buffer.append(objectReference_);

		return buffer.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	protected Element getDOMElement()
	{
		return dataObjectFormatElement_;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setDOMElement(Element dataObjectFormatElement)
	{
		// Only the stored element is replaced; the values cached by the constructor are not
		// re-read, so the getters keep returning the old element's content.
		dataObjectFormatElement_ = dataObjectFormatElement;
	}
}
