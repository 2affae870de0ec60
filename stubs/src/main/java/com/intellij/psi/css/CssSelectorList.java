// Stand-in for the host IDE's CssSelectorList: the selectors of a ruleset.
package com.intellij.psi.css;

public interface CssSelectorList extends CssElement {
}
