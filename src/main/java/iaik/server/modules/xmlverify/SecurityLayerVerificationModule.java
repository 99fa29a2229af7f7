package iaik.server.modules.xmlverify;

import iaik.ixsil.core.Verifier;
import iaik.ixsil.core.VerifierManifest;
import iaik.ixsil.core.VerifierReference;
import iaik.ixsil.core.VerifierSignature;
import iaik.ixsil.core.VerifierSignedInfo;
import iaik.ixsil.exceptions.IXSILException;
import iaik.ixsil.exceptions.SignatureException;
import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.keyinfo.KeyProviderInterface;
import iaik.ixsil.keyinfo.VerifierKeyManager;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.XPointerReferenceResolver;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.DataObjectFormat;
import iaik.server.modules.xml.DataObjectImplementation;
import iaik.server.modules.xml.ExtendedKeyProviderImplRetrievalMethod;
import iaik.server.modules.xml.IXSILSignatureAlgorithmAdapter;
import iaik.server.modules.xml.KeyProviderImplSimpleX509Data;
import iaik.server.modules.xml.Property;
import iaik.server.modules.xml.SigningCertificate;
import iaik.server.modules.xml.SigningTime;
import iaik.server.modules.xml.XMLSignature;
import iaik.servertools.CertificateUtils;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.transform.URIResolver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Verifies XML signatures according to the security-layer approach.
 */
class SecurityLayerVerificationModule implements XMLSignatureVerificationModule {
  
  /**
   * Type of etsi signed properties.
   */
  protected final static String ETSI_SIGNED_PROPERTIES_TYPE =
    "http://uri.etsi.org/01903/v1.1.1#SignedProperties";
  
  
  /**
   * Log object to which logging information is provided.
   */
  protected Log log_;
  
  /**
   * Id of current verification transaction.
   */
  protected TransactionId transactionId_;

  
  /**
   * Creates a new <code>SecurityLayerVerificationModule</code> instance.
   *
   */
  protected SecurityLayerVerificationModule() {
    
  }


  /**
   * Gets the <code>Log</code> used for logging by this module.
   *
   * @return The log;
   */
  public Log getLog() {
    return log_;
  }


  /**
   * Sets the <code>Log</code> to be used for logging by this module.
   *
   * @param log The log to set.
   */
  public void setLog(Log log) {
    log_ = log;
  }
  
