package org.jetbrains.plugins.sass.extensions.compass;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Offered on an unresolved "compass" import: sets up the module's Compass support so the import resolves.
 */
public class ConfigureCompassQuickFix implements LocalQuickFix {
  /**
   * Kept so that applying the fix knows which module to configure.
   */
  private final Module myModule;
  private final PsiElement myElement;

  public ConfigureCompassQuickFix(@NotNull Module module, @NotNull PsiElement element) {
    myModule = module;
    myElement = element;
  }

  @NotNull
  public String getName() {
    // The text shown in the list of quick fixes.
    return "Configure Compass";
  }
}
