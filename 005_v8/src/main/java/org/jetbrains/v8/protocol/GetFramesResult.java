package org.jetbrains.v8.protocol;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

/**
 * The frames asked for, in index order, and the objects they refer to.
 */
public final class GetFramesResult {
  private List<FrameDescriptor> frames;
  private List<ObjectDescriptor> objects;

  @NotNull
  public List<FrameDescriptor> frames() {
    // Lists missing from the response read as empty, so callers need no null checks.
    return frames == null ? Collections.<FrameDescriptor>emptyList() : frames;
  }

  @NotNull
  public List<ObjectDescriptor> objects() {
    return objects == null ? Collections.<ObjectDescriptor>emptyList() : objects;
  }
}
