// Stand-in for the host IDE's MergeVersion: the middle (result) side of a merge: its starting text and where the
// merged text goes.
package com.intellij.openapi.diff.impl.mergeTool;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface MergeVersion {
  /** The text the result starts from. */
  @NotNull
  String getTextBeforeMerge();

  void applyText(@NotNull String text, Project project);

  void restoreOriginalContent(Project project);

  /** The merged text goes into a document; restoring puts back the document's text from before the merge. */
  class MergeDocumentVersion implements MergeVersion {
    protected final Document myDocument;
    private final String myOriginalText;
    private final String myTextBeforeMerge;

    public MergeDocumentVersion(@NotNull Document document, @NotNull String originalText) {
      myDocument = document;
      myOriginalText = originalText;
      myTextBeforeMerge = document.getText();
    }

    @NotNull
    @Override
    public String getTextBeforeMerge() {
      return myOriginalText;
    }

    @Override
    public void applyText(@NotNull String text, Project project) {
      doApplyText(text, project);
    }

    protected void doApplyText(@NotNull String text, Project project) {
      myDocument.setText(text);
    }

    @Override
    public void restoreOriginalContent(Project project) {
      doRestoreOriginalContent(project);
    }

    protected void doRestoreOriginalContent(Project project) {
      myDocument.setText(myTextBeforeMerge);
    }
  }
}