  /**
   * {@inheritDoc}
   * @see iaik.server.modules.xmlverify.XMLSignatureVerificationModule#verifySignature(
   *   iaik.server.modules.xml.XMLSignature, java.util.List,
   *   iaik.server.modules.xmlverify.XMLSignatureVerificationProfile,
   *   java.util.Date, iaik.logging.TransactionId)
   */
  public XMLSignatureVerificationResult verifySignature(XMLSignature signature,
                                                        List dataObjectList,
                                                        XMLSignatureVerificationProfile profile,
                                                        Date signingTime,
                                                        TransactionId transactionId)
    throws XMLSignatureVerificationException {
    
    // signingTime and transactionId may be null; a null signingTime is replaced further down.
    if (signature == null) {
      throw new NullPointerException("Argument \"signature\" must not be null.");  
    }
    
    if (dataObjectList == null) {
      throw new NullPointerException("Argument \"dataObjectList\" must not be null.");  
    }
    
    if (profile == null) {
      throw new NullPointerException("Argument \"profile\" must not be null.");  
    }
    
    // The id is kept in a field because the helper methods log under transactionId_ instead of
    // taking it as a parameter. verifyCertificate also passes it to the PKI module, so it is set
    // before any helper runs. On one instance the field holds the id of the most recently started
    // call.
    setTransactionId(transactionId);
    try {
      // get transformation supplements from security-layer specific verification
      // profile
      List supplementList =
        profile.getTransformationSupplements();
      
      // URI resolver working on the given data objects and supplements
      DataObjectListURIResolver uriResolver=
        new DataObjectListURIResolver(log_, transactionId, dataObjectList, supplementList);
      
      // -----   Phase 1: preprocess signature   -----------------------------
      
      // determine all URIs referenced from the SignedInfo element and
      // from manifests; these are handed to the URI resolver
      Set allURIs = new HashSet();
      // determine the SCL manifest URI
      Set sclManifestURIs = new HashSet();
      // Both URI sets are handed to the resolver before the signature is parsed, so every later
      // resolution through it already sees them.
      getAllURIs(signature.getElement(), allURIs, sclManifestURIs);
      uriResolver.setAllURIs(allURIs);
      uriResolver.setSecurityLayerManifestURIs(sclManifestURIs);
      
      // let IXSIL parse the signature
      VerifierSignature verifierSignature=
        parseSignature(signature.getElement(), uriResolver);
      
      // extract signer certificate
      List signerCertificateChain =
        extractSignerCertificateChain(verifierSignature);
      // An empty chain means no key provider yielded a certificate chain and is reported with
      // suffix ":4". Every later step relies on index 0 being the signer certificate.
      if( signerCertificateChain.size() == 0 ){
        String message =
          "Signer certificate not included in XML signature.";
        
        throw new XMLSignatureVerificationException(
          message,
          null,
          this.getClass().getName() + ":4");
      }
      // The key comes from the first chain entry and has to be set in the signature algorithm
      // before verifySignatureValue runs.
      PublicKey verificationKey = ((X509Certificate)signerCertificateChain.get(0)).getPublicKey();    
      setVerificationKey(verifierSignature, verificationKey);
            
      // parse references
      List referenceDataList =
        parseReferences(verifierSignature, profile, uriResolver);
      
      // -----   Phase 2 : process signature    -------------------------------
      
      // get security layer manifest, if available
      SecurityLayerManifestImplementation securityLayerManifest =
        getSecurityLayerManifest(referenceDataList, profile);
      
      if (securityLayerManifest != null) {
        // retrieve hash algorithms as specified in the SCL manifest
        Map entryToHashAlgorithmNameMap =
          getEntryToHashAlgorithmNameMap(securityLayerManifest);
        // The map is installed before processReferences computes the SignedInfo digests and
        // thereby resolves supplements. The supplement hash values that checkSecurityLayerManifest
        // reuses are taken from the resolver afterwards.
        uriResolver.setSupplementURItoHashAlgorithmNameMap(entryToHashAlgorithmNameMap);
      }    
      
      // get signed properties (if possible)
      List signedProperties =
        getSignedProperties(referenceDataList, profile);
      
      // get unsigned properties
      List unsignedProperties =
        getUnsignedProperties(verifierSignature);
      
      // get signature algorithm name
      String signatureAlgorithmName =
        getSignatureAlgorithmName(verifierSignature);      
      
      // calculate hashes of reference input data
      processReferences(referenceDataList, profile);
      
      // check wether signer certificate is signed
      boolean signerCertificateSigned =
        isSignerCertificateSigned(signerCertificateChain, signedProperties);
      // A signer certificate matching no SigningCertificate property is only logged; it changes no
      // code in the returned result.
      if (!signerCertificateSigned) {
        String message = "Signer certificate does not match any "
          + "SigningCertificate signed property.";
        if (log_ != null) {
          log_.warn(transactionId, message, null);
        }
      }
      
      // verify signature
      boolean signatureValueValid = verifySignatureValue(verifierSignature);
      
      // get verification code
      Integer signatureValueVerificationCode;
      // A valid signature value gives CODE_SIGNATURE_VALID. An invalid one gives
      // CODE_REFERENCE_HASH_INVALID if at least one SignedInfo reference hash fails, else
      // CODE_SIGNATURE_VALUE_INVALID. With an empty reference list all hashes count as valid.
      if (!signatureValueValid) {
        boolean allHashesValid = true;
        Iterator referenceDataListIterator =
          referenceDataList.iterator();
        while (referenceDataListIterator.hasNext()) {
          ReferenceData referenceData =
            (ReferenceData)referenceDataListIterator.next();
          if (!referenceData.isHashValid()) {
            allHashesValid = false;
            break;
          }
        }
        if (allHashesValid) {
          signatureValueVerificationCode =
            XMLSignatureVerificationResult.CODE_SIGNATURE_VALUE_INVALID;
        } else {
          signatureValueVerificationCode =
            XMLSignatureVerificationResult.CODE_REFERENCE_HASH_INVALID;
        }
      } else {
        signatureValueVerificationCode =
          XMLSignatureVerificationResult.CODE_SIGNATURE_VALID;
      }
      
      // get flag that tells if the security-layer manifest is required
      boolean isSecurityLayerManifestRequired =
        uriResolver.getResolvedSupplements().size() > 0;
      
      // if running in strict mode (according to profile),
      // check the security layer manifest
      if ((securityLayerManifest != null)
        && profile.checkSecurityLayerManifest()
        ) {
        
        // This runs after processReferences, so the supplements resolved while hashing the
        // SignedInfo references are already recorded in the resolver.
        // isSecurityLayerManifestRequired above is read at the same point for the same reason. The
        // check is only reached in strict mode and when a security-layer manifest was found.
        checkSecurityLayerManifest(
          securityLayerManifest,
          referenceDataList,
          profile,
          uriResolver);
        
      } // end if
      
      // process all XMLDsig Manifests that are referenced from the SignedInfo element
      List dsigManifestList =
        getDsigManifestList(referenceDataList, profile);
      
      // The validation time is chosen in this order: the argument, then the SigningTime signed
      // property, then the current time. The chosen value is used for certificate validation and
      // is reported in the result.
      if (signingTime == null) {
        // no signing time specified as argument;
        // use time from signature, if available
        signingTime = getSignatureSigningTime(signedProperties);
        if (signingTime == null) {
          // use current time as last resort
          signingTime = new Date();
        }
      }
      
      // this sets the MIME types of reference data entries
      // according to the DataObjectFormat elements contained in SignedProperties
      setReferenceDataFormatInfo(referenceDataList, signedProperties);
      
      // check if required SCL properties are available
      boolean requiredSLPropertiesPresent =
        checkRequiredSecurityLayerProperties(
          referenceDataList, signedProperties);
      // verify signer certificate using PKI module
      //    (requires that transactionId_ is set!)
      CertificateValidationResult certificateValidationResult =
        verifyCertificate(signerCertificateChain, signingTime,
                          profile.getCertificateValidationProfile());
      
      // assemble signature verification result object
      return new XMLSignatureVerificationResultImplementation
        (referenceDataList, certificateValidationResult,
         signingTime,
         signedProperties,
         unsignedProperties,
         signatureAlgorithmName,
         signatureValueVerificationCode,
         securityLayerManifest,
         dsigManifestList,
         isSecurityLayerManifestRequired,
         requiredSLPropertiesPresent);
      
    } catch (IXSILException ex) {
      
      // IXSIL failures become the checked verification exception with suffix ":3". Each throw site
      // in this class appends its own suffix to the class name.
      String message =
        "ERROR analysing signature.";
      if (log_ != null){
        log_.error(transactionId, message, null);
      }
      
      throw new XMLSignatureVerificationException(
        message,
        ex,
        this.getClass().getName() + ":3");
      
    } catch (CertificateException ex) {
      // Suffix ":5" marks certificate errors raised while extracting the signer chain or parsing
      // references.
      String message =
        "ERROR parsing signer certificate chain.";
      if (log_ != null){
        log_.error(transactionId, message, null);
      }
      
      throw new XMLSignatureVerificationException(
        message,
        ex,
        this.getClass().getName() + ":5");
      
    }
  }
  
  
  /**
   * Checks if all required security layer properties are available, i.e.
   *   <ul>
   *     <li> the signature timestamp </li>
   *     <li> the signer certificate </li>
   *     <li> the signature policy </li>
   *     <li> data object format properties for all data objects </li>
   *   </ul> 
   *
   */
  protected boolean checkRequiredSecurityLayerProperties(
    List referenceDataList,
    List signedProperties) {
    
    boolean containsSigningTime = false;
    boolean containsSigningCertificate = false;
    boolean containsSigningPolicy = false;
    
    Iterator signedPropertiesIterator = signedProperties.iterator();
    while (signedPropertiesIterator.hasNext()) {
      Property property = (Property)signedPropertiesIterator.next();
      if (property instanceof SigningTimeImplementation) {
        containsSigningTime = true;
      } else if (property instanceof SigningCertificateImplementation) {
        containsSigningCertificate = true;
      } else if (property instanceof SignaturePolicyIdentifierImplementation) {
        containsSigningPolicy = true;
      } else if (property instanceof DataObjectFormatImplementation) {
      }
      
    } // end while
    
    // go through all references and check if there is a data format
    // property for all of them
    boolean containsAllRequiredDataFormatProperties = true;
    
    // This reads the DataObjectFormat that setReferenceDataFormatInfo attached to each reference,
    // so that method must run first; verifySignature calls it just before.
    Iterator referenceDataListIterator =
      referenceDataList.iterator();
    while (referenceDataListIterator.hasNext()) {
      
      ReferenceData reference = (ReferenceData)referenceDataListIterator.next();
      
      // ignore references of type signed properties or signature manifest
      String referenceType = reference.getReferenceType();
      // Signed-properties references and references to the security-layer manifest, under either
      // spelling of its type URI, need no DataObjectFormat.
      if ((referenceType != null)
        && (referenceType.equals(ETSI_SIGNED_PROPERTIES_TYPE)
        || referenceType.equals(
        "http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest")
        || referenceType.equals(
        "http://www.buergerkarte.at/specifications/Securitylayer/20020225#SignatureManifest")
        )
        ) {
        continue;
      }
      
      // check if there is a data format property for DataObject
      DataObjectFormat dataObjectFormat =
        reference.getDataObjectFormat();
      // The first reference without a format decides the result, and the rest are not examined. An
      // empty reference list counts as complete.
      if (dataObjectFormat == null) {
        // no data format specified
        containsAllRequiredDataFormatProperties = false;
        break;
      }
    } // end while
    
    // All four conditions must hold. With no signed properties the result is always false.
    return containsSigningTime
      & containsSigningCertificate
      & containsSigningPolicy
      & containsAllRequiredDataFormatProperties;
  }
  
  
  /**
   * Checks the security-layer manifest using the <code>securityLayerManifest</code>,
   * <code>referenceDataList</code>, <code>profile</code>, and <code>uriResolver</code>
   * arguments.
   *
   */
  protected void checkSecurityLayerManifest(
    SecurityLayerManifestImplementation securityLayerManifest,
    List referenceDataList, XMLSignatureVerificationProfile profile,
    DataObjectListURIResolver uriResolver) {
    
    // A null manifest leaves nothing to record. From verifySignature this is only called in strict
    // mode, so the flag read below is true there.
    if (securityLayerManifest != null) {
      
      // go through all entrys in the manifest; add all references to a
      // hash table; synchronize with reference data from signed info;
      // try to calculate hash values for all references in the manifest
      
      boolean complete = true;
      
      // table for keeping all manifest entrys, indexed by their URI attribute
      List manifestEntryList = securityLayerManifest.getReferenceDataList();
      Hashtable manifestEntryTable = new Hashtable(manifestEntryList.size());
      
      Iterator manifestEntryIterator =
        manifestEntryList.iterator();
      while (manifestEntryIterator.hasNext()) {
        
        ReferenceData singleEntry =
          (ReferenceData)manifestEntryIterator.next();
        // Transformations in a manifest entry are only logged; the entry is still indexed and
        // hashed below.
        if (!singleEntry.getTransformationList().isEmpty()) {
          // there are some transformations applied to the reference;
          // this is illegal for references in the manifest
          if( log_ != null ){
            log_.error(
              transactionId_, "There are illegal transformations in a reference of the security-layer manifest. Reference: " + singleEntry, null);
          }
        }
        String singleEntryURI =
          singleEntry.getURI();
        if (singleEntryURI != null) {
          // Entries are keyed by URI, so with duplicate URIs the last entry wins. Entries without
          // a URI can never match a resolved supplement, but they are still hashed in the second
          // pass.
          manifestEntryTable.put(singleEntryURI, singleEntry);
        } else {
          if( log_ != null ){
            log_.warn(
              transactionId_, "There is a manifest entry without an URI: " + singleEntry, null);
          }
        }
        
      } // end while
      
      // check that the manifest contains references for all resolved supplements
      // --> for each resolved supplement, get the entry with the same URI
      //     from the manifest; if possible, set the calculated hash value to
      //     avoid having to resolve and calculate the hash again below
      
      Iterator resolvedSupplementsIterator =
        uriResolver.getResolvedSupplements().iterator();
      while (resolvedSupplementsIterator.hasNext()) {
        
        // get manifest entry for resolved supplement
        DataObject resolvedSupplement =
          (DataObject)resolvedSupplementsIterator.next();
        String resolvedSupplementURI =
          resolvedSupplement.getURI();
        ReferenceDataImplementation manifestEntry =
          (ReferenceDataImplementation)manifestEntryTable.get(resolvedSupplementURI);
        
        // Every supplement that was actually resolved needs a manifest entry with the identical
        // URI string. The first one missing marks the manifest incomplete.
        if (manifestEntry == null) {
          // the manifest does not contain a reference for this supplement
          complete = false;
          break;
        }
        
        // if possible, set the calculated hash value to avoid having to resolve
        // and calculate the hash again
        byte[] calculatedHashValue =
          uriResolver.getSupplementHashValue(resolvedSupplementURI);
        // The resolver's hash covers the untransformed supplement, so it is only reused for
        // entries that declare no transformations.
        if ((calculatedHashValue != null)
          && manifestEntry.getTransformationList().isEmpty()) {
          // there are no transformations; i.e. the given hash value
          // can be set as calculated hash value
          manifestEntry.setCalculatedHashValue(calculatedHashValue);
        }
        
      } // end while
      
      // add all references from the signed info element to a hash table;
      // their calculated hash values may be reused for the manifest entries
      
      Hashtable signedInfoReferenceTable = new Hashtable(referenceDataList.size());
      
      Iterator signedInfoReferenceIterator =
        referenceDataList.iterator();
      while (signedInfoReferenceIterator.hasNext()) {
        
        ReferenceDataImplementation reference =
          (ReferenceDataImplementation)signedInfoReferenceIterator.next();
        String referenceURI =
          reference.getURI();
        // SignedInfo references without a URI cannot lend their hash to a manifest entry.
        if (referenceURI != null) {
          signedInfoReferenceTable.put(referenceURI, reference);
        }
      } // end while
      
      // An incomplete manifest gets CODE_MANIFEST_INCOMPLETE, and no entry hashes are computed or
      // checked.
      if (!complete) {
        // we are finished here, the manifest is incomplete
        securityLayerManifest.setManifestVerificationResult(
          SecurityLayerManifest.CODE_MANIFEST_INCOMPLETE);
        return;
      }
      
      // -------------------------------------------------------------------
      // !!! at this point, the manifest should contain all entries which
      // correspond with one of the resolved supplements
      // -------------------------------------------------------------------
      
      // go through all entrys in the manifest, calculate all missing hash values
      // (if running in strict mode), check the validity of the calculated
      // hash values, and set either CODE_MANIFEST_VALID or one of the
      // error codes CODE_REFERENCE_HASH_INVALID or CODE_REFERENCE_HASH_UNAVAILABLE
      
      boolean checkSecurityLayerManifest = profile.checkSecurityLayerManifest();
      
      manifestEntryList = securityLayerManifest.getReferenceDataList();
      
      manifestEntryIterator = manifestEntryList.iterator();
      
      // go through all manifest entrys and calcualte missing hash values
      ReferenceDataImplementation manifestEntry = null;
      boolean allHashesAvailable = true;
      boolean allHashesValid = true;
      while (manifestEntryIterator.hasNext()) {
        
        manifestEntry =
          (ReferenceDataImplementation)manifestEntryIterator.next();
        
        if (!manifestEntry.isHashCalculated()) {
          
          // see if we can get the hash value from the signed info element
          
          String singleEntryURI =
            manifestEntry.getURI();
          ReferenceDataImplementation signedInfoReference =
            (ReferenceDataImplementation)signedInfoReferenceTable.get(singleEntryURI);
          // A hash is borrowed only from a SignedInfo reference with the same URI that has a
          // calculated hash and no transformations.
          if ((signedInfoReference != null)
            && signedInfoReference.isHashCalculated()
            && signedInfoReference.getTransformationList().isEmpty()
            ) {
            
            manifestEntry.setCalculatedHashValue(signedInfoReference.getCalculatedHashValue());
            
          // if running in strict mode, try to resolve the reference data and
          // calculate the hash
          } else if (checkSecurityLayerManifest) {
            
            try {
              manifestEntry.calculateDigest();
            } catch (ReferenceException ex) {
              // error calculating digest
              
              String message =
                "Error verifying the hash of a manifest entry: " + manifestEntry;
              if( log_ != null ){
                log_.error(
                  transactionId_, message, ex);
              }
              // A digest failure makes this entry's hash unavailable and skips its validity check.
              allHashesAvailable = false;
              
              // continue with next manifest entry
              continue;
            }
          } else {
            // not running in strict mode => cannot calculate hash value
            allHashesAvailable = false;
          }
        }
        
        // Each entry leaves the loop either with a checked hash or counted as unavailable.
        if (manifestEntry.isHashCalculated()) {
          
          // calculated hash value is available; check it for validity
          if (!manifestEntry.isHashValid()) {
            allHashesValid = false;
          }
          
        } else {
          // hash is not available
          allHashesAvailable = false;
        }
        
      } // end while
      
      
      // check the overall manifest state and set the verification result
      // accordingly
      if (allHashesAvailable) {
        if (allHashesValid) {
          securityLayerManifest.setManifestVerificationResult(
            SecurityLayerManifest.CODE_MANIFEST_VALID);
        } else {
          securityLayerManifest.setManifestVerificationResult(
            SecurityLayerManifest.CODE_REFERENCE_HASH_INVALID);
        }
      } else {
        // A single unavailable hash yields CODE_REFERENCE_HASH_UNAVAILABLE even if other entries
        // were found invalid. CODE_REFERENCE_HASH_INVALID requires every hash to be available.
        securityLayerManifest.setManifestVerificationResult(
          SecurityLayerManifest.CODE_REFERENCE_HASH_UNAVAILABLE);
      }
            
    } // end if
  }
  
  
  
