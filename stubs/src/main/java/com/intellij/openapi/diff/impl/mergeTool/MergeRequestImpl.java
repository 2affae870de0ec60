// Stand-in for the host IDE's MergeRequestImpl: a merge of a left and a right content into a MergeVersion; the merged
// text is applied when the dialog ends with the OK exit code.
package com.intellij.openapi.diff.impl.mergeTool;

import com.intellij.openapi.diff.ActionButtonPresentation;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.diff.MergeRequest;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeRequestImpl extends MergeRequest {
  private final DiffContent[] myContents;
  private final MergeVersion myResult;
  private final ActionButtonPresentation myOkButton;
  private final ActionButtonPresentation myCancelButton;
  private String[] myVersionTitles = {"", "", ""};
  private int myExitCode = -1;

  public MergeRequestImpl(@NotNull DiffContent left, @NotNull MergeVersion base, @NotNull DiffContent right, @Nullable Project project,
                          @NotNull ActionButtonPresentation okButton, @NotNull ActionButtonPresentation cancelButton) {
    super(project);
    myResult = base;
    Document result = EditorFactory.getInstance().createDocument(base.getTextBeforeMerge());
    myContents = new DiffContent[]{left, new DiffContent() {
      @Override
      public Document getDocument() {
        return result;
      }
    }, right};
    myOkButton = okButton;
    myCancelButton = cancelButton;
  }

  @NotNull
  @Override
  public DiffContent[] getContents() {
    return myContents;
  }

  @NotNull
  @Override
  public String[] getContentTitles() {
    return myVersionTitles;
  }

  @Override
  public void setVersionTitles(String[] versionTitles) {
    myVersionTitles = versionTitles;
  }

  @NotNull
  public ActionButtonPresentation[] getButtons() {
    return new ActionButtonPresentation[]{myOkButton, myCancelButton};
  }

  /** Called with the dialog's exit code; the OK code (0) applies the merged text. */
  public void setResult(int exitCode) {
    myExitCode = exitCode;
    if (exitCode == 0) myResult.applyText(myContents[1].getDocument().getText(), getProject());
  }

  @Override
  public int getResult() {
    return myExitCode;
  }

  @Override
  public void restoreOriginalContent() {
    myResult.restoreOriginalContent(getProject());
  }
}
