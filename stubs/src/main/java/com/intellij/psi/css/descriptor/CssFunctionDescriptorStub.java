// Stand-in for the host IDE's CssFunctionDescriptorStub: a function known only by name, with its value descriptor.
package com.intellij.psi.css.descriptor;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;

public class CssFunctionDescriptorStub implements CssFunctionDescriptor {
  private final String myName;

  public CssFunctionDescriptorStub(@NotNull String name, @NotNull CssValueDescriptor valueDescriptor) {
    myName = name;
  }

  @NotNull
  @Override
  public String getId() {
    return myName;
  }
}
