package org.jetbrains.v8.liveEditProtocol;

/**
 * The "result" of a changelive response: whether the call stack was changed and whether the script was updated.
 */
public final class LiveEditResult {
  /**
   * The names follow the keys of the response result, underscore included.
   */
  private boolean stack_modified;
  private boolean updated;

  public boolean stack_modified() {
    return stack_modified;
  }

  public boolean updated() {
    return updated;
  }
}
