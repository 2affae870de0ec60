// Stand-in for the host IDE's CssTerm: one term of a value.
package com.intellij.psi.css;

public interface CssTerm extends CssElement {
}
