// Stand-in for the host IDE's Editor: a JTextArea view kept in step with a Document.
package com.intellij.openapi.editor;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Unlike the host IDE, where Editor is an interface, this class mirrors a Document in a JTextArea:
 * typed text is copied into the document, and document changes are copied back on the event
 * thread.
 */
public class Editor {
  private final Document myDocument;
  private final Project myProject;
  private final JTextArea myTextArea = new JTextArea();
  private final JScrollPane myComponent;
  private final EditorSettings mySettings = new EditorSettings();
  private final SelectionModel mySelectionModel = new SelectionModel(myTextArea);
  private final DocumentListener myDocumentListener = this::documentChanged;
  private boolean mySyncing;

  Editor(@NotNull Document document, @Nullable Project project, boolean viewer) {
    myDocument = document;
    myProject = project;
    myComponent = new EditorScrollPane();
    myTextArea.setEditable(!viewer);
    myTextArea.setText(document.getText());
    myTextArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        if (!mySyncing) copyToDocument(() -> myDocument.insertString(e.getOffset(), myTextArea.getText().substring(e.getOffset(), e.getOffset() + e.getLength())));
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        if (!mySyncing) copyToDocument(() -> myDocument.deleteString(e.getOffset(), e.getOffset() + e.getLength()));
      }

      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e) {
      }
    });
    document.addDocumentListener(myDocumentListener);
  }

  private void copyToDocument(Runnable change) {
    mySyncing = true;
    try {
      change.run();
    }
    finally {
      mySyncing = false;
    }
  }

  private void documentChanged(DocumentEvent e) {
    if (mySyncing) return;
    boolean inStep = myTextArea.getDocument().getLength() == myDocument.getTextLength() - e.getNewFragment().length() + e.getOldLength();
    if (SwingUtilities.isEventDispatchThread() && inStep) {
      copyToDocument(() -> myTextArea.replaceRange(e.getNewFragment().toString(), e.getOffset(), e.getOffset() + e.getOldLength()));
    }
    else {
      SwingUtilities.invokeLater(() -> copyToDocument(() -> myTextArea.setText(myDocument.getText())));
    }
  }

  void release() {
    myDocument.removeDocumentListener(myDocumentListener);
  }

  @NotNull
  public Document getDocument() {
    return myDocument;
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public EditorSettings getSettings() {
    return mySettings;
  }

  @NotNull
  public SelectionModel getSelectionModel() {
    return mySelectionModel;
  }

  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }

  public void setBorder(@Nullable Border border) {
    myComponent.setBorder(border);
  }

  /**
   * Only presses and releases are passed on, while the host IDE's editor also reports clicks and
   * the mouse entering and leaving.
   */
  public void addEditorMouseListener(@NotNull EditorMouseListener listener) {
    myTextArea.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        listener.mousePressed(new EditorMouseEvent(e));
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        listener.mouseReleased(new EditorMouseEvent(e));
      }
    });
  }

  /** Supplies this editor as the EDITOR data of its component. */
  private class EditorScrollPane extends JScrollPane implements DataProvider {
    EditorScrollPane() {
      super(myTextArea);
    }

    @Nullable
    @Override
    public Object getData(@NotNull String dataId) {
      return CommonDataKeys.EDITOR.is(dataId) ? Editor.this : null;
    }
  }
}
