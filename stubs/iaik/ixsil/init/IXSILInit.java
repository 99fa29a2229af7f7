// Stands in for the maker's IXSIL class iaik.ixsil.init.IXSILInit.
package iaik.ixsil.init;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Init properties of the XML signature library (resource IXSILInit.properties beside this class):
 * the algorithm factory, the key provider per KeyInfo child, the signature prefix, debug output.
 */
public class IXSILInit {

  protected static Properties initProperties_ = new Properties();

  static {
    try {
      InputStream in = IXSILInit.class.getResourceAsStream("IXSILInit.properties");
      initProperties_.load(in);
      in.close();
    } catch (Exception ex) {
      throw new ExceptionInInitializerError(ex);
    }
    org.apache.xml.security.Init.init();
  }

  public static String getInitProperty(String name) {
    return initProperties_.getProperty(name);
  }

  public static boolean getPrintDebugLog() {
    return "true".equals(getInitProperty("printDebugLog"));
  }

  public static PrintStream getDebugLogPrintStream() {
    return System.err;
  }

  /** Makes an instance of the class the init property <code>name</code> names. */
  public static Object createInstance(String name) throws Exception {
    return Class.forName(getInitProperty(name)).getDeclaredConstructor().newInstance();
  }
}
