/*
 * Checks one certificate's extensions during chain validation and updates the shared
 * ValidationStatus. handleExtension dispatches on the extension OID and may lower the max path
 * length, explicit-policy, policy-mapping and any-policy counters. It can also grow, rewrite or
 * prune the policy tree, or collect name constraints. handlePolicies adds one tree level under the
 * nodes of the previous depth, and handleMappings rewrites or removes nodes at the current depth.
 * checkNames tests the subject DN and alternative names against every name constraints object
 * already collected, using matches and within. Extensions that are neither handled nor in KNOWN
 * fail the certificate only when critical.
 */
package iaik.pki.pathvalidation;

import iaik.asn1.ObjectID;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyInformation;
import iaik.x509.extensions.PolicyMapping;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.SubjectAltName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralSubtree;

/**
 * Processes the extensions of a certificate in a chain validation (RFC 3280 6.1.3, 6.1.4, 6.1.5); the extensions
 * named here are processed also when absent.
 */
class ExtensionHandler {

  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Taken from PolicyNodeImpl so that anyPolicy comparisons here use the same string as the tree
   * nodes.
   */
  protected static final String ANY_POLICY = PolicyNodeImpl.ANY_POLICY;

  /** Extensions that may be critical though not processed here (key identifiers, CRL distribution points, ...). */
  protected static final Set KNOWN = new HashSet(Arrays.asList(new String[] { "2.5.29.14", "2.5.29.35",
    "2.5.29.31", "2.5.29.37", "2.5.29.18", "2.5.29.46", "1.3.6.1.5.5.7.1.1", "1.3.6.1.5.5.7.1.3" }));

  /**
   * Processes the extension with the given id of the certificate, updating the validation state.
   *
   * @return false if the certificate is invalid with respect to the extension
   */
  static boolean handleExtension(String oid, ValidationStatus status, X509Certificate cert, TransactionId tid)
      throws ValidationException {
    // The last (end-entity) certificate skips the CA checks of basic constraints and key usage.
    boolean last = status.isLastCertificate();
    try {
      if (oid.equals(BasicConstraints.oid.getID())) {
        BasicConstraints bc = (BasicConstraints) cert.getExtension(BasicConstraints.oid);
        if (last) {
          return true;
        }
        // An absent basicConstraints extension counts as not a CA, so any intermediate certificate
        // without it is rejected.
        if (bc == null || !bc.ca()) {
          log_.info(tid, "CA certificate without basic constraints cA", null);
          return false;
        }
        // A negative path length is treated as absent, and the limit can only shrink: with a max
        // of 5, pathLen 2 sets 2, while pathLen 7 leaves 5.
        if (bc.getPathLenConstraint() >= 0 && bc.getPathLenConstraint() < status.getMaxPathLength()) {
          status.setMaxPathLength(bc.getPathLenConstraint());
        }
        return true;
      }
      if (oid.equals(KeyUsage.oid.getID())) {
        KeyUsage ku = (KeyUsage) cert.getExtension(KeyUsage.oid);
        // An absent key usage passes; a present one on an intermediate certificate must have the
        // keyCertSign bit set.
        if (!last && ku != null && (ku.get() & KeyUsage.KEY_CERT_SIGN) == 0) {
          log_.info(tid, "CA certificate without key usage keyCertSign", null);
          return false;
        }
        return true;
      }
      if (oid.equals(CertificatePolicies.oid.getID())) {
        return handlePolicies((CertificatePolicies) cert.getExtension(CertificatePolicies.oid), status, cert);
      }
      if (oid.equals(PolicyMappings.oid.getID())) {
        return handleMappings((PolicyMappings) cert.getExtension(PolicyMappings.oid), status);
      }
      if (oid.equals(PolicyConstraints.oid.getID())) {
        PolicyConstraints pc = (PolicyConstraints) cert.getExtension(PolicyConstraints.oid);
        // The same lower-only rule as the path length, with negative values treated as absent
        // fields.
        if (pc != null && pc.getRequireExplicitPolicy() >= 0
            && pc.getRequireExplicitPolicy() < status.getRequireExplicitPolicy()) {
          status.setRequireExplicitPolicy(pc.getRequireExplicitPolicy());
        }
        if (pc != null && pc.getInhibitPolicyMapping() >= 0
            && pc.getInhibitPolicyMapping() < status.getInhibitPolicyMapping()) {
          status.setInhibitPolicyMapping(pc.getInhibitPolicyMapping());
        }
        return true;
      }
      if (oid.equals(InhibitAnyPolicy.oid.getID())) {
        InhibitAnyPolicy iap = (InhibitAnyPolicy) cert.getExtension(InhibitAnyPolicy.oid);
        // skipCerts only ever lowers the inhibit-any-policy counter.
        if (iap != null && iap.getSkipCerts() < status.getInhibitAnyPolicy()) {
          status.setInhibitAnyPolicy(iap.getSkipCerts());
        }
        return true;
      }
      if (oid.equals(NameConstraints.oid.getID())) {
        Object nc = cert.getExtension(NameConstraints.oid);
        // Constraints accumulate across the chain, and checkNames applies each one collected so
        // far.
        if (nc != null) {
          status.getNameConstraints().add(nc);
        }
        return true;
      }
      if (oid.equals(SubjectAltName.oid.getID())) {
        boolean ok = checkNames((SubjectAltName) cert.getExtension(SubjectAltName.oid), status, cert);
        if (!ok) {
          log_.info(tid, "Name constraints violated", null);
        }
        return ok;
      }
    } catch (X509ExtensionInitException e) {
      // A handled extension that cannot be parsed makes the certificate invalid.
      log_.info(tid, "Cannot parse extension " + ObjectID.getObjectID(oid).getName(), e);
      return false;
    }
    // Reached only for OIDs not handled above; a null critical set means no extension is critical.
    if (!KNOWN.contains(oid) && cert.getCriticalExtensionOIDs() != null
        && cert.getCriticalExtensionOIDs().contains(oid)) {
      log_.info(tid, "Unknown critical extension " + oid, null);
      return false;
    }
    return true;
  }

