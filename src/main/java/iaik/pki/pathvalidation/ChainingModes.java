package iaik.pki.pathvalidation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The chaining modes: "pkix" (every certificate valid at the validation date) and "chain" (each certificate valid
 * when it issued the next).
 */
public class ChainingModes {

  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] { "chain",
    "pkix" })));
}
