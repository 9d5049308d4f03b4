/*
 * Empty final class that implements Marker2 and adds no members.
 */
package fnb.markers;

public final class DefaultMarker implements Marker2
{
}
