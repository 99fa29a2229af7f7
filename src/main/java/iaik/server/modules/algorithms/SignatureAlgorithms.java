package iaik.server.modules.algorithms;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the signature algorithms (hash and sign) a crypto module may
 * support, named as in the JCA.
 */
public class SignatureAlgorithms
{
  /**
   * All signature algorithm names.
   */
  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      "MD2withRSA", "MD5withRSA", "SHA1withRSA", "SHA224withRSA", "SHA256withRSA", "SHA384withRSA",
      "SHA512withRSA", "RIPEMD128withRSA", "RIPEMD160withRSA", "SHA1withDSA", "SHA224withDSA",
      "SHA256withDSA", "SHA1withECDSA", "SHA224withECDSA", "SHA256withECDSA", "SHA384withECDSA",
      "SHA512withECDSA" })));
} // end class SignatureAlgorithms
