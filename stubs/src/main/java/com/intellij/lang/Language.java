// Stand-in for the host IDE's Language: a named language.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Language {
  private final String myId;

  protected Language(@NotNull String id) {
    myId = id;
  }

  @NotNull
  public String getID() {
    return myId;
  }

  public boolean is(@Nullable Language other) {
    return this == other;
  }

  @NotNull
  public String getDisplayName() {
    return myId;
  }

  /**
   * Gives the bare id, while IntelliJ's Language.toString prefixes it with "Language: ".
   */
  @Override
  public String toString() {
    return myId;
  }
}
