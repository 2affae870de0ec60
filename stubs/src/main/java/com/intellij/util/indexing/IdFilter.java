// Stand-in for the host IDE's IdFilter: which files an index search may visit.
package com.intellij.util.indexing;

public abstract class IdFilter {
}
