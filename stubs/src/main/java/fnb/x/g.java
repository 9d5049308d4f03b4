/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.x;

/** Item tap listener; true when the tap was handled. */
public interface g<T extends b> {
    boolean a(T item);
}
