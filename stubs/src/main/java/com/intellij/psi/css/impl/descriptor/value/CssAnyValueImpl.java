// Stand-in for the host IDE's CssAnyValueImpl: a value descriptor that accepts any value.
package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;

public class CssAnyValueImpl implements CssValueDescriptor {
}
