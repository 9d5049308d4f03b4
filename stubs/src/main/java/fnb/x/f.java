/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.x;

/** Cluster info-window tap listener. */
public interface f<T extends b> {
    void a(a<T> cluster);
}
