// Stands in for the maker's crypto-toolkit class iaik.asn1.structures.DistributionPoint (toolkit not available):
// read from BouncyCastle's DistributionPoint.
package iaik.asn1.structures;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;

/**
 * A CRL distribution point (RFC 3280 4.2.1.14): its URIs, reason flags and CRL issuer.
 */
public class DistributionPoint {

  protected String[] uris_;

  protected int reasonFlags_ = -1;

  protected Name[] crlIssuer_;

  public DistributionPoint(org.bouncycastle.asn1.x509.DistributionPoint dp) throws IOException {
    List l = new ArrayList();
    DistributionPointName n = dp.getDistributionPoint();
    if (n != null && n.getType() == DistributionPointName.FULL_NAME) {
      GeneralName[] g = GeneralNames.getInstance(n.getName()).getNames();
      for (int i = 0; i < g.length; i++) {
        if (g[i].getTagNo() == GeneralName.uniformResourceIdentifier) {
          l.add(ASN1IA5String.getInstance(g[i].getName()).getString());
        }
      }
    }
    uris_ = (String[]) l.toArray(new String[0]);
    ReasonFlags r = dp.getReasons();
    if (r != null) {
      byte[] b = r.getBytes();
      reasonFlags_ = 0;
      for (int i = 0; i < b.length * 8 && i < 31; i++) {
        if ((b[i >> 3] & (0x80 >> (i & 7))) != 0) {
          reasonFlags_ |= 1 << i;
        }
      }
    }
    GeneralNames issuer = dp.getCRLIssuer();
    if (issuer != null) {
      l.clear();
      GeneralName[] g = issuer.getNames();
      for (int i = 0; i < g.length; i++) {
        if (g[i].getTagNo() == GeneralName.directoryName) {
          l.add(new Name(X500Name.getInstance(g[i].getName()).getEncoded(ASN1Encoding.DER)));
        }
      }
      crlIssuer_ = (Name[]) l.toArray(new Name[0]);
    }
  }

  /** The URIs of the full name of the distribution point; empty if none. */
  public String[] getURIs() {
    return uris_;
  }

  /**
   * The reasons field: bit <i>n</i> (value 1 &lt;&lt; <i>n</i>) set for RFC 3280 ReasonFlags bit <i>n</i>,
   * i.e. keyCompromise 2, cACompromise 4, ... aACompromise 256; -1 if absent (all reasons).
   */
  public int getReasonFlags() {
    return reasonFlags_;
  }

  /** The directory names of the cRLIssuer field, null if absent. */
  public Name[] getCRLIssuer() {
    return crlIssuer_;
  }
}
