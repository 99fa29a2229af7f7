package iaik.server.modules.keys;

/**
 * Identifies a private key entry of a key module; equal IDs name the same entry.
 */
public interface KeyEntryID {
} // KeyEntryID
