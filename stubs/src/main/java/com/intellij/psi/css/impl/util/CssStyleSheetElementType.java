// Stand-in for the host IDE's CssStyleSheetElementType: the lazily parsed node of a whole style sheet.
package com.intellij.psi.css.impl.util;

import com.intellij.lang.Language;
import com.intellij.psi.tree.ILazyParseableElementType;
import org.jetbrains.annotations.NotNull;

public class CssStyleSheetElementType extends ILazyParseableElementType {
  public CssStyleSheetElementType(@NotNull String debugName, @NotNull Language language) {
    super(debugName, language);
  }
}
