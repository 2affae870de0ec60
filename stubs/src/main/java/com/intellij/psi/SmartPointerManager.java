// Stand-in for the host IDE's SmartPointerManager: makes pointers to elements.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class SmartPointerManager {
  private static final SmartPointerManager ourInstance = new SmartPointerManager();

  @NotNull
  public static SmartPointerManager getInstance(@NotNull Project project) {
    // Ignores the project; the platform keeps one per project.
    return ourInstance;
  }

  @NotNull
  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return new SmartPsiElementPointer<>(element);
  }
}
