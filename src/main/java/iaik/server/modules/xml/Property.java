package iaik.server.modules.xml;

/**
 * A (signed or unsigned) property of an XML signature.
 */
public interface Property {
}
