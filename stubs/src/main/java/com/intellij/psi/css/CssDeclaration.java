// Stand-in for the host IDE's CssDeclaration: a property declaration.
package com.intellij.psi.css;

public interface CssDeclaration extends CssElement {
}
