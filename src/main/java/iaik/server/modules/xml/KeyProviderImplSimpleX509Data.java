/*
 * Collects certificate chains from ds:X509Data hints and picks a verification key from them. Each
 * addKeyInfoHint call appends at most one chain, and getVerifierKey looks only at the first chain
 * added. Hints must therefore be added before the key is asked for.
 */
package iaik.server.modules.xml;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.keyinfo.KeyProviderInterface;
import iaik.ixsil.keyinfo.x509.X509Data;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Key provider for ds:X509Data: the certificates of each X509Data element form one chain.
 */
public class KeyProviderImplSimpleX509Data implements KeyProviderInterface {

   protected Vector x509CertificateChains_ = new Vector();

   public void addKeyInfoHint(Element hint, Verifier verifier) throws KeyProviderException {
      Vector certificates = new Vector();
      try {
         X509Data x509Data = new X509Data(hint);
         // Only certificate hints are kept and other hint kinds are skipped; a hint with no
         // certificates adds no chain.
         for (int i = 0; i < x509Data.getHintNumber(); i++) {
            if (x509Data.getHintAt(i) instanceof X509Certificate) {
               certificates.add(x509Data.getHintAt(i));
            }
         }
      } catch (Exception ex) {
         throw new KeyProviderException("KeyProvider.10", new Object[] {"X509Data"}, ex);
      }
      if (certificates.size() > 0) {
         addX509CertificateChain((X509Certificate[]) certificates.toArray(new X509Certificate[certificates.size()]));
      }
   }

   public void addX509CertificateChain(X509Certificate[] chain) {
      x509CertificateChains_.add(chain);
   }

   /** The chains, each a java.security.cert.X509Certificate[] in document order. */
   public Vector getX509CertificateChains() {
      return x509CertificateChains_;
   }

   /** The key of the first chain's certificate that issued none of the others. */
   public Key getVerifierKey() throws KeyProviderException {
      if (x509CertificateChains_.size() == 0) {
         throw new KeyProviderException("KeyProvider.13", new Object[] {"X509Data"});
      }
      X509Certificate[] chain = (X509Certificate[]) x509CertificateChains_.get(0);
      search: for (int i = 0; i < chain.length; i++) {
         for (int j = 0; j < chain.length; j++) {
            // The j != i test keeps a self-signed certificate from ruling itself out. With the
            // chain [CA, EE], where CA issued EE, CA is skipped and EE's key is returned.
            if (j != i && chain[j].getIssuerX500Principal().equals(chain[i].getSubjectX500Principal())) {
               continue search;
            }
         }
         return chain[i].getPublicKey();
      }
      // Reached only when every certificate issued another one in the chain.
      return chain[0].getPublicKey();
   }
}
