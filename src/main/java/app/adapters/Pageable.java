/*
 * Declares an empty interface that has no methods or constants.
 */
package app.adapters;

public interface Pageable {
}
