// Stand-in for the host IDE's NavigationItem: a named item that can be shown and navigated to.
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

public interface NavigationItem {
  @Nullable
  String getName();

  @Nullable
  ItemPresentation getPresentation();
}
