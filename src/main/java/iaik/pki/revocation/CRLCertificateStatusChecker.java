/*
 * Decides whether a certificate was revoked at a given date by consulting CRLs.
 * createReasonCodeToDistributionPointMap maps each reason flag bit to one distribution point,
 * taking configured alternative points before those in the certificate's own extension. For each
 * point used, loadFromStore fetches a CRL from the revocation source store, isTrustedCrl checks
 * the indirect-CRL rules, and validate finds and verifies the CRL issuer, caching it on the
 * source. The per-CRL lookup then yields a Valid, Unknown or Revoked status. configure and
 * setRevocationSourceStore must be called first, because the status check needs config_ and the
 * source store.
 */
package iaik.pki.revocation;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.store.revocation.CRLRevocationSource;
import iaik.pki.store.revocation.RevocationSource;
import iaik.pki.store.revocation.RevocationStoreException;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.RevokedCertificate;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.ReasonCode;

import java.security.PublicKey;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checker backed by CRLs. ALL_SPECIFIED_REASONS holds the eight flag bits 2 through 256; bit 1 is
 * handled separately as the unspecified reason, meaning one CRL covers every reason.
 */
public class CRLCertificateStatusChecker extends AbstractCertificateStatusChecker implements
                      CertificateStatusChecker {

  /**
   * HashSet containing all reason flags that have to be covered by distribution points
   * if no distribution point covers all reasons.
   */
  protected final static HashSet ALL_SPECIFIED_REASONS = new HashSet( Arrays.asList( new Integer [] {
                      new Integer( 2 ),
                      new Integer( 4 ),
                      new Integer( 8 ),
                      new Integer( 16 ),
                      new Integer( 32 ),
                      new Integer( 64 ),
                      new Integer( 128 ),
                      new Integer( 256 ) } ) );

  /**
   * There are two paths. If some distribution point carries flag bit 1, its CRL alone decides the
   * status. Otherwise, every mapped reason code's CRL is consulted, and the results are combined.
   * The result is Valid only if trusted CRLs together cover all eight flags and none reports
   * Invalid or Unknown.
   */
  public RevocationStatus getCertificateStatus( X509Certificate certificate,
                                                X509Certificate issuerCertificate,
                                                PublicKey issuerKey,
                                                Date concernedDate,
                                                Collection supplementalStatusInformation,
                                                RevocationTrustProfile trustProfile,
                                                RevocationProfile rProfile, TransactionId tid)
                      throws X509ExtensionException, StatusCheckingException {
    // configure is the only place that sets config_, and createReasonCodeToDistributionPointMap
    // relies on it, so an unconfigured checker fails here before any work is done.
    if( this.config_ == null ) {
      throw new StatusCheckingException( "Status checking not yet configured", null, this.getClass()
                          .getName()
                          + ":1" );
    }
    if( trustProfile == null ) {
      throw new NullPointerException( "Trust profile mustn't be null" );
    }
    if( certificate == null ) {
      throw new NullPointerException( "Argument \"certificate\" must not be null." );
    }
    if( concernedDate == null ) {
      throw new NullPointerException( "Argument \"concernedDate\" must not be null." );
    }
    if( rProfile == null ) {
      throw new NullPointerException( "Profile mustn't be null" );
    }
    CertificateStatus certificateStatus = null;

    // The certificate must be inside its validity period at concernedDate. Any exception from
    // checkValidity, such as expired or not yet valid, aborts with error suffix 2 instead of
    // yielding a status.
    try {
      certificate.checkValidity( concernedDate );
    }
    catch( Exception ce ) {
      log_.error( tid, "provided certificate not valid at " + concernedDate, ce );
      throw new StatusCheckingException( "Certificate must be valid", ce, this.getClass()
                          .getName()
                          + ":2" );
    }

    Map reasonCodeToDistributionPointTable = createReasonCodeToDistributionPointMap( certificate,
                                                                                      issuerCertificate,
                                                                                      concernedDate, tid);

    //
    // if a STRONG distributionpoint is included return the status
    // determined for the corresponding CRL
    //

    Integer reasonCodeUnspecified = new Integer( 1 );
    // The Hashtable keeps the first distribution point added for a code, so this is the first
    // point whose flags include bit 1.
    MyCRLDistributionPointExtension currentDistributionPoint = 
      (MyCRLDistributionPointExtension) reasonCodeToDistributionPointTable
                          .get( reasonCodeUnspecified );
    if( currentDistributionPoint != null ) {
      RevocationSource rs = null;
      // A store failure on this path is not fatal. rs stays null, so the null branch below also
      // runs and keeps the same Unknown ServiceUnavailable status.
      try {
        rs = loadFromStore( currentDistributionPoint, concernedDate, certificate, issuerCertificate, supplementalStatusInformation, rProfile, tid);
      } catch (RevocationStoreException e) {
        log_.warn( tid, "Can't get revocation info " + currentDistributionPoint, e );
        certificateStatus = new Unknown( concernedDate, "ServiceUnavailable" );
      }
      if( rs == null ) {
        log_.warn( tid, "Cannot get CRL from " + currentDistributionPoint, null );
        certificateStatus = new Unknown( concernedDate, "ServiceUnavailable" );
      }
      else {
        if( ! rs.getType().equals( "crl" ) ) {
          log_.error( tid, "Internal error, got wrong revocation source type", null );
          throw new StatusCheckingException( "Internal error, got wrong revocation source type",
                                             null,
                                             this.getClass().getName() + ":3" );
        }
        CRLRevocationSource crlRS = (CRLRevocationSource) rs;
        // An untrusted CRL gives Unknown Unspecified. The other distribution points are never
        // tried on this path.
        if( isTrustedCrl( crlRS, currentDistributionPoint, certificate, trustProfile, concernedDate, tid) ) {
          certificateStatus = getCertificateStatus( certificate, crlRS.getCRL(), concernedDate, tid);
          certificateStatus.setRevocationSources( Collections.singletonList( rs ) );
        }
        else {
          log_.warn( tid, "CRL not trusted thus setting revocation status to unknown", null );
          certificateStatus = new Unknown( concernedDate, "Unspecified" );
        }
      }

      // Returned even when other reason codes are mapped, because a point covering the unspecified
      // flag is taken as complete.
      return certificateStatus;

    } else {

      // A clone is needed because codes are removed from this set as trusted CRLs cover them, and
      // the shared static set must stay complete for later calls.
      Set allCodes = (Set) ALL_SPECIFIED_REASONS.clone();
      Set reasonCodes = reasonCodeToDistributionPointTable.keySet();
      Iterator reasonCodesIterator = reasonCodes.iterator();
      CertificateStatus tempCertificateStatus = null;
      Integer currentReasonCode;
      List tempRevocationSources = new ArrayList();
      RevocationSource rs = null;
      CertificateStatus singleCertificateStatus;
      String statusCode;
      // Hashtable key order is not defined, so the order in which CRLs are fetched is arbitrary.
      // Only the early return on Invalid can depend on it.
      while( reasonCodesIterator.hasNext() ) {
        currentReasonCode = (Integer) reasonCodesIterator.next();
        currentDistributionPoint = (MyCRLDistributionPointExtension) reasonCodeToDistributionPointTable
                            .get( currentReasonCode );
        rs = null;
        singleCertificateStatus = null;
        try {
          rs = loadFromStore( currentDistributionPoint, concernedDate, certificate, issuerCertificate, supplementalStatusInformation, rProfile, tid);
        } catch (RevocationStoreException e) {
          // Unlike the single-point path, a store exception here aborts the whole check rather
          // than producing Unknown.
          throw new StatusCheckingException( "Can't get revocation info", e, this.getClass().getName() + ":4");
        }
  
        // The reason code is not removed from allCodes here, so after the loop the
        // ServiceUnavailable status is replaced by Unknown Unspecified.
        if( rs == null ) {
          log_.warn( tid, "Cannot get CRL from " + currentDistributionPoint, null );
          certificateStatus = new Unknown( concernedDate, "ServiceUnavailable" );
          continue;
        }
 
        if( ! rs.getType().equals( "crl" ) ) {
          log_.error( tid, "Internal error, got wrong revocation source type", null );
          throw new StatusCheckingException( "Internal error, got wrong revocation source type",
                                             null,
                                             this.getClass().getName() + ":5" );
        } 
        CRLRevocationSource crlRS = (CRLRevocationSource) rs;
        if( isTrustedCrl( crlRS, currentDistributionPoint, certificate, trustProfile, concernedDate, tid) ) {
          tempRevocationSources.add( rs );
          // A code counts as covered only once its CRL is found trusted. Untrusted or missing CRLs
          // leave it in allCodes.
          allCodes.remove( currentReasonCode );
          singleCertificateStatus = getCertificateStatus( certificate, crlRS.getCRL(), concernedDate, tid);
          statusCode = singleCertificateStatus.getStatusCode();
          // An Invalid result from any single CRL wins immediately. The sources attached are only
          // those gathered up to this point.
          if( statusCode.equals( "Invalid" ) ) {
            certificateStatus = singleCertificateStatus;
            certificateStatus.setRevocationSources( tempRevocationSources );
            return certificateStatus;
          } else if( statusCode.equals( "Unknown" ) ) {
            // tempCertificateStatus keeps the latest Unknown. An on-hold Unknown is also copied
            // into certificateStatus, so it takes priority over later plain Unknowns at the end.
            // Other status codes leave both unchanged.
            tempCertificateStatus = singleCertificateStatus;
            if( ( (Unknown)tempCertificateStatus ).getUnknownReason().equals( "CertificateOnHold" ) ) {
              certificateStatus = singleCertificateStatus;
            }
          }
        } else {
          log_.warn( tid, "CRL not trusted, thus ignoring", null );
        }
      }

      // For example, if the only point has flags 6, it covers codes 2 and 4, so 8 to 256 remain
      // and the result is Unknown Unspecified. An empty map leaves all eight codes and gives the
      // same result.
      if( !allCodes.isEmpty() ) {
        log_.warn( tid, "Distribution points not for all revocation reasons configured", null );
        certificateStatus = new Unknown( concernedDate, "Unspecified" );
        // if a distribution point exists for all revocation reasons though
      } else if( certificateStatus == null ) {
        if( tempCertificateStatus == null ) {
          certificateStatus = new Valid( concernedDate );
        } else {
          certificateStatus = tempCertificateStatus;
        }
      }
      // All trusted CRLs consulted are attached, whatever the final status.
      certificateStatus.setRevocationSources( tempRevocationSources );
      return certificateStatus;
    }
  }

  /**
   * Fetches the CRL for one distribution point from the store. It returns null when the point is
   * null, has no URL, or the store has nothing. A source of the wrong type is an error (suffix
   * 10).
   */
  protected RevocationSource
                    loadFromStore( MyCRLDistributionPointExtension distributionPoint, Date concernedDate, X509Certificate certificate, X509Certificate issuer, Collection supplementalStatusInformation,
                                   RevocationProfile profile, TransactionId tid) throws StatusCheckingException, RevocationStoreException {
    if( distributionPoint != null ) {
      String url = distributionPoint.getUrl();
      if( url == null ) {
        log_.warn( tid, "Distribution point " + distributionPoint + " does not contain a URL", null );
        return null;
      }
      // The maximum accepted age comes from the profile per URL, so different distribution points
      // can have different freshness limits.
      long age = profile.getMaxRevocationAge( url );

      // The certificate's expiry date is passed along with the concerned date and age, so the
      // store can choose a CRL suitable for both.
      RevocationSource rs =
                      revocationSourceStore_.getRevocationSource( url, "crl", concernedDate, 
                                                                  certificate.getNotAfter(), age, certificate, supplementalStatusInformation, tid);
      if( rs == null ) {
        log_.warn( tid, "Got null result form revocation source store", null );
        return null;
      }
      if( ! rs.getType().equals( "crl" ) ) {
        throw new StatusCheckingException(
                                               "Got invalid revocation source type from store",
                                           null,
                                           this.getClass().getName() + ":10" );
      } 
      return rs;
    } else {
      log_.warn( tid, "Null distribution point", null );
      return null;
    }
  }

  /**
   * Checks each of the nine flag bits in turn, from 1 to 0x100, and records dp under every set bit
   * unless that code is already mapped. For example, flags 0x6 map codes 2 and 4. Because earlier
   * entries are never replaced, the first point added for a code keeps it.
   */
  protected void addToReasonCodeMap( MyCRLDistributionPointExtension dp, Hashtable map ) {

    int reasonFlags = dp.getReasonFlags();

    Integer code;

    // Bit 1 is the unspecified flag that getCertificateStatus looks up to choose the single-CRL
    // path.
    if( ( reasonFlags & 1 ) != 0 ) {
      code = new Integer( 1 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }
    if( ( reasonFlags & 2 ) != 0 ) {
      code = new Integer( 2 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }
    if( ( reasonFlags & 4 ) != 0 ) {
      code = new Integer( 4 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }
    if( ( reasonFlags & 8 ) != 0 ) {
      code = new Integer( 8 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }
    if( ( reasonFlags & 0x10 ) != 0 ) {
      code = new Integer( 16 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }
    if( ( reasonFlags & 0x20 ) != 0 ) {
      code = new Integer( 32 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }
    if( ( reasonFlags & 0x40 ) != 0 ) {
      code = new Integer( 64 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }
    if( ( reasonFlags & 0x80 ) != 0 ) {
      code = new Integer( 128 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }
    if( ( reasonFlags & 0x100 ) != 0 ) {
      code = new Integer( 256 );
      if( !map.containsKey( code ) )
        map.put( code, dp ) ;
    }

  }

  /**
   * Builds the reason-code map used by getCertificateStatus. Configured alternative points are
   * added first, so they take precedence over the certificate's own CRLDistributionPoints
   * extension for any code both cover.
   */
  protected Map createReasonCodeToDistributionPointMap( X509Certificate certificate,
                                                                 X509Certificate issuer,
                                                                 Date date, TransactionId tid)
  throws X509ExtensionInitException, StatusCheckingException {
    if( certificate == null ) {
      throw new NullPointerException( "Argument \"certificate\" must not be null." );
    }

    // Uses config_, so the checker must already be configured. A null result is treated the same
    // as no alternative points.
    Set alternativePoints = config_.getAlternativeDistributionPoints( certificate, issuer, date );

    if( alternativePoints == null )
      alternativePoints = Collections.EMPTY_SET;

    // The capacity of 8 is only an initial size. The table can grow to the nine possible flag
    // codes.
    Hashtable reasonCodeToDistributionPointTable = new Hashtable( 8 );

    MyCRLDistributionPointExtension ext;
    if( !alternativePoints.isEmpty() ) {

      Iterator iter = alternativePoints.iterator();
      DistributionPoint dp;
      CRLDistributionPoint crlp;
      while( iter.hasNext() ) {
        dp = (DistributionPoint) iter.next();
        // Only alternative points of type crl are used. Other types are silently skipped.
        if( dp.getType().equals( "crl" ) ) {
          crlp = (CRLDistributionPoint) dp;
          String urlString = crlp.getUri();
          // An alternative point without a URI could never be fetched, so it is skipped rather
          // than mapped to a reason code.
          if( urlString == null ) {
            log_.warn( tid, "alternative distribution point url for certificate " + certificate + " is null, thus ignoring", null );
            continue;
          }
          ext = new MyCRLDistributionPointExtension( urlString, crlp.getIssuerName(), crlp.getReasonCodes(), tid);

          addToReasonCodeMap( ext, reasonCodeToDistributionPointTable );
          log_.debug( tid, "Using new alternative distribution point " + ext, null );
        }
      }
    }

    CRLDistributionPoints crlDistributionPoints = null;
    // If the extension is absent, the map holds only alternative points, and may be empty, which
    // later yields Unknown.
    crlDistributionPoints = (CRLDistributionPoints) certificate
                        .getExtension( CRLDistributionPoints.oid );
    if( crlDistributionPoints != null ) {
      Enumeration enumeratedDistributionPoints = crlDistributionPoints.getDistributionPoints();
      iaik.asn1.structures.DistributionPoint currentDistributionPoint;
      while( enumeratedDistributionPoints.hasMoreElements() ) {
        currentDistributionPoint = (iaik.asn1.structures.DistributionPoint) enumeratedDistributionPoints.nextElement();
        try {
          // A certificate distribution point that cannot be converted is logged and skipped, so
          // the remaining points are still mapped.
          ext = new MyCRLDistributionPointExtension( currentDistributionPoint, tid );
          addToReasonCodeMap( ext, reasonCodeToDistributionPointTable );
        } catch (StatusCheckingException stx) {
          log_.error( tid, "Can handle this crl distribution point", stx );
          continue;
        }
      }
      return reasonCodeToDistributionPointTable;
    } else {
      return reasonCodeToDistributionPointTable;
    }
  }

  /**
   * Looks up one certificate on one CRL. An entry revoked after concernedDate counts as Valid.
   * Reason code 6 gives Unknown on hold, code 8 gives Unknown ServiceError, and any other code
   * gives Revoked with that code. A missing reason extension gives Revoked with code 0.
   */
  protected CertificateStatus getCertificateStatus( X509Certificate certificate, X509CRL crl, Date concernedDate, TransactionId tid) {
    CertificateStatus certificateStatus = null;
    try {
      RevokedCertificate revokedCertificateEntry = crl.containsCertificate( certificate );
      if( revokedCertificateEntry != null ) {
        log_.debug( tid, "certificate on crl",
                                                   null );
        Date revocationDate = revokedCertificateEntry.getRevocationDate();
        // The CRL entry only matters if the revocation took effect by concernedDate. An entry
        // dated after it means the certificate was still valid then.
        if( revocationDate.after( concernedDate ) ) {
          log_.debug( tid, "certificate valid at " + concernedDate,
                                                     null );
          certificateStatus = new Valid( concernedDate );
        } else {
          ReasonCode revocationReason = (ReasonCode) revokedCertificateEntry
                              .getExtension( ReasonCode.oid );
          if( revocationReason != null ) {
            int reasonCode = revocationReason.getReasonCode();
            log_.debug( tid, "certificate revoked, reason code " + reasonCode, null );
            if( reasonCode == 6 ) {
              certificateStatus = new Unknown( concernedDate,
                                               "CertificateOnHold" );
            } else if( reasonCode == 8 ) {
              // this must not happen.
              log_.error( tid,
                          "Got unexpected removeFromCRL reason code, setting status to unknown",
                          null );
              certificateStatus = new Unknown( concernedDate, "ServiceError" );
            } else {
              certificateStatus = new Revoked( concernedDate, reasonCode, revokedCertificateEntry
                                  .getRevocationDate() );
            }
          } else {
            // With no ReasonCode extension on the entry, reason 0 is passed on to Revoked.
            certificateStatus = new Revoked( concernedDate, 0, revokedCertificateEntry
                                .getRevocationDate() );
          }
        }
      } else {
        // Must check if given CRL covers expiration time of certificate
        log_.debug( tid, "certificate not on crl", null );
        Date certificateExpirationDate = certificate.getNotAfter();
        Date crlIssuingDate = crl.getThisUpdate();
        // Absence from a CRL proves nothing when the CRL was issued after the certificate expired.
        // In that case the status is OutOfScope rather than Valid.
        if( certificateExpirationDate.before( crlIssuingDate ) ) {
          log_.warn( tid,
                     "The given CRL does not cover the given certificate, because the CRL was issued after the certificate expired. CRL issuing date: "
                                                                   + crlIssuingDate,
                                                      null );
          certificateStatus = new Unknown( concernedDate, "OutOfScope" );
        } else {
          certificateStatus = new Valid( concernedDate );
        }
      }
    } catch( X509ExtensionInitException ex ) {
      // Failure to parse an entry extension is reported as ServiceError rather than thrown.
      log_.error( tid, "Failed investigating the CRL.", ex );
      certificateStatus = new Unknown( concernedDate, "ServiceError" );
    }
    return certificateStatus;
  }

  /**
   * Accepts a CRL only if its issuer is the certificate issuer, or if it is a properly marked
   * indirect CRL. After that, validate must confirm its signature and trust. Name parsing or
   * extension errors throw with suffixes 8 and 9.
   */
  protected boolean isTrustedCrl( CRLRevocationSource crlSource,
                                  MyCRLDistributionPointExtension crlDistributionPoint,
                                  X509Certificate certificate,
                                  RevocationTrustProfile trustProfile, Date concernedDate, TransactionId tid)
                      throws StatusCheckingException {

    X509CRL crl = crlSource.getCRL();

    Name crlIssuer = (Name) crl.getIssuerDN();
    Name certificateIssuer = (Name) certificate.getIssuerDN();

    // A version 1 CRL carries no extensions, so the indirect-CRL checks are skipped, and only the
    // signature and trust checks in validate apply.
    if( crl.getVersion() == 1 ) {
      log_.info( tid, "Version 1 CRL, do not perform checks", null );
      return validate( trustProfile, concernedDate, crlSource, tid);
    }

    try {
      // Issuer names are compared as RFC 2253 strings, not by object equality.
      String crlIssuerNormalized = crlIssuer.getRFC2253String();
      String certificateIssuerNormalized = certificateIssuer.getRFC2253String();

      // checking whether crl is a direct crl or not
      if( !crlIssuerNormalized.equals( certificateIssuerNormalized ) ) {
        // A CRL whose issuer differs from the certificate issuer is indirect. It is accepted only
        // if its IssuingDistributionPoint extension exists and marks it as indirect.
        IssuingDistributionPoint issuingDistributionPoint = (IssuingDistributionPoint) crl
                            .getExtension( IssuingDistributionPoint.oid );
        if( issuingDistributionPoint != null ) {
          if( !issuingDistributionPoint.getIndirectCRL() ) {
            log_.warn( tid,
                       "CRL should be marked as indirect CRL, thus rejecting",
                                                          null );
            return false;
          }
          // For configured alternative points, the crlIssuer name match below is not required.
          if( crlDistributionPoint.getIsAlternativeDistributionPoint() ) {
            log_.info( tid,
                       "Alternative distribution point, thus not checking requirements for indirect CRLs",
                       null );
          } else {

            // A point taken from the certificate must name the CRL issuer explicitly, and that
            // name must equal the CRL's own issuer DN.
            String distributionPointCRLIssuerNameRFC2253 = crlDistributionPoint.getIssuerRFC2253Name();

            if( distributionPointCRLIssuerNameRFC2253 == null ) {
              log_.warn( tid, "Indirect CRLs must have the crlIssuer set", null );
              return false;
            }

            if( !distributionPointCRLIssuerNameRFC2253.equals( crlIssuerNormalized ) ) {
              log_.warn( tid,
                         "CRL issuer DN and distributionpoint issuer DN don't match",
                                                            null );
              return false;
            }
          }
        } else {
          log_.warn( tid, "CRL is an indirect CRL, but \"issuingDistributionPoint\" extension not present, thus rejecting", null );
          return false;
        }
      }

    } catch( RFC2253NameParserException ex ) {
      log_.error( tid, "Error checking CRL.", ex );
      throw new StatusCheckingException( "CRL error", ex, this.getClass().getName() + ":8" );
    } catch( X509ExtensionInitException ex ) {
      log_.error( tid, "Error checking CRL.", ex );
      throw new StatusCheckingException( "CRL error", ex, this.getClass().getName() + ":9" );
    }

    return validate( trustProfile, concernedDate, crlSource, tid);

  }

  /**
   * Establishes that the CRL was signed by an issuer the trust profile accepts for CRLs. An issuer
   * already cached on the source skips signature verification. Otherwise the first candidate whose
   * key verifies the CRL is cached via setIssuer and then trust-checked. The method returns false
   * if no candidate verifies.
   */
  protected boolean validate( RevocationTrustProfile trustProfile, Date date, CRLRevocationSource crlSource, TransactionId tid) throws StatusCheckingException {

    if( crlSource == null )
      throw new NullPointerException( "crlSource must not be null" );

    X509CRL crl = crlSource.getCRL();
    X509Certificate issuer = crlSource.getIssuer();

    if( crl == null )
      throw new StatusCheckingException( "Crl not yet read", null, this.getClass().getName() + ":10" );

    // Only trust is rechecked for a cached issuer, at the given date.
    if( issuer != null )
      return trustProfile.isIssuerTrustedToIssueCRL( issuer, date, tid ).isCertificateTrusted();

    AuthorityKeyIdentifier aki = null;
    try {
      // The authority key identifier is optional. If it cannot be parsed, it stays null and
      // candidates are looked up by issuer name and thisUpdate only.
      aki = (AuthorityKeyIdentifier) crl.getExtension( AuthorityKeyIdentifier.oid );
    } catch( X509ExtensionInitException e ) {
      log_.info( tid, "Can't get authority key identifier", e );
    }
    X509Certificate[] issuers = trustProfile.getIssuerCertificate( (Name) crl.getIssuerDN(), aki,
                                                                crl.getThisUpdate(), tid );
    log_.debug( tid, "Found " + issuers.length + " crl issuer candidate(s)",
                                                 null );

    X509Certificate potentialCRLIssuer;
    boolean trustChecked = false;
    for( int i = 0; i < issuers.length; i++ ) {
      try {
        potentialCRLIssuer = issuers[i];

        PublicKey pk = potentialCRLIssuer.getPublicKey();

        // Without domain parameters in the key the trust check is done first;
        // it yields the key to verify the CRL with
        if( !checkParams( pk ) ) {
          log_.debug( tid, "Domain parameters are not included, performing trust check first", null );
          TrustResult result = trustProfile.isIssuerTrustedToIssueCRL( issuers[i],
                                                                       crl.getThisUpdate(), tid );
          // trustChecked reflects only the candidate tried last, so it is reset below for
          // candidates whose keys already carry their parameters.
          trustChecked = true;
          if( result == null ) {
            log_.warn( tid, "Unexpected null result from trust profile", null );
            pk = null;
          } else if( result.isCertificateTrusted() ) {
            pk = result.getPublicKey();
          } else {
            pk = null;
          }
        } else {
          trustChecked = false;
        }

        // Untrusted candidates, or those with no usable key, are skipped without attempting
        // verification.
        if( pk == null )
          continue;
        // A signature failure throws and is caught below, so the loop moves on to the next
        // candidate. The loop only breaks once a signature has verified.
        crl.verify( pk );
        issuer = issuers[i];
        break;
      } catch( SignatureException e ) {
        log_.debug( tid, "Signature invalid", e );
      } catch( Exception iex ) {
        log_.warn( tid, "Cannot verify signature", iex );
      }
    }

    if( issuer == null ) {
      log_.warn( tid, "CRL issuer certificate not found", null );
      return false;
    }

    // Caches the verified issuer on the source, so later validate calls for the same source take
    // the shortcut above.
    crlSource.setIssuer( issuer );

    // A candidate whose key had domain parameters has not been trust-checked yet. It is checked
    // now at the given date, and a null result counts as untrusted.
    if( !trustChecked ) {
      TrustResult result = trustProfile.isIssuerTrustedToIssueCRL( issuer, date, tid );
      if( result == null ) {
        log_.warn( tid, "Unexpected null result from trust profile", null );
        return false;
      } else {
        return result.isCertificateTrusted();
      }
    }
    return true;
  }
}
