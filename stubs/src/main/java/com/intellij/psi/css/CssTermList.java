// Stand-in for the host IDE's CssTermList: the terms of a value.
package com.intellij.psi.css;

public interface CssTermList extends CssElement {
}
