// Stand-in for the host IDE's FileEditorProviderManager: the editor providers for a file; the host has one, for text files.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class FileEditorProviderManager {
  private static final FileEditorProviderManager ourInstance = new FileEditorProviderManager();
  /**
   * Only a text provider exists, so folders and binary files get no editor; the IDE registers
   * further providers, such as one for images.
   */
  private final FileEditorProvider[] myProviders = {new TextEditorProvider()};

  @NotNull
  public static FileEditorProviderManager getInstance() {
    return ourInstance;
  }

  @NotNull
  public FileEditorProvider[] getProviders(@NotNull Project project, @NotNull VirtualFile file) {
    return java.util.Arrays.stream(myProviders).filter(p -> p.accept(project, file)).toArray(FileEditorProvider[]::new);
  }

  private static class TextEditorProvider implements FileEditorProvider {
    @Override
    public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
      return FileDocumentManager.getInstance().getDocument(file) != null;
    }

    @NotNull
    @Override
    public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
      return new TextFileEditor(EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file), project));
    }

    @Override
    public void disposeEditor(@NotNull FileEditor editor) {
      EditorFactory.getInstance().releaseEditor(((TextEditor)editor).getEditor());
    }
  }

  private static class TextFileEditor extends UserDataHolderBase implements TextEditor {
    private final Editor myEditor;

    TextFileEditor(Editor editor) {
      myEditor = editor;
    }

    @NotNull
    @Override
    public Editor getEditor() {
      return myEditor;
    }

    @NotNull
    @Override
    public JComponent getComponent() {
      return myEditor.getComponent();
    }

    /** The plain text view keeps no view state beyond its document. */
    @NotNull
    @Override
    public FileEditorState getState(@NotNull FileEditorStateLevel level) {
      return new FileEditorState() {
      };
    }

    /**
     * The state is ignored, while the IDE's text editor restores caret and scroll positions from
     * it.
     */
    @Override
    public void setState(@NotNull FileEditorState state) {
    }
  }
}
