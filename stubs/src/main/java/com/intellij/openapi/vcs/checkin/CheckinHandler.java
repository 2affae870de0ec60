// Stand-in for the host IDE's CheckinHandler: takes part in one commit.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vcs.ui.RefreshableOnComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CheckinHandler {
  /** The options the commit dialog shows for what follows the commit (none by default); disposed with the dialog. */
  @Nullable
  public RefreshableOnComponent getAfterCheckinConfigurationPanel(@NotNull Disposable parentDisposable) {
    return null;
  }

  /** Called once the commit went through. */
  public void checkinSuccessful() {
  }
}
