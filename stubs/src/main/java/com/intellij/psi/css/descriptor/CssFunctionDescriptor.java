// Stand-in for the host IDE's CssFunctionDescriptor: a described CSS function.
package com.intellij.psi.css.descriptor;

public interface CssFunctionDescriptor extends CssElementDescriptor {
}
