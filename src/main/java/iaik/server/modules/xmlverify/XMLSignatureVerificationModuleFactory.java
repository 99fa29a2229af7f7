package iaik.server.modules.xmlverify;

import iaik.logging.Log;

/**
 * Creates XML signature verification modules.
 */
public class XMLSignatureVerificationModuleFactory {

  /** Creates a Security-Layer verification module logging to <code>log</code> (may be <code>null</code>). */
  public static XMLSignatureVerificationModule getInstance(Log log) {
    SecurityLayerVerificationModule module = new SecurityLayerVerificationModule();
    module.setLog(log);
    return module;
  }
}
