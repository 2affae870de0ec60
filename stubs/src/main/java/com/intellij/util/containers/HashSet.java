// Stand-in for the host IDE's containers HashSet: a java.util.HashSet.
package com.intellij.util.containers;

public class HashSet<E> extends java.util.HashSet<E> {
}
