// Stand-in for the host IDE's "Compare with Clipboard" action: diffs the clipboard text with the selection (or all text) of
// the editor in the context.
package com.intellij.openapi.diff;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class CompareClipboardWithSelectionAction extends AnAction {
  public CompareClipboardWithSelectionAction() {
    super("Compare with Clipboard");
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    String clipboard;
    try {
      clipboard = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
    catch (UnsupportedFlavorException | IOException ex) {
      clipboard = "";
    }
    String selected = editor.getSelectionModel().getSelectedText();
    SimpleDiffRequest request = new SimpleDiffRequest(e.getProject(), "Clipboard vs. Editor");
    request.getContents()[0] = new SimpleContent(clipboard, null);
    request.getContents()[1] = new SimpleContent(selected != null ? selected : editor.getDocument().getText(), null);
    request.getContentTitles()[0] = "Clipboard";
    request.getContentTitles()[1] = selected != null ? "Selection" : "Editor";
    DiffManager.getInstance().getDiffTool().show(request);
  }
}
