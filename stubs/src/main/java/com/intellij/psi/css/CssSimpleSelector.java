// Stand-in for the host IDE's CssSimpleSelector: a simple selector.
package com.intellij.psi.css;

public interface CssSimpleSelector extends CssElement {
}
