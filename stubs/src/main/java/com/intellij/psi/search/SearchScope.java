// Stand-in for the host IDE's SearchScope: a set of places to search.
package com.intellij.psi.search;

public abstract class SearchScope {
}
