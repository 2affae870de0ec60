// Stand-in for the host IDE's NavigationItem: a named item that can be shown and navigated to.
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

public interface NavigationItem {
  NavigationItem[] EMPTY_NAVIGATION_ITEM_ARRAY = new NavigationItem[0];

  @Nullable
  String getName();

  @Nullable
  ItemPresentation getPresentation();
}
