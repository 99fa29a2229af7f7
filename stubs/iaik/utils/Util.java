// Stands in for the maker's crypto-toolkit class iaik.utils.Util (toolkit not available).
package iaik.utils;

import iaik.x509.X509Certificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Certificate chain helpers.
 */
public class Util {

  /** Gives each certificate as {@link X509Certificate} (those that are one stay as they are). */
  public static X509Certificate[] convertCertificateChain(Certificate[] certs) throws CertificateException {
    X509Certificate[] result = new X509Certificate[certs.length];
    for (int i = 0; i < certs.length; i++) {
      result[i] = certs[i] instanceof X509Certificate ? (X509Certificate) certs[i]
          : new X509Certificate(certs[i].getEncoded());
    }
    return result;
  }

  /**
   * Orders the certificates as chain: the signer (the one that issued none of the others) first, then each
   * issuer, found by name; certificates not on that chain are left out.
   * @param reverse true for the order root first
   */
  public static X509Certificate[] arrangeCertificateChain(X509Certificate[] certs, boolean reverse) {
    List rest = new ArrayList(Arrays.asList(certs));
    X509Certificate cert = null;
    for (int i = 0; i < certs.length && cert == null; i++) {
      cert = certs[i];
      for (int j = 0; j < certs.length; j++) {
        if (j != i && !isSelfIssued(certs[j])
            && certs[j].getIssuerX500Principal().equals(certs[i].getSubjectX500Principal())) {
          cert = null;
          break;
        }
      }
    }
    List chain = new ArrayList();
    while (cert != null) {
      chain.add(cert);
      rest.remove(cert);
      X509Certificate next = null;
      for (int i = 0; i < rest.size() && next == null && !isSelfIssued(cert); i++) {
        X509Certificate c = (X509Certificate) rest.get(i);
        if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
          next = c;
        }
      }
      cert = next;
    }
    if (reverse) {
      Collections.reverse(chain);
    }
    return (X509Certificate[]) chain.toArray(new X509Certificate[0]);
  }

  private static boolean isSelfIssued(X509Certificate cert) {
    return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
  }
}
