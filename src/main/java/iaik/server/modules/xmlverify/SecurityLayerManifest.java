package iaik.server.modules.xmlverify;

/**
 * The Security-Layer manifest: lists the transformation supplements the signature uses.
 */
public interface SecurityLayerManifest extends DsigManifest {

  /** Some used supplement has no entry in the manifest. */
  public static final Integer CODE_MANIFEST_INCOMPLETE = Integer.valueOf(3);
}
