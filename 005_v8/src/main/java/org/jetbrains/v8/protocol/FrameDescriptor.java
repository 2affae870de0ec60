/*
 * Holds one call frame read from a getFrames response; each int field keeps -1 when the response
 * leaves it out, and a missing scope list reads as an empty list, so callers can iterate without a
 * null check.
 */
package org.jetbrains.v8.protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * A call frame as getFrames describes it.
 */
public final class FrameDescriptor {
  private int index = -1;
  private int scriptId = -1;
  private int line = -1;
  private int column = -1;
  private String functionName;
  private List<ScopeDescriptor> scopes;

  public int index() {
    return index;
  }

  public int scriptId() {
    return scriptId;
  }

  public int line() {
    return line;
  }

  public int column() {
    return column;
  }

  @Nullable
  public String functionName() {
    return functionName;
  }

  @NotNull
  public List<ScopeDescriptor> scopes() {
    return scopes == null ? Collections.<ScopeDescriptor>emptyList() : scopes;
  }
}
