// Stand-in for the host IDE's DisposableEditorPanel: a panel holding an editor, releasing it when disposed.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class DisposableEditorPanel extends JPanel implements Disposable {
  private final Editor myEditor;

  public DisposableEditorPanel(@NotNull Editor editor) {
    super(new BorderLayout());
    myEditor = editor;
    add(editor.getComponent(), BorderLayout.CENTER);
  }

  @Override
  public void dispose() {
    EditorFactory.getInstance().releaseEditor(myEditor);
  }
}
