/*
 * Empty interface: implementing it adds a type and no members.
 */
package app.marker;

public interface Marker {
}
