package iaik.server.modules.xml;

import java.util.Date;

/**
 * The SigningTime property.
 */
public interface SigningTime extends Property {

  /** The claimed time of signing. */
  public Date getSigningTime();
}
