/*
 * Declares an empty interface with no methods or constants inside.
 */
package app.adapters;

public interface Selectable {
}
