/*
 * Resolves a verification key and certificate chains from the RetrievalMethod hints gathered by
 * the parent key provider. parseRetrievalMethod sorts the hints by what they dereference to, reads
 * key values and certificates, cross-checks them, and caches the key together with a
 * KeyProviderImplSimpleX509Data holding the chains. getVerifierKey and getX509CertificateChains
 * both call it first, and once a parse succeeds both cached fields are set, so later calls reuse
 * them instead of dereferencing again.
 */
package iaik.server.modules.xml;

import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.exceptions.RetrievalMethodException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.retrieval.KeyProviderImplRetrievalMethod;
import iaik.ixsil.keyinfo.retrieval.RetrievalMethod;
import iaik.ixsil.keyinfo.x509.X509Data;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class ExtendedKeyProviderImplRetrievalMethod extends KeyProviderImplRetrievalMethod {

   /**
    * Chain holder from the last successful parse; null until then.
    */
   protected KeyProviderImplSimpleX509Data keyProviderX509Data_;
   /**
    * Key from the last successful parse, assigned together with the chain holder.
    */
   protected Key verifierKey_;


   public Vector getX509CertificateChains() {
      // Parse failures are swallowed here, so a caller asking only for chains gets an empty Vector
      // instead of an exception when no usable hint exists.
      if (keyProviderX509Data_ == null) {
         try {
            parseRetrievalMethod();
         } catch (KeyProviderException kpe) {}
      }
      Vector result;
      if (keyProviderX509Data_ != null) {
         result=keyProviderX509Data_.getX509CertificateChains();
      } else {
         result = new Vector();
      }
      return result;
   }

   public Key getVerifierKey() throws KeyProviderException {
      // Calls the parse on every invocation; the parse skips itself when both cached values are
      // present, and any failure propagates to the caller.
      parseRetrievalMethod();
      return verifierKey_;
   }

   protected void parseRetrievalMethod()throws KeyProviderException {
      // Both fields are assigned only at the end of a fully successful pass, so a failed pass
      // leaves them null and the next call retries from scratch.
      if (verifierKey_==null || keyProviderX509Data_==null) {
         // check if at least one RetrievalMethod is present
         if (super.retrievalMethods_.size() == 0) {
            throw new KeyProviderException("KeyProvider.20");
         }
         // iterate through all retrieval methods and distribute them onto the differen lists
         // the distribution into the three lists is done according to the dereferenced key type:
         // 1.) list: all keyValueRMs
         // 2.) list: all x509DataRMs
         // 3.) list: all rawX509RMs
         Vector keyValueRMs = new Vector();
         Vector x509DataRMs = new Vector();
         Vector x509RMs = new Vector();
         for (int i=0 ; i<super.retrievalMethods_.size(); ++i) {
            RetrievalMethod currentRM = (RetrievalMethod) super.retrievalMethods_.get(i);
            // The tests run in this order and the first match wins; a hint matching none of the
            // three kinds is silently dropped.
            if (currentRM.refersToDSAKeyValue() || currentRM.refersToRSAKeyValue()) {
               keyValueRMs.add(currentRM);
            } else if (currentRM.refersToX509Data()) {
               x509DataRMs.add( currentRM );
            } else if (currentRM.refersToRawX509Certificate()) {
               x509RMs.add(currentRM);
            }
         }
         // retrieval of (R|D)SA key values
         Key verifierKey=null;
         // Every key value hint is dereferenced and a later success overwrites an earlier one, so
         // with a working RSA hint followed by a working DSA hint the DSA key is kept; failures
         // are only logged.
         for (int i=0; i<keyValueRMs.size(); ++i) {
           try {
              RetrievalMethod currentRM = (RetrievalMethod) keyValueRMs.get(i);
              if (currentRM.refersToRSAKeyValue()) {
                 verifierKey=currentRM.toRSAPublicKey();
              } else {
                 verifierKey=currentRM.toDSAPublicKey();
              }
           } catch (RetrievalMethodException rme){
              if (IXSILInit.getPrintDebugLog() ) {
               IXSILInit.getDebugLogPrintStream().println("Warning: Failed to process "+(i+1)+". (R|D)SAKeyValue RetrievalMethod hint:");
               IXSILInit.getDebugLogPrintStream().println("  "+rme.getMessage());
              }
           }
         }

         // retrieval of traditional X509 certificates
         KeyProviderImplSimpleX509Data keyProviderX509Data;
         // create and prepare a new KeyProviderX509Data object
         keyProviderX509Data = new KeyProviderImplSimpleX509Data();
         // build chain
         Vector x509Certificates = new Vector(4);
         // All raw certificate hints that dereference go, in document order, into one chain; with
         // three hints of which the second fails, the chain has two entries.
         for (int i=0; i<x509RMs.size(); ++i) {
            X509Certificate currentCert;
            RetrievalMethod currentRM=(RetrievalMethod) x509RMs.get(i);
            try {
               currentCert=currentRM.toX509Certificate();
               x509Certificates.add(currentCert);
            } catch (RetrievalMethodException rme) {
              if (IXSILInit.getPrintDebugLog() ) {
               IXSILInit.getDebugLogPrintStream().println("Warning: Failed to process "+(i+1)+". rawX509Certificate RetrievalMethod hint:");
               IXSILInit.getDebugLogPrintStream().println("  "+rme.getMessage());
              }
            }
         }
         int chainLength=x509Certificates.size();
         if (chainLength>0) {
            X509Certificate[] certificateChain = (X509Certificate[])x509Certificates.toArray(new X509Certificate[chainLength]);
            keyProviderX509Data.addX509CertificateChain(certificateChain);
         }

         // retrieval of X509Data hints
         x509Certificates = new Vector(4);
         // Only certificate objects among the X509Data hints are gathered, and all of them, across
         // every such RetrievalMethod, form a second chain kept separate from the raw one.
         for (int i=0; i<x509DataRMs.size(); ++i) {
            RetrievalMethod currentRM=(RetrievalMethod) x509DataRMs.get(i);
            try {
               X509Data x509Data=currentRM.toX509Data();
               int hintNumber = x509Data.getHintNumber();
               for(int j = 0; j < hintNumber; j++) {
                  Object x509DataObject = x509Data.getHintAt(j);
                  if(x509DataObject instanceof X509Certificate) {
                     x509Certificates.add(x509DataObject);
                  }
               }
            } catch (RetrievalMethodException rme) {
              if (IXSILInit.getPrintDebugLog() ) {
               IXSILInit.getDebugLogPrintStream().println("Warning: Failed to process "+(i+1)+". X509Data RetrievalMethod hint:");
               IXSILInit.getDebugLogPrintStream().println("  "+rme.getMessage());
              }
            }
         }

         chainLength=x509Certificates.size();
         if (chainLength>0) {
            X509Certificate[] certificateChain = (X509Certificate[])x509Certificates.toArray(new X509Certificate[chainLength]);
            keyProviderX509Data.addX509CertificateChain(certificateChain);
         }

         // if a key value hint was found, it must match the key taken from the certificates;
         // otherwise the key is taken from the certificates
         if (verifierKey==null) {
            // Without a key value hint the key must come from the certificates, and either no
            // chain at all or a failure to extract a key ends in the same KeyProvider.13 error.
            if (keyProviderX509Data.getX509CertificateChains().size()==0) {
               throw new KeyProviderException("KeyProvider.13",new Object[] {"RetrievalMethod"});
            } else {
               try {
                  verifierKey=keyProviderX509Data.getVerifierKey();
               } catch (KeyProviderException kpe) {
                  throw new KeyProviderException("KeyProvider.13",new Object[] {"RetrievalMethod"},kpe);
               }
            }
         } else {
            Key x509VerifierKey;
            try{
               // When the certificates yield no key, the hinted key is accepted unchecked; only an
               // extracted key that differs from it is rejected.
               x509VerifierKey=keyProviderX509Data.getVerifierKey();
            } catch (KeyProviderException kpe) {
               x509VerifierKey=null;
            }
            if (x509VerifierKey!=null) {
               if (!x509VerifierKey.equals(verifierKey)) {
                  throw new KeyProviderException("KeyProvider.13",new Object[] {"RetrievalMethod"},null);
               }
            }
         }
         verifierKey_=verifierKey;
         keyProviderX509Data_=keyProviderX509Data;
      }
   }


}
