// Stand-in for the host IDE's CssNameValue: a value descriptor that accepts the CSS keywords, and the numbers, strings,
// colours and CSS functions that stand beside them.
package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;

public class CssNameValue implements CssValueDescriptor {
}
