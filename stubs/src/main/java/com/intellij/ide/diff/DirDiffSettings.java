// Stand-in for the host IDE's DirDiffSettings: what a folder comparison compares and shows.
package com.intellij.ide.diff;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirDiffSettings {
  public enum CompareMode {
    /** Same bytes. */
    CONTENT,
    /** Same size and timestamps no further apart than compareTimestampAccuracy. */
    TIMESTAMP
  }

  public interface CustomSourceChooser {
    /** The side to copy from for a differing pair, or null for no choice. */
    @Nullable
    DiffElement chooseSource(@NotNull DiffElement first, @NotNull DiffElement second);
  }

  public interface CompareModeNameProvider {
    @Nullable
    String getName(CompareMode mode);
  }

  public CompareMode compareMode = CompareMode.CONTENT;
  public double compareTimestampAccuracy;
  public boolean showEqual = false;
  public boolean showDifferent = true;
  public boolean showNewOnSource = true;
  public boolean showNewOnTarget = true;
  public CustomSourceChooser customSourceChooser;
  public final HashMap<String, Object> customSettings = new HashMap<>();
  private final List<AnAction> myExtraActions = new ArrayList<>();

  public void addExtraAction(@NotNull AnAction action) {
    myExtraActions.add(action);
  }

  @NotNull
  public List<AnAction> getExtraActions() {
    return myExtraActions;
  }
}
