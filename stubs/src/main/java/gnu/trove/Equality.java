// Stand-in for trove's Equality: an equality test supplied from outside the compared objects.
package gnu.trove;

public interface Equality<T> {
  boolean equals(T o1, T o2);
}
