// Stand-in for the host IDE's CssPseudoSelectorDescriptor: a described pseudo-class or pseudo-element.
package com.intellij.psi.css.descriptor;

public interface CssPseudoSelectorDescriptor extends CssElementDescriptor {
}
