/*
 * Empty interface that declares no members of its own.
 */
package app.adapters;

public interface Marker {
}
