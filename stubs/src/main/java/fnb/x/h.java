/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.x;

/** Item info-window tap listener. */
public interface h<T extends b> {
    void a(T item);
}
