// Stand-in for the host IDE's Configurable: a named settings page.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  @Nullable
  String getHelpTopic();

  /** A page with child pages. */
  interface Composite {
    Configurable[] getConfigurables();
  }

  /** Marker: the page is shown without a margin. */
  interface NoMargin {
  }

  /** Marker: the page is shown without a scroll pane. */
  interface NoScroll {
  }
}
