// Stand-in for the host IDE's PluginId: the id string of a plug-in.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public final class PluginId {
  private final String myIdString;

  private PluginId(@NotNull String idString) {
    myIdString = idString;
  }

  /**
   * A new id each call here; the IDE keeps one id per string.
   */
  @NotNull
  public static PluginId getId(@NotNull String idString) {
    return new PluginId(idString);
  }

  @NotNull
  public String getIdString() {
    return myIdString;
  }
}
