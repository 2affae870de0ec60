// Stand-in for the host IDE's containers.hash HashMap: a java.util.HashMap.
package com.intellij.util.containers.hash;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