  /** RFC 3280 6.1.3 (d), (e), (f). */
  protected static boolean handlePolicies(CertificatePolicies cp, ValidationStatus status, X509Certificate cert) {
    PolicyNodeImpl tree = status.getPolicyTree();
    if (cp == null) {
      // An absent certificatePolicies extension drops the whole policy tree.
      status.clearPolicyTree();
    } else if (tree != null) {
      int depth = status.getCertificateIndex();
      boolean critical = cert.getCriticalExtensionOIDs().contains(CertificatePolicies.oid.getID());
      // New children hang under the nodes at depth - 1, so they form the level for the current
      // certificate index.
      List parents = tree.getNodes(depth - 1);
      PolicyInformation[] pi = cp.getPolicyInformation();
      Set anyQualifiers = null;
      for (int k = 0; k < pi.length; k++) {
        String p = pi[k].getPolicyIdentifier().getID();
        Set q = new HashSet(pi[k].getPolicyQualifiers());
        if (p.equals(ANY_POLICY)) {
          // anyPolicy is not matched like other policies; its qualifiers are kept for the
          // expansion step below.
          anyQualifiers = q;
          continue;
        }
        boolean matched = false;
        for (Iterator i = parents.iterator(); i.hasNext();) {
          PolicyNodeImpl node = (PolicyNodeImpl) i.next();
          if (node.getExpectedPolicies().contains(p)) {
            node.addChild(p, q, critical);
            matched = true;
          }
        }
        // Runs only when no parent expected p; then p is attached under every anyPolicy parent.
        // With parents {P1 expecting A, anyPolicy}, policy A goes under P1 only, while policy B
        // goes under anyPolicy.
        for (Iterator i = parents.iterator(); !matched && i.hasNext();) {
          PolicyNodeImpl node = (PolicyNodeImpl) i.next();
          if (node.getValidPolicy().equals(ANY_POLICY)) {
            node.addChild(p, q, critical);
          }
        }
      }
      // anyPolicy in the certificate adds a child for each expected policy a parent does not yet
      // have. This happens only while the inhibit counter is positive, or for a self-issued
      // intermediate certificate.
      if (anyQualifiers != null && (status.getInhibitAnyPolicy() > 0
          || (!status.isLastCertificate() && cert.getIssuerDN().equals(cert.getSubjectDN())))) {
        for (Iterator i = parents.iterator(); i.hasNext();) {
          PolicyNodeImpl node = (PolicyNodeImpl) i.next();
          for (Iterator e = node.getExpectedPolicies().iterator(); e.hasNext();) {
            String p = (String) e.next();
            if (!node.hasChild(p)) {
              node.addChild(p, anyQualifiers, critical);
            }
          }
        }
      }
      // A null result from pruneTree means no node survived, so the tree is cleared.
      if (tree.pruneTree(depth - 1) == null) {
        status.clearPolicyTree();
      }
    }
    // The certificate fails only when the explicit-policy counter has reached 0 and no tree is
    // left.
    return status.getRequireExplicitPolicy() > 0 || status.getPolicyTree() != null;
  }

