// Stand-in for the host IDE's StringStubIndexExtension: a stub index keyed by names.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class StringStubIndexExtension<Psi extends PsiElement> {
  @NotNull
  public abstract StubIndexKey<String, Psi> getKey();
}
