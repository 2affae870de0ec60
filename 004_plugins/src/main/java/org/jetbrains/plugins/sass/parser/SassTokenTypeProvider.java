/*
 * Supplies the CSS grammar with the Sass token types it should read as media query keywords.
 * getInstance always hands back one shared provider.
 */
package org.jetbrains.plugins.sass.parser;

import com.intellij.psi.css.impl.parsing.PreprocessorTokenTypeProvider;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

/**
 * The Sass tokens the CSS grammar needs: the media query keywords.
 */
public class SassTokenTypeProvider implements PreprocessorTokenTypeProvider {
  private static final SassTokenTypeProvider ourInstance = new SassTokenTypeProvider();

  public static SassTokenTypeProvider getInstance() {
    return ourInstance;
  }

  @NotNull
  public IElementType[] getMediaQueryKeywords() {
    // A new array is built on each call, so changing one result does not affect later calls.
    return new IElementType[]{SASSTokenTypes.NOT, SASSTokenTypes.ONLY, SASSTokenTypes.AND};
  }
}
