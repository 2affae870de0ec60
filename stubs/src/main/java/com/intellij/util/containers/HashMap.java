// Stand-in for the host IDE's containers HashMap: a java.util.HashMap.
package com.intellij.util.containers;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
