// Stand-in for the host IDE's IFileElementType: the type of a file's root node, parsed like a lazy node.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(@NotNull String debugName, @NotNull Language language) {
    super(debugName, language);
  }
}
