// Stand-in for the host IDE's CssValueDescriptor: the values a property or function argument accepts.
package com.intellij.psi.css.descriptor.value;

public interface CssValueDescriptor {
}
