// Stand-in for the host IDE's CssNameValue: a value descriptor that accepts one keyword.
package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;

public class CssNameValue implements CssValueDescriptor {
}
