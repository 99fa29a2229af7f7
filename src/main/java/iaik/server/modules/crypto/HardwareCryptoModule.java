package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;

import java.util.Collections;

/**
 * A crypto module computing on a PKCS#11 token through the IAIK PKCS#11
 * provider, which the configuration's properties set up
 * (PKCS11_NATIVE_MODULE, SLOT_ID).
 */
class HardwareCryptoModule
    extends SoftwareCryptoModule
{
  protected HardwareCryptoModule(Log log, TransactionId transactionId,
                                 HardwareCryptoModuleConfiguration configuration)
  {
    super(log, transactionId,
        Collections.singletonList(new IAIKPkcs11(configuration.getProperties())));
  }
} // end class HardwareCryptoModule
