/*
 * Serves as the PSI file for both .sass and .scss trees; the language passed in decides which.
 * SCSSParserDefinition creates it with the SCSS language.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

/**
 * A .sass or .scss file, over its syntax tree.
 */
public class SassScssStylesheetFileImpl extends PsiFileBase implements SassScssStylesheetFile {
  public SassScssStylesheetFileImpl(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider, language);
  }
}
