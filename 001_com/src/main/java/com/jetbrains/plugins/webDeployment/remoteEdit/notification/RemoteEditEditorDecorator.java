/*
 * Puts a notification strip above each editor of a remote file, saying whether local content
 * differs from the remote copy and offering diff, revert and upload buttons. The public
 * updateDecorators methods read the file's document, ask the file whether it is changed, then
 * visit every editor of that file. For each editor they fetch the cached panel, or create, attach
 * and cache one, and pass it the changed flag. Creating a panel for a text editor also registers a
 * document listener, which calls updateDecorators again on every edit. The panel then rewrites its
 * text and the revert button's state on the Swing thread, skipping calls that would not change
 * anything.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit.notification;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId;
import com.intellij.openapi.editor.event.DocumentAdapter;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteEditedFilesUploadingService;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class RemoteEditEditorDecorator extends EditorNotificationPanel {
  /**
   * Stores each editor's panel in its user data, so that repeated updates reuse one panel instead
   * of adding another top component each time.
   */
  private static final Key<RemoteEditEditorDecorator> PANEL_KEY = Key.create("remoteFilesEditPanel");
  private final List<ActionButton> myActions = new ArrayList<ActionButton>();
  /**
   * Written inside the Swing runnable in update and read by update on whatever thread calls it,
   * hence volatile.
   */
  private volatile boolean myChanged;

  public static void updateDecorators(@NotNull RemoteVirtualFile file) {
    // Only the document lookup runs under the read lock. The lock is released before isChanged and
    // before any UI work.
    final AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();
    final Document d = FileDocumentManager.getInstance().getDocument(file);
    accessToken.finish();
    final boolean changed = file.isChanged(d);
    // The same remote file can be open in several projects, so every open project's editor manager
    // is updated.
    final Project[] projects = ProjectManager.getInstance().getOpenProjects();
    for (Project project : projects) {
      updateDecorators(file, FileEditorManager.getInstance(project), changed);
    }
  }

  public static void updateDecorators(@NotNull FileEditorManager manager, @NotNull RemoteVirtualFile file) {
    final AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();
    final Document d = FileDocumentManager.getInstance().getDocument(file);
    accessToken.finish();
    final boolean changed = file.isChanged(d);
    updateDecorators(file, manager, changed);
  }

  private static void updateDecorators(@NotNull RemoteVirtualFile file, @NotNull FileEditorManager manager, boolean changed) {
    final FileEditor[] editors = manager.getAllEditors(file);
    for (FileEditor editor : editors) {
      updateDecorator(file, manager, editor, changed);
    }
  }

  private static void updateDecorator(@NotNull RemoteVirtualFile file,
                                      @NotNull FileEditorManager manager,
                                      @NotNull FileEditor editor, boolean changed) {
    final RemoteEditEditorDecorator decorator = getOrCreatePanelForTheEditor(manager, editor, file);
    decorator.update(changed);
  }

  private static RemoteEditEditorDecorator getOrCreatePanelForTheEditor(@NotNull FileEditorManager manager,
                                                                        @NotNull FileEditor editor, @NotNull RemoteVirtualFile file) {
    final RemoteEditEditorDecorator old = editor.getUserData(PANEL_KEY);
    if (old != null) {
      return old;
    }
    // Runs only when a panel is first created, so each editor registers its listener once.
    tryToListenToEditorUpdates(editor);
    // The text-editor flag decides whether the revert button starts out enabled.
    final RemoteEditEditorDecorator newPanel = new RemoteEditEditorDecorator(file, editor instanceof TextEditor);
    manager.addTopComponent(editor, newPanel);
    editor.putUserData(PANEL_KEY, newPanel);
    return newPanel;
  }

  private static void tryToListenToEditorUpdates(FileEditor fileEditor) {
    if (!(fileEditor instanceof TextEditor)) return;
    final Editor editor = ((TextEditor)fileEditor).getEditor();
    editor.getDocument().addDocumentListener(new UpdateNotificationsDocumentAdapter());
  }

  public RemoteEditEditorDecorator(RemoteVirtualFile file, boolean isTextFile) {
    initializeActions(file, isTextFile);
    // Setting myChanged to true and then calling update(false) gets past the equality guard in
    // update. This forces the initial "identical to remote" text and disables revert, even though
    // no change has been reported yet.
    myChanged = true;
    update(false);
  }

  private void initializeActions(RemoteVirtualFile file, boolean isTextFile) {
    final AnAction diffAction = new DiffAction(file);
    myActions.add(createButton(diffAction));

    final AnAction revertAction = new RevertAction(file);
    final ActionButton button = createButton(revertAction);
    button.setEnabled(isTextFile);
    myActions.add(button);

    final AnAction uploadAction = new UploadAction(file);
    myActions.add(createButton(uploadAction));

    myLinksPanel.setLayout(new FlowLayout());

    for (ActionButton action : myActions) {
      myLinksPanel.add(action);
    }

    myLinksPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    // A width of -1 leaves width to the layout, while the height follows the button row.
    setPreferredSize(new Dimension(-1, myLinksPanel.getPreferredSize().height));
  }

  private static ActionButton createButton(final AnAction action) {
    final Icon icon = action.getTemplatePresentation().getIcon();
    // Each button is sized to its action's icon. The upload action takes its icon from the
    // registered action that it copies.
    final int width = icon.getIconWidth();
    final int height = icon.getIconHeight();
    final ActionButton button = new ActionButton(action, action.getTemplatePresentation(), "unknown", new Dimension(width, height));
    button.setIconInsets(new Insets(2, 2, 2, 2));
    return button;
  }

  private void update(final boolean changed) {
    // Returns early when the displayed state already matches, so repeated document events with the
    // same result schedule no UI work.
    if (myChanged == changed) return;
    // Runs at once when already on the event dispatch thread, and is posted to it otherwise,
    // because the listener and service callers may be on other threads.
    UIUtil.invokeLaterIfNeeded(new Runnable() {
      @Override
      public void run() {
        setText(changed ? WDBundle.message("remote.edit.the.file.is.changed.upload") : WDBundle.message("remote.edit.the.file.is.identical.to.remote.one"));
        myChanged = changed;
        for (ActionButton action : myActions) {
          // Only the revert button tracks the changed state. The diff and upload buttons keep the
          // state they were given at creation.
          if (action.getAction() instanceof RevertAction) {
            action.setEnabled(changed);
          }
        }
      }
    });
  }

  /**
   * Shared by all text editors of remote files. Changes to documents that do not belong to a
   * RemoteVirtualFile are ignored.
   */
  private static class UpdateNotificationsDocumentAdapter extends DocumentAdapter {
    @Override
    public void documentChanged(DocumentEvent e) {
      final Document document = e.getDocument();
      final VirtualFile vf = FileDocumentManager.getInstance().getFile(document);
      if (!(vf instanceof RemoteVirtualFile)) return;
      updateDecorators((RemoteVirtualFile)vf);
    }
  }

  private static class DiffAction extends AnAction {
    private final RemoteVirtualFile myFile;

    private DiffAction(@NotNull RemoteVirtualFile file) {
      super(WDBundle.message("remote.edit.diff.action.title"), WDBundle.message("remote.edit.diff.action.title"), AllIcons.Actions.Diff);
      myFile = file;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      final Project project = e.getData(CommonDataKeys.PROJECT);
      if (project == null) return;
      // Flushes unsaved documents first, so that the "current content" side reflects the latest
      // edits.
      ApplicationManager.getApplication().saveAll();
      final DiffContent docContent = DiffContentFactory.getInstance().create(project, myFile);
      // The left side is the content recorded at the last sync with the server, and the right side
      // is the current file content.
      final DiffContent savedContent = myFile.getLastSyncedDiffContent(project);
      final SimpleDiffRequest diffData = new SimpleDiffRequest(myFile.getName(), savedContent, docContent,
                                                               WDBundle.message("remote.edit.last.uploaded"),
                                                               WDBundle.message("remote.edit.current.content"));
      DiffManager.getInstance().showDiff(project, diffData);
    }
  }

  private static class RevertAction extends AnAction {
    private final RemoteVirtualFile myFile;

    private RevertAction(@NotNull RemoteVirtualFile file) {
      super(WDBundle.message("remote.edit.revert.action.title"), WDBundle.message("remote.edit.revert.action.title"),
            AllIcons.Actions.Rollback);
      myFile = file;
    }
    @Override
    public void actionPerformed(AnActionEvent e) {
      final Project project = e.getData(CommonDataKeys.PROJECT);
      if (project == null) return;
      final Document document = FileDocumentManager.getInstance().getDocument(myFile);
      if (document == null) return;
      final Runnable action = new Runnable() {
        @Override
        public void run() {
          // The first save flushes pending edits before revert is applied to the document. The
          // second save writes the reverted text back to the file.
          FileDocumentManager.getInstance().saveDocument(document);
          myFile.revert(document);
          FileDocumentManager.getInstance().saveDocument(document);
        }
      };
      // Runs inside a named command holding a write action, so the revert is one undoable step.
      // noneGroupId keeps it from merging with neighbouring typing commands.
      CommandProcessor.getInstance()
        .executeCommand(project, new Runnable() {
                          @Override
                          public void run() {
                            ApplicationManager.getApplication().runWriteAction(action);
                          }
                        }, WDBundle.message("remote.edit.revert.edited.remote.file"),
                        DocCommandGroupId.noneGroupId(document),
                        document);
    }
  }

  private static class UploadAction extends AnAction {
    private final RemoteVirtualFile myFile;

    private UploadAction(@NotNull RemoteVirtualFile file) {
      myFile = file;
      // Takes its text, description and icon from the action registered under this id.
      copyFrom(ActionManager.getInstance().getAction("WD.UploadCurrentRemoteFileAction"));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      final Project project = e.getData(CommonDataKeys.PROJECT);
      if (project == null) return;
      // Saves all documents first, because queueUpload(myFile) reads the file's stored contents
      // rather than the editor's document.
      ApplicationManager.getApplication().saveAll();
      RemoteEditedFilesUploadingService.getInstance(project).queueUpload(myFile);
    }
  }
}
