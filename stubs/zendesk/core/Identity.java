package zendesk.core;

/**
 * Stand-in for a Zendesk user identity: not the real library.
 */
public interface Identity {
}
