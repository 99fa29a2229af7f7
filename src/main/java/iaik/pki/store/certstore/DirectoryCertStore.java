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
import java.util.List;

/**
 * A cert store of the DER or PEM certificate files under a directory (type "directory"), read on each search;
 * the directory is created when missing if the parameters say so.
 */
public class DirectoryCertStore extends MemoryCertStore {

  protected static Log log_ = LogFactory.getLog("pki");

  protected File rootDirectory_;

  public DirectoryCertStore(DefaultDirectoryCertStoreParameters parameters) {
    super(parameters, null);
    rootDirectory_ = new File(parameters.getRootDirectory());
    if (parameters.isCreateNew()) {
      rootDirectory_.mkdirs();
    }
  }

  protected List getCertificates(TransactionId tid) throws CertStoreException {
    return readCertificates(rootDirectory_, tid);
  }

  /** Reads the certificates of the files under the directory and its subdirectories; other files are skipped. */
  public static List readCertificates(File dir, TransactionId tid) throws CertStoreException {
    File[] files = dir.listFiles();
    if (files == null) {
      throw new CertStoreException("Cannot read directory " + dir, null, DirectoryCertStore.class.getName() + ":1");
    }
    List certs = new ArrayList();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        certs.addAll(readCertificates(files[i], tid));
        continue;
      }
      try {
        InputStream in = new FileInputStream(files[i]);
        try {
          certs.add(new X509Certificate(in));
        } finally {
          in.close();
        }
      } catch (Exception e) {
        log_.debug(tid, "No certificate in " + files[i], null);
      }
    }
    return certs;
  }
}
