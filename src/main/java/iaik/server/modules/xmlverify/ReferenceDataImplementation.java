/*
 * Adapts an IXSIL verifier reference to ReferenceData. The constructor maps its Transform elements
 * to transformation objects. The calculate methods, which callers invoke separately, fill the
 * cached dereferenced input, transformed XML, hashed octets and digest. Any getter for a step not
 * yet run returns null. Each failing step becomes a ReferenceException whose detail string ends in
 * step code 1 to 4.
 */
package iaik.server.modules.xmlverify;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.core.VerifierReference;
import iaik.ixsil.util.DOMUtils;
import iaik.server.modules.xml.BinaryDataObjectImplementation;
import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.DataObjectFormat;
import iaik.server.modules.xml.ExclusiveCanonicalizationImplementation;
import iaik.server.modules.xml.IXSILDigestAlgorithmAdapter;
import iaik.server.modules.xml.TransformationImplementation;
import iaik.server.modules.xml.XMLDataObjectImplementation;
import iaik.servertools.Constants;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.URIResolver;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.w3c.dom.Element;

/**
 * A reference (of SignedInfo or a manifest) over its IXSIL reference; data and hash are calculated when asked.
 */
class ReferenceDataImplementation implements ReferenceData {
  /**
   * Matched by prefix, so a URI with a fragment appended after this one still counts as exclusive
   * canonicalization.
   */
  protected static final String EXC_C14N = "http://www.w3.org/2001/10/xml-exc-c14n#";

  protected VerifierReference ixsilReference_;
  protected int index_;
  protected URIResolver uriResolver_;
  /**
   * Filled once by the constructor, in the order of the Transform elements.
   */
  protected List transformationList_ = new Vector();
  protected DataObject referenceInputData_;
  protected DataObject rawHashInputData_;
  protected DataObject hashInputData_;
  protected byte[] calculatedHashValue_;
  protected DataObjectFormat dataObjectFormat_;

  /**
   * @param ixsilReference The IXSIL reference.
   * @param index Position of the reference (from 1).
   * @param uriResolver The resolver its URI resolves through.
   */
  protected ReferenceDataImplementation(VerifierReference ixsilReference, int index, URIResolver uriResolver) {
    ixsilReference_ = ixsilReference;
    index_ = index;
    uriResolver_ = uriResolver;
    Transform[] transforms = ixsilReference.getTransforms();
    for (int i = 0; i < transforms.length; i++) {
      String uri = transforms[i].getURI().toString();
      if (uri.startsWith(EXC_C14N)) {
        // The PrefixList attribute of an InclusiveNamespaces child becomes the inclusive prefix
        // list. Without that child the list passed is null.
        Element inclusive = DOMUtils.getChild(transforms[i].getDOMElement(), "InclusiveNamespaces");
        transformationList_.add(new ExclusiveCanonicalizationImplementation(uri,
          (inclusive != null) ? inclusive.getAttribute("PrefixList") : null));
      } else {
        transformationList_.add(new TransformationImplementation(uri));
      }
    }
  }

  public String getReferenceID() {
    Element element = ixsilReference_.getDOMElement();
    // The hasAttribute check turns an absent Id into null rather than the empty string
    // getAttribute would give.
    return element.hasAttribute("Id") ? element.getAttribute("Id") : null;
  }

  public String getURI() {
    return ixsilReference_.getURI();
  }

  public String getReferenceType() {
    return ixsilReference_.getType();
  }

  public String getHashAlgorithmName() {
    return IXSILDigestAlgorithmAdapter.getAlgorithmName(ixsilReference_.getDigestAlgorithm().getURI().toString());
  }

  public List getTransformationList() {
    return transformationList_;
  }

  public boolean isHashValid() {
    // Before calculateDigest has run, calculatedHashValue_ is null, so this is false unless the
    // reference's own digest value is null too.
    return Arrays.equals(calculatedHashValue_, ixsilReference_.getDigestValue());
  }

  public DataObject getReferenceInputData() {
    return referenceInputData_;
  }