  /**
   * Extracts a signer certificate chain from the passed signature.
   * 
   * @param signature The signature from which the signer certificate chain
   *                  is to be extracted.
   *
   * @return A <code>List</code> of <code>X509Certificate</code>s representing
   *         the certificate chain.
   */
  protected List extractSignerCertificateChain(
    VerifierSignature signature)
    throws SignatureException, CertificateException, XMLSignatureVerificationException
  {
    // get the key manager from the signature
    VerifierKeyManager keyManager =
      signature.getKeyManager();
    // A missing key manager raises SignerCertificateUnavailableException with suffix ":14". A key
    // manager returning no provider array leads to suffix ":1" below.
    if (keyManager == null) {
      
      String message =
        "No KeyProvider available. Could not extract signer certificate.";
      if( log_ != null ){
        log_.error(
          transactionId_, message, null);
      }
      
      throw new SignerCertificateUnavailableException(
        message,
        null,
        this.getClass().getName() + ":14");
      
    }
    
    // get all key providers from the key manager
    KeyProviderInterface[] keyProviders =
      keyManager.getKeyProviders();
    
    X509Certificate[] signerCertificateChain = null;
    
    if (keyProviders != null) {
      
      KeyProviderInterface keyProvider =
        null;
      // Providers are tried in the order the key manager returns them. The first supported
      // provider holding at least one chain wins and ends the loop.
      for (int i=0 ; i<keyProviders.length ; i++) {
        keyProvider = keyProviders[i];
        
        if (keyProvider instanceof KeyProviderImplSimpleX509Data) {
          // get the signer certificate chain from the key provider
          KeyProviderImplSimpleX509Data x509KeyProvider =
            (KeyProviderImplSimpleX509Data)keyProvider;
          
          java.util.Vector certificateChains = x509KeyProvider.getX509CertificateChains();
          Enumeration enumeration = certificateChains.elements();
          
          // Only the first chain of a provider is used. A supported provider with no chains lets
          // the loop go on to the next provider.
          if(enumeration.hasMoreElements()) {
            java.security.cert.X509Certificate rawSignerJCECertificateChain[] =
                (java.security.cert.X509Certificate[])enumeration.nextElement();
            
            X509Certificate rawSignerCertificateChain[] = Util.convertCertificateChain(rawSignerJCECertificateChain);
            // The chain is converted to IAIK certificates and then arranged; callers treat index 0
            // of the arranged chain as the signer certificate.
            signerCertificateChain = Util.convertCertificateChain(rawSignerCertificateChain);
            
            // arrange chain
            signerCertificateChain = Util.arrangeCertificateChain(signerCertificateChain, false);
            
            break;
          }
          
        } else if (keyProvider instanceof ExtendedKeyProviderImplRetrievalMethod) {
          // get the signer certificate chain from the key provider
          ExtendedKeyProviderImplRetrievalMethod retrievalKeyProvider =
            (ExtendedKeyProviderImplRetrievalMethod)keyProvider;
          
          java.util.Vector certificateChains = retrievalKeyProvider.getX509CertificateChains(); 
          Enumeration enumeration = certificateChains.elements();
          
          if(enumeration.hasMoreElements()) {
            java.security.cert.X509Certificate rawSignerJCECertificateChain[] =
                (java.security.cert.X509Certificate[])enumeration.nextElement();
            
            X509Certificate rawSignerCertificateChain[] = Util.convertCertificateChain(rawSignerJCECertificateChain);
            signerCertificateChain = Util.convertCertificateChain(rawSignerCertificateChain);
            
            // arrange chain
            signerCertificateChain = Util.arrangeCertificateChain(signerCertificateChain, false);
            break;
          }
          
        } else {
          //  skip key provider
          if( log_ != null ){
            // Provider types other than the two handled above are skipped with a warning.
            log_.warn(
              transactionId_, "KeyProvider not of type KeyProviderImplSimpleX509Data.", null);
          }
          continue;
        }
        
      } // end for
      
    } else {
      String message =
        "No KeyProvider available. Could not extract signer certificate.";
      if( log_ != null ){
        log_.error(
          transactionId_, message, null);
      }
      
      throw new XMLSignatureVerificationException(
        message,
        null,
        this.getClass().getName() + ":1");
      
    }
    
    // convert to List
    List certificateChainList = (signerCertificateChain != null) ?
      Arrays.asList(signerCertificateChain) : Collections.EMPTY_LIST;
    
    if( log_ != null ){
      log_.debug(
        transactionId_, "Signer certificate chain: " + certificateChainList.toString(), null);
    }
    
    // When no provider yields a chain the result is an empty immutable list, which the caller
    // turns into an error. A found chain is returned as a fixed-size list backed by the array.
    return certificateChainList;
  }
  
  
  /**
   * Gets all target URIs referenced from the SignedInfo element of the
   * given signature element and from the manifests directly below it.
   *
   * @param signatureElem <code>ds:Signature</code> element for which all
   *   target URIs are to be determined.
   * @param allURIs Set to which the URIs found in the SignedInfo element
   *   and in ordinary manifests are added.
   * @param securityLayerURIs Set to which only the URIs of references from
   *   the security-layer manifest are added.
   */
  protected void getAllURIs(Element signatureElem, Set allURIs, Set securityLayerURIs) {
    
    // find all reference elements in the SignedInfo element
    
    NodeList signedInfoList = signatureElem.getElementsByTagNameNS(
      "http://www.w3.org/2000/09/xmldsig#", "SignedInfo");
    // Only the first SignedInfo found below the signature element in document order is examined.
    // Without one, no SignedInfo URIs are collected and no security-layer manifest can be
    // recognised.
    Element signedInfo = (Element)signedInfoList.item(0);
    
    String securityLayerManifestURI = null;
    
    if (signedInfo != null) {
      
      NodeList signedInfoChildren = signedInfo.getChildNodes();
      int i;
      for (i=0 ; i<signedInfoChildren.getLength() ; i++) {
        Node child = signedInfoChildren.item(i);
        
        if (child.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        
        // Only direct ds:Reference children count; other elements, text and comments are skipped.
        if (!"http://www.w3.org/2000/09/xmldsig#".equals(child.getNamespaceURI())
          || !"Reference".equals(child.getLocalName())) {
          continue;
        }
        
        Element reference = (Element)child;
        // References without a URI attribute add nothing to either set.
        if (reference.hasAttribute("URI")) {
          // add URI to the set
          String uri = reference.getAttribute("URI");
          allURIs.add(uri);
          
          // if this is a security-layer starting point, set the SCL manifest URI
          if (reference.hasAttribute("Type")) {
            // Either spelling of the SignatureManifest type marks the security-layer reference,
            // and if several match the last URI is kept. That URI also stays in allURIs.
            String type = reference.getAttribute("Type");
            if (type.equals("http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest")
              || type.equals("http://www.buergerkarte.at/specifications/Securitylayer/20020225#SignatureManifest")) {
              // remember the uri
              securityLayerManifestURI = uri;
            }
          }
        }
      } // end for
    }
    
    // find all manifest elements directly below the signature element
    // and add their references' URIs
    NodeList manifestList = signatureElem.getElementsByTagNameNS(
      "http://www.w3.org/2000/09/xmldsig#", "Manifest");
    
    int i;
    // getElementsByTagNameNS finds manifests at any depth, including inside nested signatures, so
    // each one is filtered by its position below.
    for (i=0 ; i<manifestList.getLength() ; i++) {
      
      Element manifestElem = (Element)manifestList.item(i);
      Node manifestParent = manifestElem.getParentNode();
      if (manifestParent != null) {
        Node signatureNode = manifestParent.getParentNode();
        // Only manifests whose parent is a direct child of this signature element are taken. The
        // security-layer one is recognised when its Id occurs anywhere within the security-layer
        // reference URI. For example, URI "#xpointer(id('Manifest-1'))" with Id "Manifest-1"
        // matches. Its URIs go only into securityLayerURIs, and those of every other manifest go
        // into allURIs.
        if ((manifestParent != null)
          && ((Element)signatureNode == signatureElem)) {
          
          // add all URIs to the given sets
          if (securityLayerManifestURI != null
            && (manifestElem.hasAttribute("Id")
            && (securityLayerManifestURI.indexOf(manifestElem.getAttribute("Id")) != -1))) {
            // this is the security-layer manifest with its references
            // --> add to security-layer set
            // as we do not know whether the security-layer manifest
            // is included multiple times in various flavours, the
            // ID check is done by a simplified test
            addReferenceURIs(manifestElem, securityLayerURIs);
          } else {
            // this is an ordinary manifest with references
            // --> add to general set
            addReferenceURIs(manifestElem, allURIs);
          }
          
        }
      }
    } // end for
  }
  
  
  /**
   * Gets all target URIs referenced from the specified manifest and adds 
   * them to the given set.
   *
   * @param manifestElem Manifest element for which all target URIs are to be determined.
   * @param uriSet Set to which all URIs of references contained in the manifest
   *   element are added.
   */
  protected void addReferenceURIs(Element manifestElem, Set uriSet) {
    
    // Collects ds:Reference elements at any depth below the manifest, not only its direct
    // children.
    NodeList referenceList = manifestElem.getElementsByTagNameNS(
      "http://www.w3.org/2000/09/xmldsig#", "Reference");
    
    int i;
    for (i=0 ; i<referenceList.getLength() ; i++) {
      
      Element referenceElem = (Element)referenceList.item(i);
      if (referenceElem.hasAttribute("URI")) {
        uriSet.add(referenceElem.getAttribute("URI"));
      }
    } // end for
  }
  
  
  /**
   * Processes all XMLDsig manifests specified in the <code>referenceList</code>
   * argument and create XMLDsig manifest objects.
   *
   *
   * @return <code>List</code> containing all XMLDsig manifest objects created
   *         during processing the manifests referenced by the signed info 
   *         (empty if there are none).
   * @throws ReferenceException
   * @throws ManifestException
   */
  protected List getDsigManifestList(
    List referenceList,
    XMLSignatureVerificationProfile profile)
    throws ReferenceException, ManifestException {
    
    // the list to be returned
    List dsigManifestList = new LinkedList();
    
    // walk through all references in the signature and process all references
    // to XMLDsig manifests
    
    Iterator referenceListIterator = referenceList.iterator();
    // Every SignedInfo reference typed as an XMLDsig manifest yields one manifest object, in
    // SignedInfo order; other references are ignored.
    while (referenceListIterator.hasNext()) {
      
      ReferenceDataImplementation reference =
        (ReferenceDataImplementation)referenceListIterator.next();
      
      // if this is a reference to an XMLDsig manifest, deereference and process it
      String type =
        reference.getReferenceType();
      if ((type != null)
        && "http://www.w3.org/2000/09/xmldsig#Manifest".equals(type)) {
        // this is the XMLDsig manifest reference
        
        // resolve reference and parse the manifest
        processReference(reference, profile.includeReferenceInputData(),
                         true, false, false);
        // The reference is resolved only up to raw hash input data, without a digest, before IXSIL
        // dereferences the manifest. processReferences adds the digest later.
        VerifierReference ixsilReference =
          reference.getIXSILReference();
        
        try {
          // get the XMLDsig manifest
          VerifierManifest ixsilManifest =
            ixsilReference.dereferenceManifest();
          
          // convert it into on object of class DsigManifestImplementation
          DsigManifestImplementation manifest =
            new DsigManifestImplementation(
            reference, ixsilManifest, reference.getURIResolver());
          
          // if in strict mode, check the manifest now
          boolean checkDsigManifest =
            profile.checkXMLDsigManifests();
          
          List manifestEntryList =
            manifest.getReferenceDataList();
          
          Iterator manifestEntryIterator =
            manifestEntryList.iterator();
          
          // go through all manifest entrys and calcualte missing hash values
          ReferenceDataImplementation singleEntry =
            null;
          boolean allHashesAvailable = true;
          boolean allHashesValid = true;
          while (manifestEntryIterator.hasNext()) {
            
            singleEntry =
              (ReferenceDataImplementation)manifestEntryIterator.next();
            
            if (!singleEntry.isHashCalculated()) {
              
              // In non-strict mode entries are not resolved here, and any entry still without a
              // hash makes the manifest CODE_REFERENCE_HASH_UNAVAILABLE.
              if (checkDsigManifest) {
                // try to calcualte hash
                try {
                  // Reference and hash input data are computed only when the profile asks to
                  // include them; the digest is computed regardless.
                  if (profile.includeReferenceInputData()) {
                    // calculate reference input data
                    singleEntry.calculateReferenceInputData();
                  }
                  if (profile.includeHashInputData()) {
                    // calculate hash input data
                    singleEntry.calculateHashInputData();
                  }
                  singleEntry.calculateDigest();
                } catch (ReferenceException ex) {
                  // error calculating digest
                  
                  String message =
                    "Error verifying the hash of a manifest entry: " + singleEntry;
                  if( log_ != null ){
                    log_.error(
                      transactionId_, message, ex);
                  }
                  // A failed entry counts as unavailable and skips its validity check.
                  allHashesAvailable = false;
                  // continue with next manifest entry
                  continue;
                }
              } else {
                // not running in strict mode; hash not available
                allHashesAvailable = false;
              }
            }
            
            if (singleEntry.isHashCalculated()) {
              
              // calculated hash value is available; check it for validity
              if (!singleEntry.isHashValid()) {
                allHashesValid = false;
              }
            }
          } // end while
          
          // check the overall manifest state (allHashesAvailable) and set the
          // verification result accordingly
          if (allHashesAvailable) {
            if (allHashesValid) {
              manifest.setManifestVerificationResult(
                DsigManifest.CODE_MANIFEST_VALID);
            } else {
              manifest.setManifestVerificationResult(
                DsigManifest.CODE_REFERENCE_HASH_INVALID);
            }
          } else {
            // Unavailable takes precedence over invalid, as for the security-layer manifest.
            manifest.setManifestVerificationResult(
              DsigManifest.CODE_REFERENCE_HASH_UNAVAILABLE);
          }
          
          // store manifest
          dsigManifestList.add(manifest);
          
        } catch (iaik.ixsil.exceptions.ReferenceException ex) {
          // This is IXSIL's ReferenceException, distinct from the module's ReferenceException
          // declared by the method. It is wrapped with suffix ":13" and stops processing of all
          // remaining manifests.
          String message =
            "Error getting XML Dsig manifest out of IXSIL reference in " +
            "SignedInfo" + ".";
          if( log_ != null ){
            log_.error(
              transactionId_, message, ex);
          }
          
          throw new ManifestException(
            message,
            ex,
            this.getClass().getName() + ":13");
        }
      }
    } // end while
    
    return dsigManifestList;
  }
  
  
  /**
   * Create a map that maps the URIs of the entries of the specified
   * security-layer manifest with their hash algorithms as specified by
   * the manifest.
   *
   * @param securityLayerManifest The manifest from which the URI/hash
   *   algorithm map is to be built.
   *
   * @return <code>Map</code> containing a mapping from the URI of the
   *   manifest entries to their hash algorithm names (as specified by
   *   the <code>ReferenceInfo.getHashAlgorithmName</code> method). Entries
   *   without URI attribute are not included in the map.
   */
  protected Map getEntryToHashAlgorithmNameMap(SecurityLayerManifestImplementation securityLayerManifest) {
    
    // retrieve reference data objects from manifest
    List entryList = securityLayerManifest.getReferenceDataList();
    // With duplicate URIs the last entry's algorithm wins. A null algorithm name is stored as a
    // null value, which HashMap accepts.
    HashMap entryToHashAlgorithmNameMap = new HashMap(entryList.size());
    
    // go through all manifest entries and store their URIs and hash
    // algorithm names in map
    Iterator entryIterator = entryList.iterator();
    while (entryIterator.hasNext()) {
      
      ReferenceInfo entry = (ReferenceInfo)entryIterator.next();
      String uri = entry.getURI();
      // Entries without a URI cannot be looked up by URI and are left out.
      if (uri != null) {
        
        String hashAlgorithmName = entry.getHashAlgorithmName();
        entryToHashAlgorithmNameMap.put(uri, hashAlgorithmName);
      }
    }
    
    return entryToHashAlgorithmNameMap;
  }
  
  
  /**
   * Creates a security-layer manifest object from the first reference in
   * <code>referenceList</code> that points to a security-layer manifest.
   *
   * @param referenceList List containing the references that are to be searched for
   *   the security-layer manifest
   *
   * @return SecurityLayerManifest implementation object, or <code>null</code>
   *   if no security-layer manifest is referenced.
   * @throws ReferenceException
   * @throws ManifestException
   */
  protected SecurityLayerManifestImplementation getSecurityLayerManifest(
    List referenceList,
    XMLSignatureVerificationProfile profile)
    throws ReferenceException, ManifestException {
    
    // the manifest to be filled
    SecurityLayerManifestImplementation securityLayerManifest =
      null;
    
    // walk through all references in the signature and search for a reference
    // of the security-layer signature manifest type
    
    Iterator referenceListIterator = referenceList.iterator();
    while (referenceListIterator.hasNext()) {
      
      ReferenceDataImplementation reference =
        (ReferenceDataImplementation)referenceListIterator.next();
      
      // if this is a reference to the security-layer signature manifest,
      // deereference and process it
      String type =
        reference.getReferenceType();
      // Both spellings of the SignatureManifest type URI are accepted, and only the first matching
      // SignedInfo reference is used.
      if ((type != null) &&
        ("http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest".equals(type)
        || "http://www.buergerkarte.at/specifications/Securitylayer/20020225#SignatureManifest".equals(type))
        ) {
        // this is the manifest reference
        
        // resolve reference and parse the manifest
        processReference(reference, profile.includeReferenceInputData(),
                         true, false, false);
        // The reference is only resolved up to raw hash input data here; its digest is computed
        // later by processReferences.
        VerifierReference ixsilReference =
          reference.getIXSILReference();
        
        try {
          // get the security-layer manifest
          VerifierManifest ixsilManifest =
            ixsilReference.dereferenceManifest();
          
          // convert it into on object of class SecurityLayerManifestImplementation
          securityLayerManifest =
            new SecurityLayerManifestImplementation(
            reference, ixsilManifest, reference.getURIResolver());
          
        } catch (iaik.ixsil.exceptions.ReferenceException ex) {
          
          String message =
            "Error getting security-layer manifest out of IXSIL reference in " +
            "SignedInfo" + ".";
          if( log_ != null ){
            log_.error(
              transactionId_, message, ex);
          }
          
          // Suffix ":12" distinguishes a failing security-layer manifest from a failing XMLDsig
          // manifest (":13").
          throw new ManifestException(
            message,
            ex,
            this.getClass().getName() + ":12");
        }
        
        // no need to search further for more manifest references
        break;
        
      } // end if
      
    } // end while
    
    return securityLayerManifest;
  }
  
  
  /**
   * Read the signature algorithm from the signature and returns its name.
   *
   * @param verifierSignature Signature from which an IXSIL signature is to be extracted.
   *
   * @return <code>String</code> code containing the signature algorithm name.
   */
  protected String getSignatureAlgorithmName(
    VerifierSignature verifierSignature) {
    
    // get signature algorithm URI
    String ixsilSignatureAlgorithmURI =
      verifierSignature.getVerifierSignedInfo().getSignatureAlgorithm().getURI().toString();
    
    // convert ixsil signature algorithm URI into signature algorithm name
    return IXSILSignatureAlgorithmAdapter.getAlgorithmName(ixsilSignatureAlgorithmURI);
  }
  
  
  /**
   * Gets the <code>SigningTime</code> from the (eventually signed) properties
   * provided by <code>signedProperties</code>.
   *
   * @param signedProperties <code>List</code> of signed properties.
   * 
   * @return <code>Date</code> containing the signing time value. If not present,
   *         <code>null</code> is returned.
   */
  protected Date getSignatureSigningTime(List signedProperties) {
    
    // iterate through all signed properties and see if we can find a
    // SigningTime property
    Date signingTime =
      null;
    
    Iterator signedPropertiesIterator = signedProperties.iterator();
    while (signedPropertiesIterator.hasNext()) {
      
      Object property = signedPropertiesIterator.next();
      
      // There is no break, so with several SigningTime properties the last one wins; the result is
      // null if there is none.
      if (property instanceof SigningTime) {
        signingTime =
          ((SigningTime)property).getSigningTime();
        
      }// end if
      
    } // end while
    
    return signingTime;
  }
  
  
  /**
   * Finds the element containing the signed properties and generates
   * the signed property object (implementation) from that element.
   *
   * @param referenceList List containing the contents of all parsed references.
   * @param profile The profile to be used for verifying the XML signature.
   *
   * @return <code>List</code> of <code>Property</code> objects found as signed properties.
   * @throws ReferenceException
   * @throws PropertiesException
   */
  protected List getSignedProperties(List referenceList,
                                     XMLSignatureVerificationProfile profile)
    throws ReferenceException, PropertiesException {
    
    List signedProperties = null;
    
    // walk through all references in the signature and search
    // for a reference of type
    //   ETSI_SIGNED_PROPERTIES_TYPE
    
    Iterator referenceListIterator = referenceList.iterator();
    while (referenceListIterator.hasNext()) {
      
      ReferenceDataImplementation reference =
        (ReferenceDataImplementation)referenceListIterator.next();
      
      // if this is a reference to signed properties, deereference and process it
      String type =
        reference.getReferenceType();
      // Only the first reference of the ETSI SignedProperties type is parsed; further ones are
      // ignored.
      if ((type != null) &&
        type.equals(ETSI_SIGNED_PROPERTIES_TYPE)) {
        
        // this is the signed properties reference
        
        // resolve reference and parse the signed properties
        //
        // !! we need the raw hash input data now to parse the signed properties
        processReference(reference, profile.includeReferenceInputData(),
                         true, profile.includeHashInputData(), true);
        
        // now we have an object data object;
        // this contains the signed properties as raw input data
        DataObject rawHashInputData =
          reference.getRawHashInputData();
        // The properties are parsed from the raw, untransformed hash input data. Without it there
        // is nothing to parse, so suffix ":9" is thrown instead of returning an empty list. The
        // processReference call above already computes the digest, so processReferences skips this
        // reference later.
        if (rawHashInputData == null) {
          String message =
            "Error getting signed properties out of reference in " +
            "SignedInfo" + ".";
          if( log_ != null ){
            log_.error(
              transactionId_, message, null);
          }
          
          throw new PropertiesException(
            message,
            null,
            this.getClass().getName() + ":9");
        }
        
        // parse the signed properties
        signedProperties =
          ETSIPropertiesFactory.parseSignedProperties(rawHashInputData);
        
        // no need to search further for more signed properties
        break;
        
      } // end if
      
    } // end while
    
    // Without a SignedProperties reference this is an immutable empty list. Then
    // checkRequiredSecurityLayerProperties returns false and no SigningTime is available for the
    // fallback.
    if (signedProperties == null) {
      signedProperties = Collections.EMPTY_LIST;
    }
    
    return signedProperties;
  }
  
  
  /**
   * Gets the transaction ID for this operation.
   *
   * @return The transaction ID as set by <code>setTransactionId</code>.
   */
  protected TransactionId getTransactionId() {
    return transactionId_;
  }
  
  
  /**
   * Gets the unsigned properties of the signature. Unsigned properties
   * are not evaluated.
   *
   * @param verifierSignature The signature from which the list of unsigned properties is to be extracted.
   *
   * @return Always an empty <code>List</code>.
   */
  protected List getUnsignedProperties(VerifierSignature verifierSignature)
                                                                throws PropertiesException {
    
    // Unsigned properties are never parsed, and the declared exception is not thrown here.
    return Collections.EMPTY_LIST;
  }
  
  
  /**
   * Tells if the signer certificate is signed with one of its signed properties
   * via signed certificate element.
   *
   * @param signerCertificateChain The signer certificate chain as extracted
   *                               from the signature.
   * @param signedProperties <code>List</code> containing all signed properties
   *                         parsed from the signature.
   *
   * @return <code>true</code> if the signer certificate is signed using one
   *                           of the signed properties.
   */
  protected boolean isSignerCertificateSigned(List signerCertificateChain,
                                              List signedProperties) {
    
    // The chain must not be empty; verifySignature ensures that before calling.
    boolean isSigned =
      false;
    
    // get signer certificate, i.e. first certificate in chain
    X509Certificate signerCertificate =
      (X509Certificate)signerCertificateChain.get(0);
    
    // now walk through signed properties and search for an
    // element SigningCertificate which matches the signer certificate
    Iterator propertyIterator = signedProperties.iterator();
    search : while (propertyIterator.hasNext()) {
      
      Object property = propertyIterator.next();
      
      if (property instanceof SigningCertificate) {
        
        // this is a signed certificate property;
        // check if it matches the signer certificate chain
        List certIdentifierList =
          ((SigningCertificate)property).getCertificateIdentifiers();
        
        Iterator certIdentifierIterator =
          certIdentifierList.iterator();
        while (certIdentifierIterator.hasNext()) {
          
          SigningCertificate.CertIDType certID =
            (SigningCertificate.CertIDType)certIdentifierIterator.next();
          
          // One matching CertID in any SigningCertificate property is enough. The labelled break
          // leaves both loops at the first match.
          if (certID.identifies(signerCertificate)) {
            // found a matching signed certificate identifier
            isSigned = true;
            break search;
          }
          // continue with next cert ID
        }
        // continue with next signed property
      }
    } // end while
    
    return isSigned;
  }
  
  
  /**
   * Iterates over all references of the XML signature and generates the
   * reference objects (implementations) from them.
   *
   * @param signature The signature which is to be parsed. The results can be
   *                  retrieved using accessor methods in <code>signature</code>.
   * @param profile The profile to be used for verifying the XML signature.
   * @param uriResolver URI resolver to be used for resolving URIs.
   */
  protected List parseReferences(VerifierSignature signature,
                                 XMLSignatureVerificationProfile profile,
                                 URIResolver uriResolver)
    throws IXSILException, CertificateException,
    XMLSignatureVerificationException {
    
    VerifierSignedInfo signedInfo =
      signature.getVerifierSignedInfo();
    VerifierReference[] references =
      signedInfo.getVerifierReferences();
    
    // Reference objects keep the SignedInfo order and receive i+1, so numbering starts at 1; the
    // third ds:Reference gets 3.
    List referenceDataList =
      new Vector(references.length);
    ReferenceDataImplementation referenceData =
      null;
    
    int i;
    for (i=0 ; i<references.length ; i++) {
      
      referenceData =
        new ReferenceDataImplementation(references[i], i+1, uriResolver);
      
      referenceDataList.add(referenceData);
    }
    
    return referenceDataList;
  }
  
  
  /**
   * Parses the given signature element and returns an IXSIL signature object.
   *
   * @param signatureElement Signature element which is to be parsed.
   * @param uriResolver DataObjectListURIResolver, which was the uriResolver of
   *                    the References. This guarantees the correct resolution of
   *                    up-ref Parameters, because an ordinary uriResolver would
   *                    not correctly handle the Output for the up-ref Parameter.
   *
   * @return <code>VerifierSignature</code> ixsil signature containing the results
   *         if the parsing process.
   */
  protected VerifierSignature parseSignature(Element signatureElement, DataObjectListURIResolver uriResolver)
    throws SignatureHandlerException {
    
    // A failure surfaces as an unchecked exception with suffix ":6", since the method declares
    // only SignatureHandlerException.
    URI dummyURI = null;
    try {
      dummyURI = new URI("x://y");
    } catch( URIException ex) {
      // should not happen
      String message =
        "Unexpected error creating dummy URI.";
      if( log_ != null ){
        log_.error(
          transactionId_, message, ex);
      }
      
      throw new XMLSignatureVerificationRuntimeException(
        message, ex,
        this.getClass().getName() + ":6");
    }
    
    // parse signature
    Verifier verifier =
      new Verifier(signatureElement, dummyURI, true);
    
    // use reference resolver adapter as URI resolver for references;
    
    ReferenceResolverAdapter referenceResolver =
      new ReferenceResolverAdapter(
      uriResolver, verifier.getExternalRefResolver(),
      verifier.getInternalRefResolver());
    // One adapter replaces both the external and the internal reference resolver. It receives the
    // Verifier's original resolvers, so they stay reachable through it.
    verifier.setExternalRefResolver(referenceResolver);
    verifier.setInternalRefResolver(referenceResolver);
    
    return verifier.getSignature();
  }
  
  
  /**
   * Runs the reference stages in order: reference input data, raw hash input data, transformed
   * hash input data, then the digest. Each stage runs only when its flag is set and its result is
   * still null. Once a hash has been calculated the whole method is skipped, so a later call
   * asking for more stages adds nothing. Callers that need reference or hash input data must
   * request them no later than the call that computes the digest.
   */
  protected void processReference(ReferenceDataImplementation reference,
                                  boolean calculateReferenceInputData,
                                  boolean calculateRawHashInputData,
                                  boolean calculateHashInputData,
                                  boolean calculateDigest)
    throws ReferenceException {
    if (!reference.isHashCalculated()) {
      
      // this reference is not yet processed; do processing and hash calculation now;
      // go through reference input/hash input/hash calculation process according
      // to the given flags
      
      if (calculateReferenceInputData) {
        if (reference.getReferenceInputData() == null) {
          // calculate reference input data
          reference.calculateReferenceInputData();
        }
      }
      
      if (calculateRawHashInputData) {
        if (reference.getRawHashInputData() == null) {
          // calculate raw hash input data
          reference.calculateRawHashInputData();
        }
      }
      
      if (calculateHashInputData) {
        if (reference.getHashInputData() == null) {
          // calculate transformed hash input data
          reference.calculateHashInputData();
        }
      }
      
      if (calculateDigest) {
        if (reference.getCalculatedHashValue() == null) {
          // calculate hash value
          reference.calculateDigest();
        }
      }
    }
  }
  
  protected void processReferences(List referenceDataList,
                                   XMLSignatureVerificationProfile profile)
    throws ReferenceException {
    
    boolean includeReferenceInputData = profile.includeReferenceInputData();
    boolean includeHashInputData = profile.includeHashInputData();
    
    Iterator referenceDataIterator = referenceDataList.iterator();
    while (referenceDataIterator.hasNext()) {
      
      ReferenceDataImplementation reference = (ReferenceDataImplementation)referenceDataIterator.next();
      
      // Every SignedInfo reference gets its digest here, and raw hash input data is not requested.
      // The signed-properties reference is already hashed and skipped entirely. Manifest
      // references resolved earlier only up to raw data get their digest now.
      processReference(reference, profile.includeReferenceInputData(),
                       false, profile.includeHashInputData(), true);
    }
    
  }
  
  
  /**
   * Adds the DataObjectFormat signed properties to the reference data
   * elements in <code>referenceDataList</code> they refer to. If the
   * reference input data of such a reference is available, its MIME type is
   * set to the one of the DataObjectFormat property.
   *
   * @param referenceDataList <code>List</code> of <code>ReferenceData</code> objects
   *                          for which the MIME type is to be set.
   * @param signedProperties <code>List</code> of signed properties 
   */
  protected void setReferenceDataFormatInfo(List referenceDataList,
                                            List signedProperties) {
    
    // store all references in a map that maps referenced DOM element to
    // reference object;
    // this is needed to map the xpointer resolution result to reference
    // objects (we do not receive the xpointer reference in the DataObjectFormat
    // element, but rather a link to the referenced element)
    Hashtable referenceDataTable = new Hashtable();
    // The table is keyed by the ds:Reference DOM elements themselves. An ObjectReference therefore
    // has to resolve to a ds:Reference element, not to the data that reference points to.
    Iterator referenceDataListIterator = referenceDataList.iterator();
    while (referenceDataListIterator.hasNext()) {
      ReferenceDataImplementation reference = (ReferenceDataImplementation)referenceDataListIterator.next();
      VerifierReference ixsilReference = reference.getIXSILReference();
      Element referenceElement = ixsilReference.getDOMElement();
      referenceDataTable.put(referenceElement, reference);
      
    } // end while
    
    // create a reference resolver for resolving the
    // ObjectReference attributes (used to reference the object to which the
    // data format refers -> in most implementations, this will be an
    // XPointer reference)
    XPointerReferenceResolver internalReferenceResolver = null;
    
    // walk through all signed properties and parse all data format properties
    Iterator signedPropertiesIterator = signedProperties.iterator();
    while (signedPropertiesIterator.hasNext()) {
      Property property = (Property)signedPropertiesIterator.next();
      
      // if this is the data object format property, store the MIME type in the
      // respective reference data object
      
      if (property instanceof DataObjectFormatImplementation) {
        DataObjectFormatImplementation formatInfo = (DataObjectFormatImplementation)property;
        String objectReference = formatInfo.getObjectReference();
        
        // create new reference resolver if in loop for the first time
        if (internalReferenceResolver == null) {
          // A single resolver is created on the first DataObjectFormat property and reused; none
          // is created when there are no such properties.
          internalReferenceResolver = new XPointerReferenceResolver();
        }
        
        NodeList resolvedNodeList = null;
        try {
          Element dataObjectFormatElement = formatInfo.getDOMElement();
          // The ObjectReference is resolved against the document holding the DataObjectFormat
          // element. A resolution error is logged and only skips this property.
          resolvedNodeList = internalReferenceResolver.resolve(new URI(objectReference), dataObjectFormatElement.getOwnerDocument(), Utility.makeNodeList(dataObjectFormatElement));
        } catch (IXSILException ex) {
          
          String message = "Error resolving specified ObjectReference of signed property DataObjectFormat.";
          if( log_ != null ){
            log_.error(
              transactionId_, message, ex);
          }
          
          // just continue loop
          continue;
        }
        
        if ((resolvedNodeList != null) && (resolvedNodeList.getLength() > 0)) {
          Element referenceElement = null;
          int length = resolvedNodeList.getLength();
          // The first Element in the result is used; nodes of other types before it are passed
          // over.
          for (int i=0 ; i<length ; i++) {
            Node node = resolvedNodeList.item(i);
            if (node instanceof Element) {
              referenceElement = (Element)node;
              break;
            }
          }
          if (referenceElement != null) {
            
            ReferenceDataImplementation reference = (ReferenceDataImplementation)referenceDataTable.get(referenceElement);
            // A resolved element that is not one of this signature's ds:Reference elements is
            // ignored without logging.
            if (reference != null) {
              
              reference.setDataObjectFormat(formatInfo);
              
              // set MIME type on DataObjectImplementation, if available
              DataObjectImplementation dataObject = (DataObjectImplementation)reference.getReferenceInputData();
              // The MIME type can only be set when reference input data was produced, which
              // depends on includeReferenceInputData. Otherwise only the format is attached.
              if (dataObject != null) {
                dataObject.setMimeType(formatInfo.getMimeType());
              }
            }
          } else {
            String message = "The resolved ObjectReference of signed property DataObjectFormat did not yield a DOM element.";
            if( log_ != null ){
              log_.error(
                transactionId_, message, null);
            }
            
            continue;
          }
        } else {
          String message = "Error getting reference element for specified ObjectReference of signed property DataObjectFormat.";
          if( log_ != null ){
            log_.error(
              transactionId_, message, null);
          }
          
          continue;
        }
        
      }
    } // end while
  }
  
  
  /**
   * Sets the ID for the current transaction.
   *
   * @param transactionId The transaction to use for the current verification
   *                      operation.
   */
  protected void setTransactionId(TransactionId transactionId) {
    transactionId_ = transactionId;
  }
  
  /**
   * Sets the signature verification key in the IXSIL signature object.
   *
   * @param verifierSignature The signature object to be prepared for verification.
   * @param verificationKey Key to be used for verifying the signature.
   */
  protected void setVerificationKey(
    VerifierSignature verifierSignature,
    PublicKey verificationKey) {
    
    VerifierSignedInfo signedInfo =
      verifierSignature.getVerifierSignedInfo();
    // The cast requires the signature algorithm to be an IXSILSignatureAlgorithmAdapter; any other
    // type throws ClassCastException.
    IXSILSignatureAlgorithmAdapter signatureAlgorithm =
      (IXSILSignatureAlgorithmAdapter)signedInfo.getSignatureAlgorithm();
    signatureAlgorithm.setVerificationKey(verificationKey);
  }
  
  
  /**
   * Verifies a certificate chain.
   *
   * @param certificateChain <code>List</code> of X509Certificates representing
   *   the certificate chain to be verified.
   * @param time Time at which the certificate chain is to be validated.
   * @param pkiProfile PKI validation profile to be used for validating the certificate
   *   chain.
   *
   * @return <code>CertificateValidationResult</code> providing information about
   *         the certificate validation.
   */
  protected CertificateValidationResult verifyCertificate(
    List certificateChain,
    Date time,
    PKIProfile pkiProfile)
  {
    // check if certificate (first element in chain) is qualified certificate
    X509Certificate signerCertificate =
      (X509Certificate)certificateChain.get(0);
    boolean isQualifiedCertificate =
      false;
    try {
      // A failure reading the qualified-certificate information is logged and treated as not
      // qualified. The public authority check below is handled the same way.
      isQualifiedCertificate = CertificateUtils.isQualifiedCertificate(signerCertificate);
    } catch (X509ExtensionException ex) {
      if( log_ != null ){
        log_.error(
          transactionId_, "Could not check, if signer certificate is a qualified certificate.", ex);
      }
      // we assume this was not an qualified certificate
      isQualifiedCertificate = false;
    }
    
    // check if certificate (first element in chain) is public authority certificate
    boolean isAuthorityCertificate =
      false;
    try {
      isAuthorityCertificate = CertificateUtils.isPublicAuthorityCertificate(signerCertificate);
    } catch (X509ExtensionException ex) {
      if( log_ != null ){
        log_.error(
          transactionId_, "Could not check, if signer certificate is an public authority certificate.", ex);
      }
      // we assume this was not an public authority certificate
      isAuthorityCertificate = false;
    }
    
    String authorityIdentifier = null;
    // An authority identifier is looked up only for public authority certificates, and it stays
    // null when it cannot be read.
    if (isAuthorityCertificate) {
      try {
        authorityIdentifier = CertificateUtils.getPublicAuthorityID(signerCertificate);
      } catch (X509ExtensionException ex) {
        if( log_ != null ){
          log_.error(
            transactionId_, "Could not check, if signer certificate is an public authority certificate.", ex);
        }
        // not authority identifier available
        authorityIdentifier = null;
      }
    }
    
    boolean[] requiredKeyUsage = null;
    
    // all certificates following the signer certificate
    int chainLength = certificateChain.size();
    // The chain must hold at least the signer certificate, which verifySignature ensures. For a
    // chain of three the array holds entries 1 and 2; for a single certificate it stays empty.
    X509Certificate[] additionalCertificates = new X509Certificate[chainLength - 1];
    if (chainLength > 1) {
      additionalCertificates =
        (X509Certificate[])certificateChain.subList(1, chainLength).toArray(additionalCertificates);
    }
    
    // get PKI module
    
    PKIModule pkiModule;
    try {
      pkiModule = PKIFactory.getInstance().getPKIModule(pkiProfile);
    } catch (PKIException ex) {
      String message =
        "Could not instantiate PKI module.";
      
      if( log_ != null ){
        log_.error(
          transactionId_, message, ex);
      }
      
      // This is thrown although the method declares no exceptions, so ConfigurationException is
      // unchecked and passes through the catch blocks of verifySignature.
      throw new ConfigurationException(
        message,
        ex,
        this.getClass().getName() + ":7");
    }
    
    
    Integer pkiCertificateValidationResult;
    try {
      PKIResult pkiResult =
        pkiModule.validateCertificate(time, signerCertificate,
                                      additionalCertificates,
                                      requiredKeyUsage, transactionId_);
      // translate PKI result into corresponding certificate validation result
      if (pkiResult.isCertificateValid()) {

        pkiCertificateValidationResult = CertificateValidationResult.TRUSTED;
        ValidationResult pkiValidationResult = pkiResult.getValidationResult();
        List chain = pkiValidationResult.getCertificateChain();
        if(chain != null && chain.size() > 0) {
          // A trusted result replaces the extracted chain with the one the PKI module validated,
          // if that one is non-empty. Untrusted results keep the chain taken from the signature.
          certificateChain = chain;
        }
      } else {
        // there is a problem concerning either the key usage, a trusted root
        // certificate, the validation date, the certificate chaining
        // or the certificate revocation status
        if (!pkiResult.isKeyUsageValid()) {
          if (log_ != null) {
            log_.error(
              transactionId_,
                "Invalid certificate key usage", null);
          }
          // An invalid key usage is reported as UNTRUSTED_REVOCATION_STATUS_UNKOWN; there is no
          // separate code for it.
          pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
        } else {
          // we have a valid key usage, but there are some problems concerning
          // either a trusted root certificate,
          // the validation date, the certificate chaining
          // or the certificate revocation status
          ConstructionResult constructionResult = pkiResult.getConstructionResult();
          // Without any constructed chain no trust anchor was reached, whatever the validation
          // result says.
          if (constructionResult.getChainsCount() <= 0) {
            //no certificate chainig possible (i.e. no trust anchor available)
            pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
          } else {
            // certificate chaining is ok 
            ValidationResult pkiValidationResult = pkiResult.getValidationResult();
            // Status and reason strings are compared exactly and case-sensitively. Any value not
            // listed falls back to UNTRUSTED_REVOCATION_STATUS_UNKOWN.
            if (pkiValidationResult.getValidationResult().equals("INVALID")) {
              // there is a problem concerning a trusted root 
              // certificate, the validation date or the certificate revocation
              // status
              ValidationResultInvalid resultInvalid = (ValidationResultInvalid)pkiValidationResult;
              String failedReason = resultInvalid.getFailedReason();
              // REVOCATION is refined by the revocation status. CHAINING and EXTENSIONS map to no
              // trusted root. CERTIFICATE EXPIRED and CERTIFICATE NOT YET VALID map to outside the
              // validity period.
              if (failedReason.equals("REVOCATION")) {
                // there is a problem concerning the revocation status
                // --> determine the revocation status
                pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
                RevocationStatus revocationStatus = resultInvalid.getCertificateStatus();
                // Within REVOCATION, Invalid gives revoked and Unknown with reason
                // CertificateOnHold gives on hold. Every other case stays unknown.
                if (revocationStatus.getStatusCode().equals("Invalid")) {
                  // found an revoked certificate
                  pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOKED;
                } else if (revocationStatus.getStatusCode().equals("Unknown")) {
                  // in this case revocationStatus is an instance of ,RevocationStatusUnknown'
                  RevocationStatusUnknown statusUnknown = (RevocationStatusUnknown)revocationStatus;
                  if (statusUnknown.getUnknownReason().equals("CertificateOnHold")) {
                    // found a certificate on hold
                    pkiCertificateValidationResult =
                      CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_ON_HOLD;
                  } else {
                    pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
                  }
                } else {
                  if (log_ != null) {
                    log_.error(transactionId_,
                               "Validation result inconsistency. RevocationStatus Valid, but RevocationStatus Revoked", 
                               null);
                  }
                  pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
                }
              } else if (failedReason.equals("CHAINING")) {
                // no certificate chainig possible (i.e. no trust anchor available)
                pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
              } else if (failedReason.equals("EXTENSIONS")) {
                // no certificate chainig possible 
                // (i.e. no trust anchor available; no matching extensions available)
                pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
              } else if (failedReason.equals("CERTIFICATE EXPIRED")) {
                // there is a problem concerning the validation date
                pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_OUTSIDE_VALIDITY_PERIOD;
              } else if (failedReason.equals("CERTIFICATE NOT YET VALID")) {
                // there is a problem concerning the validation date
                pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_OUTSIDE_VALIDITY_PERIOD;
              } else {
                if (log_ != null) {
                  log_.error(
                    transactionId_,
                    "Unexpected validation failed reason code " + 
                    failedReason,
                      null);
                }
                pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
              }
            } else {
              // just to make sure
              if (log_ != null) {
                log_.error(transactionId_,
                           "Validation result inconsistency. Validation result valid but cerificate not trusted", 
                           null);
              }
              pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
            }
          }
        }
      }
    } catch (PKIException ex) {
      
      String message =
        "Error validating signer certificate.";
      if( log_ != null ){
        log_.error(
          transactionId_, message, ex);
      }
      
      // A PKI validation error does not abort verification; the signer certificate is then
      // reported as having no trusted root.
      pkiCertificateValidationResult =
        CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
    }
    
    // assemble certificate validation result object
    return new CertificateValidationResultImplementation(
      certificateChain, pkiCertificateValidationResult,
      isQualifiedCertificate,
      isAuthorityCertificate, authorityIdentifier);
  }

  /**
   * Cryptographically verifies the signature using IXSIL.
   *
   * @param verifierSignature The signature to be verified.
   *
   * @return <code>boolean</code> telling whether signature verification was successful.
   */
  protected boolean verifySignatureValue(
    VerifierSignature verifierSignature) {
    
    boolean signatureValueValid;
    try {
      // Only SignatureException counts as an invalid value. The verification key must already have
      // been set by setVerificationKey.
      verifierSignature.verify();
      signatureValueValid = true;
      
    } catch (SignatureException ex) {
      // signature value not valid
      
      if( log_ != null ){
        log_.warn(
          transactionId_, "Cryptographic verification of XML signature failed.", ex);
      }
      signatureValueValid = false;
    }
    
    return signatureValueValid;
  }
  
} // end class SecurityLayerVerificationModule
