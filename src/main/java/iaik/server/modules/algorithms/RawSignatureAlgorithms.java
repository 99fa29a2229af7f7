package iaik.server.modules.algorithms;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the raw signature algorithms a crypto module may support:
 * they verify a signature over a prepared hash (for RSA the DER DigestInfo).
 */
public class RawSignatureAlgorithms
{
  /**
   * All raw signature algorithm names.
   */
  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      "RSA", "DSA", "ECDSA" })));
} // end class RawSignatureAlgorithms
