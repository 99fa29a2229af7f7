package iaik.server.modules.keys;

import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

/**
 * A key entry ID made of the module ID and the issuer and serial number of the key's certificate.
 */
class KeyEntryIDImplementation implements KeyEntryID {


    protected String id_;


    protected KeyEntryIDImplementation(String moduleID, X509Certificate certificate)
            throws RFC2253NameParserException {
        id_ = moduleID + ":" + certificate.getIssuerDN().getRFC2253String() + ":" + certificate.getSerialNumber();
    } // KeyEntryIDImplementation


    public boolean equals(Object obj) {
        return (obj instanceof KeyEntryIDImplementation) && id_.equals(((KeyEntryIDImplementation) obj).id_);
    } // equals


    public int hashCode() {
        return id_.hashCode();
    } // hashCode


    public String toString() {
        return id_;
    } // toString


} // KeyEntryIDImplementation
