/*
 * Declares an empty interface with no methods or constants of its own.
 */
package app.adapters;

public interface Sortable {
}
