/*
 * Interface with no methods; implementing it gives a type only, no behavior.
 */
package fnb.markers;

public interface Marker2
{
}
