// Stands in for the maker's crypto-toolkit class iaik.x509.extensions.ReasonCode (toolkit not available):
// the CRL entry extension value is parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The reason code CRL entry extension (RFC 3280 5.3.1).
 */
public class ReasonCode {

  public static final ObjectID oid = new ObjectID("2.5.29.21");

  protected int reasonCode_;

  /** @param value the DER encoded extension value */
  public ReasonCode(byte[] value) throws IOException {
    reasonCode_ = ASN1Enumerated.getInstance(ASN1Primitive.fromByteArray(value)).intValueExact();
  }

  /** The reason, e.g. 1 keyCompromise, 6 certificateHold. */
  public int getReasonCode() {
    return reasonCode_;
  }
}
