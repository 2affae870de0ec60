package org.jetbrains.plugins.sass.extensions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Sass function defined in Ruby: its name, arguments, the comment above its def, the file that holds it, and the
 * declaration when there is one to point at.
 */
public class SassExtensionFunctionInfo {
  private final String myName;
  private final String myArgumentsString;
  private final String myDocumentation;
  private final String myFilePath;
  private final PsiElement myFunctionDeclaration;

  /**
   * All strings must be non-null; only the declaration may be null. Fields are final, so an info
   * does not change once built.
   */
  public SassExtensionFunctionInfo(@NotNull String name, @NotNull String argumentsString, @NotNull String documentation,
                                   @NotNull String filePath, @Nullable PsiElement functionDeclaration) {
    myName = name;
    myArgumentsString = argumentsString;
    myDocumentation = documentation;
    myFilePath = filePath;
    myFunctionDeclaration = functionDeclaration;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getArgumentsString() {
    return myArgumentsString;
  }

  @NotNull
  public String getDocumentation() {
    return myDocumentation;
  }

  @NotNull
  public String getFilePath() {
    return myFilePath;
  }

  @Nullable
  public PsiElement getFunctionDeclaration() {
    return myFunctionDeclaration;
  }
}
