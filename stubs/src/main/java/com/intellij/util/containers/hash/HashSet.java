// Stand-in for the host IDE's own HashSet: a set of elements by equals and hashCode.
package com.intellij.util.containers.hash;

public class HashSet<E> extends java.util.HashSet<E> {
}
