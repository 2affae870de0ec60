// Stand-in for the host IDE's FormattingModel: the root block the formatting engine lays the text out by.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public interface FormattingModel {
  @NotNull
  Block getRootBlock();
}
