/*
 * Stores the algorithm URI of an exclusive canonicalization transform together with its inclusive
 * namespace prefixes, parsed from a space-separated string into a list.
 */
package iaik.server.modules.xml;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExclusiveCanonicalizationImplementation extends TransformationImplementation implements ExclusiveCanonicalization {

   public List    inclusiveNamespacePrefixes_;

   public ExclusiveCanonicalizationImplementation(String algorithmURI, String inclusiveNamespacePrefixes) {
      super(algorithmURI);
      // A null argument leaves the list null, while an empty string yields an empty list; runs of
      // spaces produce no empty entries, so "ds  xsi" becomes [ds, xsi].
      if (inclusiveNamespacePrefixes != null) {
         Vector prefixes = new Vector();
         String delimiter = " ";
         StringTokenizer tokenizer = new StringTokenizer(inclusiveNamespacePrefixes, delimiter);
         String prefix;
         while (tokenizer.hasMoreTokens()) {
            prefix = tokenizer.nextToken();
            prefixes.add(prefix);
         }
         inclusiveNamespacePrefixes_ = prefixes;
      }
   }

   public List getInclusiveNamespacePrefixes() {
      return inclusiveNamespacePrefixes_;
   }
}