  /** RFC 3280 6.1.4 (a), (b). */
  protected static boolean handleMappings(PolicyMappings pm, ValidationStatus status) {
    if (pm == null) {
      return true;
    }
    // Mappings are grouped by issuer-domain policy, so A→B and A→C become A→{B, C}.
    Map map = new HashMap();
    PolicyMapping[] m = pm.getPolicyMappings();
    for (int k = 0; k < m.length; k++) {
      String ip = m[k].getIssuerDomainPolicy().getID();
      String sp = m[k].getSubjectDomainPolicy().getID();
      // A mapping from or to anyPolicy rejects the certificate.
      if (ip.equals(ANY_POLICY) || sp.equals(ANY_POLICY)) {
        return false;
      }
      if (!map.containsKey(ip)) {
        map.put(ip, new HashSet());
      }
      ((Set) map.get(ip)).add(sp);
    }
    PolicyNodeImpl tree = status.getPolicyTree();
    if (tree == null) {
      // Without a tree the mappings are only checked for anyPolicy.
      return true;
    }
    int depth = status.getCertificateIndex();
    // While the inhibit-policy-mapping counter is positive, matching nodes get the mapped policies
    // as expected; otherwise they are removed from their parents.
    boolean mapping = status.getInhibitPolicyMapping() > 0;
    for (Iterator i = map.keySet().iterator(); i.hasNext();) {
      String ip = (String) i.next();
      PolicyNodeImpl any = null;
      boolean found = false;
      for (Iterator j = tree.getNodes(depth).iterator(); j.hasNext();) {
        PolicyNodeImpl node = (PolicyNodeImpl) j.next();
        if (node.getValidPolicy().equals(ip)) {
          found = true;
          if (mapping) {
            node.setExpectedPolicies((Set) map.get(ip));
          } else {
            node.getParent().removeChild(node);
          }
        } else if (node.getValidPolicy().equals(ANY_POLICY)) {
          any = node;
        }
      }
      // No node has the issuer policy but an anyPolicy node exists at this depth. A sibling for
      // that policy is created with anyPolicy's qualifiers and criticality, and it expects the
      // mapped set.
      if (mapping && !found && any != null) {
        any.getParent().addChild(ip, any.getPolicyQualifiers(), any.isCritical()).setExpectedPolicies(
            (Set) map.get(ip));
      }
    }
    // Pruning is needed only after removals, which happen only when mapping is inhibited.
    if (!mapping && tree.pruneTree(depth - 1) == null) {
      status.clearPolicyTree();
    }
    return true;
  }

  /** RFC 3280 6.1.3 (b), (c): subject DN and alternative names against every name constraints met. */
  protected static boolean checkNames(SubjectAltName san, ValidationStatus status, X509Certificate cert) {
    List names = new ArrayList();
    X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
    // A subject DN with no RDNs is left out, so only the alternative names are checked.
    if (subject.getRDNs().length > 0) {
      names.add(new GeneralName(subject));
    }
    if (san != null) {
      names.addAll(Arrays.asList(san.getGeneralNames().getNames()));
    }
    for (Iterator i = status.getNameConstraints().iterator(); i.hasNext();) {
      NameConstraints nc = (NameConstraints) i.next();
      for (Iterator j = names.iterator(); j.hasNext();) {
        GeneralName name = (GeneralName) j.next();
        // Every collected constraint is checked against every name, and the first name that is not
        // permitted or is excluded rejects the certificate.
        if (!matches(name, nc.getPermittedSubtrees(), true) || matches(name, nc.getExcludedSubtrees(), false)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Whether a subtree contains the name; if <code>permitted</code>, also true when no subtree has the name's type.
   */
  protected static boolean matches(GeneralName name, GeneralSubtree[] subtrees, boolean permitted) {
    // Records whether any subtree has the same GeneralName type as the name.
    boolean typed = false;
    for (int k = 0; subtrees != null && k < subtrees.length; k++) {
      GeneralName base = subtrees[k].getBase();
      if (base.getTagNo() == name.getTagNo()) {
        typed = true;
        if (within(name, base)) {
          return true;
        }
      }
    }
    // For permitted subtrees, a name whose type no subtree constrains passes; for excluded
    // subtrees, no match means not excluded.
    return permitted && !typed;
  }

  /** Whether the name is within the subtree of the base; directory, rfc822 and DNS names only. */
  protected static boolean within(GeneralName name, GeneralName base) {
    // The base RDNs must be a prefix of the name's RDNs: C=AT,O=X contains C=AT,O=X,CN=Y but not
    // C=AT.
    if (base.getTagNo() == GeneralName.directoryName) {
      RDN[] n = X500Name.getInstance(name.getName()).getRDNs();
      RDN[] b = X500Name.getInstance(base.getName()).getRDNs();
      for (int k = 0; k < b.length; k++) {
        if (k >= n.length || !IETFUtils.rDNAreEqual(b[k], n[k])) {
          return false;
        }
      }
      return true;
    }
    // Other name types are never within a base, so a typed permitted subtree of such a type
    // rejects the name.
    if (base.getTagNo() != GeneralName.rfc822Name && base.getTagNo() != GeneralName.dNSName) {
      return false;
    }
    String n = ((ASN1String) name.getName()).getString().toLowerCase();
    String b = ((ASN1String) base.getName()).getString().toLowerCase();
    if (base.getTagNo() == GeneralName.rfc822Name && b.indexOf('@') < 0 && !b.startsWith(".")) {
      return n.endsWith("@" + b);
    }
    return n.equals(b) || b.indexOf('@') < 0 && n.endsWith(b.startsWith(".") ? b : "." + b);
  }
}
