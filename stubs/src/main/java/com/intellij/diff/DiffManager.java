// Stand-in for the host IDE's DiffManager: shows a diff request's two texts side by side in a dialog.
package com.intellij.diff;

import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public class DiffManager {
  private static final DiffManager ourInstance = new DiffManager();

  @NotNull
  public static DiffManager getInstance() {
    return ourInstance;
  }

  public void showDiff(@Nullable Project project, @NotNull SimpleDiffRequest request) {
    List<JComponent> panes = new ArrayList<>();
    for (int i = 0; i < 2; i++) {
      panes.add(com.intellij.openapi.diff.DiffManager.createPane(request.getContentTitles()[i], request.getContents()[i].getDocument(), true));
    }
    new com.intellij.openapi.diff.DiffManager.DiffDialog(request.getTitle(), panes, null).show();
  }
}
