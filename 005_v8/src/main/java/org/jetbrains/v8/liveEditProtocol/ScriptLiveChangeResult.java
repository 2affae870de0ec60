package org.jetbrains.v8.liveEditProtocol;

import org.jetbrains.annotations.NotNull;

/**
 * The outcome of setting a script's new source, with the follow-up the VM recommends.
 */
public abstract class ScriptLiveChangeResult {
  public final LiveEditResult description;

  /**
   * The VM's description of the change. The constructor requires it to be non-null.
   */
  protected ScriptLiveChangeResult(@NotNull LiveEditResult description) {
    this.description = description;
  }

  /**
   * Carries out the follow-up the VM recommended (a step in or a rebuild of the current context).
   */
  public abstract void doRecommended();
}
