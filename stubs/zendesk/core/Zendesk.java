package zendesk.core;

/**
 * Stand-in for the Zendesk SDK's entry point: not the real library, which is not served. No
 * network: it only keeps the identity it is given.
 */
public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
