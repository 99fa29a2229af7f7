// Stands in for the maker's IXSIL class iaik.ixsil.keyinfo.x509.X509Data.
package iaik.ixsil.keyinfo.x509;

import iaik.ixsil.util.DOMUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/** A ds:X509Data: its hints, a java.security.cert.X509Certificate per X509Certificate child, else the child element. */
public class X509Data {

  protected Vector hints_ = new Vector();

  public X509Data(Element x509Data) throws CertificateException {
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    List children = DOMUtils.getChildren(x509Data, null);
    for (int i = 0; i < children.size(); i++) {
      Element child = (Element) children.get(i);
      hints_.add(!"X509Certificate".equals(child.getLocalName()) ? (Object) child
        : factory.generateCertificate(new ByteArrayInputStream(
          Base64.getMimeDecoder().decode(DOMUtils.getCharacterData(child)))));
    }
  }

  public int getHintNumber() {
    return hints_.size();
  }

  public Object getHintAt(int index) {
    return hints_.get(index);
  }
}
