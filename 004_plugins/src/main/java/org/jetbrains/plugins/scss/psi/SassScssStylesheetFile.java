package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiFile;

/**
 * A .sass or .scss file.
 */
public interface SassScssStylesheetFile extends PsiFile {
}
