/*
 * Declares an empty interface; no methods or constants are declared.
 */
package app.adapters;

public interface Searchable {
}