  public DataObject getHashInputData() {
    return hashInputData_;
  }

  public DataObjectFormat getDataObjectFormat() {
    return dataObjectFormat_;
  }

  protected void setDataObjectFormat(DataObjectFormat dataObjectFormat) {
    dataObjectFormat_ = dataObjectFormat;
  }

  /** The transformed data as XML nodes of their document (signed properties, manifests). */
  protected DataObject getRawHashInputData() {
    return rawHashInputData_;
  }

  protected VerifierReference getIXSILReference() {
    return ixsilReference_;
  }

  protected URIResolver getURIResolver() {
    return uriResolver_;
  }

  protected boolean isHashCalculated() {
    // True once calculateDigest or setCalculatedHashValue has stored a non-null array.
    return calculatedHashValue_ != null;
  }

  protected byte[] getCalculatedHashValue() {
    return calculatedHashValue_;
  }

  protected void setCalculatedHashValue(byte[] calculatedHashValue) {
    calculatedHashValue_ = calculatedHashValue;
  }

  /** Dereferences the URI. */
  protected void calculateReferenceInputData() throws ReferenceException {
    try {
      XMLSignatureInput input = ixsilReference_.getReferenceInput();
      // Input that IXSIL holds as a DOM node is wrapped as a one-node XML object. Otherwise its
      // octets become a binary object.
      referenceInputData_ = (input.getSubNode() != null)
        ? new XMLDataObjectImplementation(getURI(), getReferenceID(), getReferenceType(), null,
          Utility.makeNodeList(input.getSubNode()))
        : makeBinaryDataObject(input.getBytes());
    } catch (Exception ex) {
      throw exception("Error dereferencing ", ex, 1);
    }
  }

  /** Dereferences the URI and runs the transforms; the result must be XML. */
  protected void calculateRawHashInputData() throws ReferenceException {
    try {
      // Used for signed properties and manifests, which must be read as XML. A transform chain not
      // ending in an element fails here with code 2.
      rawHashInputData_ = new XMLDataObjectImplementation(getURI(), getReferenceID(), getReferenceType(), null,
        Utility.makeNodeList(ixsilReference_.getTransformedElement()));
    } catch (Exception ex) {
      throw exception("Error transforming ", ex, 2);
    }
  }

  /** Calculates the octets that are hashed. */
  protected void calculateHashInputData() throws ReferenceException {
    try {
      // The message text matches step 2 ("Error transforming"), but the code 3 tells the two
      // apart.
      hashInputData_ = makeBinaryDataObject(ixsilReference_.getHashInput());
    } catch (Exception ex) {
      throw exception("Error transforming ", ex, 3);
    }
  }

  /** Calculates the hash value. */
  protected void calculateDigest() throws ReferenceException {
    try {
      calculatedHashValue_ = ixsilReference_.calculateDigest();
    } catch (Exception ex) {
      throw exception("Error hashing ", ex, 4);
    }
  }

  protected DataObject makeBinaryDataObject(byte[] data) {
    return new BinaryDataObjectImplementation(getURI(), getReferenceID(), getReferenceType(), null,
      new ByteArrayInputStream(data));
  }

  protected ReferenceException exception(String message, Exception ex, int code) {
    // Example: index 2, URI "#obj" and code 4 give "Error hashing reference 2 (#obj)." with detail
    // "<runtime class name>:4". A subclass would therefore show its own name.
    return new ReferenceException(message + "reference " + index_ + " (" + getURI() + ").", ex,
      getClass().getName() + ":" + code);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(256);
    buffer.append("reference ").append(index_).append(": uri ").append(getURI());
    // Calls isHashValid, so a reference not yet hashed prints "hash valid: false" when its digest
    // value is set.
    buffer.append(", type ").append(getReferenceType()).append(", hash valid: ").append(isHashValid());
    buffer.append(Constants.LINE_SEPARATOR).append("transforms: ").append(transformationList_);
    return buffer.toString();
  }
}
