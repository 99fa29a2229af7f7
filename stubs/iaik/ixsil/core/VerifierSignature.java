// Stands in for the maker's IXSIL class iaik.ixsil.core.VerifierSignature.
package iaik.ixsil.core;

import iaik.ixsil.exceptions.IXSILException;
import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.keyinfo.VerifierKeyManager;
import iaik.ixsil.util.DOMUtils;

import java.util.Base64;

import org.w3c.dom.Element;

/** A parsed ds:Signature. */
public class VerifierSignature {

  protected Element element_;
  protected Verifier verifier_;
  protected VerifierSignedInfo signedInfo_;
  protected VerifierKeyManager keyManager_;

  public VerifierSignature(Element signature, Verifier verifier) throws SignatureHandlerException {
    element_ = signature;
    verifier_ = verifier;
    try {
      signedInfo_ = new VerifierSignedInfo(DOMUtils.getChild(signature, "SignedInfo"), verifier);
    } catch (Exception ex) {
      throw new SignatureHandlerException("SignatureHandler.00", ex);
    }
  }

  public VerifierSignedInfo getVerifierSignedInfo() {
    return signedInfo_;
  }

  /** The key providers made from the ds:KeyInfo children; null without KeyInfo. */
  public VerifierKeyManager getKeyManager() throws SignatureException {
    Element keyInfo = DOMUtils.getChild(element_, "KeyInfo");
    if (keyManager_ == null && keyInfo != null) {
      try {
        keyManager_ = new VerifierKeyManager(keyInfo, verifier_);
      } catch (IXSILException ex) {
        throw new SignatureException("Signature.00", ex);
      }
    }
    return keyManager_;
  }

  /**
   * Core verification: the signature value over the canonicalized SignedInfo with the key set in the
   * signature algorithm, then the hash of every reference.
   */
  public void verify() throws SignatureException {
    try {
      byte[] value = Base64.getMimeDecoder().decode(
        DOMUtils.getCharacterData(DOMUtils.getChild(element_, "SignatureValue")));
      if (!signedInfo_.verify(value)) {
        throw new SignatureException("Signature.01", null);
      }
      VerifierReference[] references = signedInfo_.getVerifierReferences();
      for (int i = 0; i < references.length; i++) {
        if (!references[i].verify()) {
          throw new SignatureException("Signature.02", new Object[] {Integer.valueOf(i + 1)}, null);
        }
      }
    } catch (SignatureException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new SignatureException("Signature.03", ex);
    }
  }
}
