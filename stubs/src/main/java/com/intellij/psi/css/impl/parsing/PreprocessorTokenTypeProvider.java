// Stand-in for the host IDE's PreprocessorTokenTypeProvider: a preprocessor's tokens for the media query keywords.
package com.intellij.psi.css.impl.parsing;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface PreprocessorTokenTypeProvider {
  @NotNull
  IElementType[] getMediaQueryKeywords();
}
