/*
 * Exposes the other side of a call by number and by name.
 */
package app.call;

public interface CallParty {
    public abstract String getNumber();

    public abstract String getName();
}
