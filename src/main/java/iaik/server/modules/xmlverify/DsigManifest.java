package iaik.server.modules.xmlverify;

import java.util.List;

/**
 * An XMLDsig manifest referenced from SignedInfo.
 */
public interface DsigManifest {

  public static final Integer CODE_MANIFEST_VALID = Integer.valueOf(0);
  public static final Integer CODE_REFERENCE_HASH_INVALID = Integer.valueOf(1);
  public static final Integer CODE_REFERENCE_HASH_UNAVAILABLE = Integer.valueOf(2);

  /** The reference in SignedInfo pointing to this manifest. */
  public ReferenceData getReference();

  /** The manifest's entries (<code>ReferenceData</code>). */
  public List getReferenceDataList();

  /** One of the codes, <code>null</code> if not checked. */
  public Integer getManifestVerificationResult();
}
