package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.xml.BinaryDataObject;
import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.XMLDataObjectImplementation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves the URIs of references to the caller's data objects and every other URI (e.g. stylesheet
 * imports) to the transformation supplements, recording the supplements used.
 */
class DataObjectListURIResolver implements URIResolver {
  protected Log log_;
  protected TransactionId transactionId_;
  protected List dataObjectList_;
  protected List supplementList_;
  protected Set allURIs_ = Collections.EMPTY_SET;
  protected Set securityLayerManifestURIs_ = Collections.EMPTY_SET;
  protected Map supplementURIToHashAlgorithmNameMap_ = Collections.EMPTY_MAP;
  protected List resolvedSupplements_ = new Vector();
  /** Bytes read from binary data objects (their streams can be read once), by data object. */
  protected Map data_ = new HashMap();

  protected DataObjectListURIResolver(Log log, TransactionId transactionId, List dataObjectList,
    List supplementList) {
    log_ = log;
    transactionId_ = transactionId;
    dataObjectList_ = dataObjectList;
    supplementList_ = (supplementList != null) ? supplementList : Collections.EMPTY_LIST;
  }

  /** Sets the URIs of the references in SignedInfo and in ordinary manifests. */
  protected void setAllURIs(Set allURIs) {
    allURIs_ = allURIs;
  }

  /** Sets the URIs of the references in the Security-Layer manifest. */
  protected void setSecurityLayerManifestURIs(Set securityLayerManifestURIs) {
    securityLayerManifestURIs_ = securityLayerManifestURIs;
  }

  /** Sets the hash algorithm name of each supplement URI (from the Security-Layer manifest). */
  protected void setSupplementURItoHashAlgorithmNameMap(Map map) {
    supplementURIToHashAlgorithmNameMap_ = map;
  }

  /** The supplements (<code>DataObject</code>s) resolved so far. */
  protected List getResolvedSupplements() {
    return resolvedSupplements_;
  }

  /**
   * The hash of the resolved supplement <code>uri</code> in the algorithm the Security-Layer manifest
   * names for it, or <code>null</code>.
   */
  protected byte[] getSupplementHashValue(String uri) {
    String algorithm = (String)supplementURIToHashAlgorithmNameMap_.get(uri);
    byte[] data = (byte[])data_.get(find(resolvedSupplements_, uri));
    if (algorithm == null || data == null) {
      return null;
    }
    try {
      return MessageDigest.getInstance(algorithm).digest(data);
    } catch (Exception ex) {
      if (log_ != null) {
        log_.warn(transactionId_, "Cannot hash supplement " + uri + " with " + algorithm, ex);
      }
      return null;
    }
  }

  public Source resolve(String href, String base) throws TransformerException {
    DataObject dataObject = null;
    if (allURIs_.contains(href)) {
      dataObject = find(dataObjectList_, href);
    } else {
      dataObject = find(supplementList_, href);
      if (dataObject != null) {
        if (!resolvedSupplements_.contains(dataObject)) {
          resolvedSupplements_.add(dataObject);
        }
      } else if (securityLayerManifestURIs_.contains(href)) {
        dataObject = find(dataObjectList_, href);
      }
    }
    if (log_ != null) {
      log_.debug(transactionId_, "Resolved " + href + " to " + dataObject, null);
    }
    if (dataObject instanceof XMLDataObjectImplementation) {
      return new DOMSource(((XMLDataObjectImplementation)dataObject).getNodeList().item(0), href);
    } else if (dataObject instanceof BinaryDataObject) {
      byte[] data = (byte[])data_.get(dataObject);
      if (data == null) {
        try {
          data = Utility.readAll(((BinaryDataObject)dataObject).getInputStream());
        } catch (IOException ex) {
          throw new TransformerException("Cannot read data object " + href, ex);
        }
        data_.put(dataObject, data);
      }
      return new StreamSource(new ByteArrayInputStream(data), href);
    }
    return null;
  }

  /** The data object of <code>list</code> with URI <code>uri</code>, or <code>null</code>. */
  protected static DataObject find(List list, String uri) {
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      DataObject dataObject = (DataObject)iterator.next();
      if (uri.equals(dataObject.getURI())) {
        return dataObject;
      }
    }
    return null;
  }
}
