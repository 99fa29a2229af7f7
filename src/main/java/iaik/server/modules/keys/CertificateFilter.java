package iaik.server.modules.keys;

import java.util.List;

/**
 * Decides which keys may be selected by their certificate chains.
 */
public interface CertificateFilter {


    /**
     * Returns whether the key with the given certificate chain (index 0 the key's certificate) is acceptable.
     */
    public abstract boolean accept(List certificateChain);


} // CertificateFilter
