// Stand-in for the host IDE's CssBlock: a declaration block.
package com.intellij.psi.css;

public interface CssBlock extends CssElement {
}
