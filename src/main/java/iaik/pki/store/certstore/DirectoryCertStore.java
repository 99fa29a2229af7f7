package iaik.pki.store.certstore;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.nio.file.Files;

/**
 * A cert store of the DER or PEM certificate files under a directory (type "directory"), read on each search.
 */
public class DirectoryCertStore extends MemoryCertStore {

  protected static Log log_ = LogFactory.getLog("pki");

  protected File rootDirectory_;

  public DirectoryCertStore(DefaultDirectoryCertStoreParameters parameters) {
    super(parameters, null);
    rootDirectory_ = new File(parameters.getRootDirectory());
  }

  protected List getCertificates(TransactionId tid) throws CertStoreException {
    return readCertificates(rootDirectory_, tid);
  }

  /** Reads the certificates of the files under the directory; files that hold none are skipped. */
  public static List readCertificates(File dir, TransactionId tid) throws CertStoreException {
    List certs = new ArrayList();
    List files;
    try {
      files = (List) Files.walk(dir.toPath()).filter(Files::isRegularFile).collect(Collectors.toList());
    } catch (Exception e) {
      throw new CertStoreException("Cannot read directory " + dir, e, DirectoryCertStore.class.getName() + ":1");
    }
    for (Iterator i = files.iterator(); i.hasNext();) {
      Object file = i.next();
      try {
        InputStream in = new FileInputStream(file.toString());
        try {
          certs.add(new X509Certificate(in));
        } finally {
          in.close();
        }
      } catch (Exception e) {
        log_.debug(tid, "No certificate in " + file, null);
      }
    }
    return certs;
  }
}
