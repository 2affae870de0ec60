/*
 * Keeps a bottom "File Transfer" tool window that logs transfer messages, with one tab per server
 * name. The print methods queue the append for later on the application's event thread. There the
 * window is registered on first use, and the server's tab is found or created. Each new tab holds
 * a read-only viewer whose document is a cyclic buffer. The EditorAdapter stored on the tab under
 * EDITOR_KEY does the appending. A right-click menu on each tab offers clear, copy and clipboard
 * comparison.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.DisposableEditorPanel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.DocumentRunnable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Clock;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.util.EditorPopupHandler;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.util.ui.EditorAdapter;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import icons.WebDeploymentIcons;

import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTransferToolWindow {

  /**
   * Serves as the tool window id, as the tab name when no server is given, and as the id behind
   * ID_PROVIDER.
   */
  @NonNls public static final String ID = "File Transfer";
  /**
   * Lets DeploymentNotifier route notifications into this tool window once it is registered.
   */
  public static final DeploymentNotifier.ToolWindowIdProvider ID_PROVIDER = new DeploymentNotifier.ToolWindowIdProvider(ID);
  /**
   * Every tab created in findOrCreateContent stores an adapter under this key, so print can use
   * getUserData without a null check.
   */
  private static final Key<EditorAdapter> EDITOR_KEY = Key.create("EDITOR_ADAPTER");

  // Size of the cyclic buffer of the log document (1 MB)
  private static final int BUFFER_SIZE = 1048576;


  /**
   * Messages whose content type the trace level does not enable are dropped before any timestamp
   * is built.
   */
  public static void printWithTimestamp(@Nullable final Project project,
                                        final WebServerConfig config,
                                        final String text,
                                        final ConsoleViewContentType contentType,
                                        final PublishConfig.TraceLevel traceLevel) {
    if (traceLevel.enabled(contentType)) {
      printWithTimestamp(project, config, text, contentType);
    }
  }

  public static void printWithTimestamp(@Nullable final Project project,
                                        final WebServerConfig config,
                                        final String text,
                                        final ConsoleViewContentType contentType) {
    // Prefixes the text with the bracketed current date and time plus a space, e.g. "[<date time>]
    // Uploaded x"; no newline is added here.
    final String message = "[" + DateFormatUtil.formatDateTime(Clock.getTime()) + "] " + text;
    print(project, config, message, contentType);
  }

  public static void print(@Nullable final Project project,
                           @Nullable final WebServerConfig config,
                           final String text,
                           final ConsoleViewContentType contentType) {
    // Null, disposed and default projects are ignored, so no tool window is created for them.
    if (project == null || project.isDisposed() || project.isDefault()) return;
    final Runnable r = new Runnable() {
      @Override
      public void run() {
        // Checked again because the project may be disposed between queuing and running.
        if (project.isDisposed() || project.isDefault()) return;
        // show=true opens the window only if this call registers it; select=false leaves whichever
        // tab the user is viewing.
        getToolWindowContent(project, config, true, false).getUserData(EDITOR_KEY)
          .appendString(text, contentType.getAttributes());
      }
    };
    ApplicationManager.getApplication().invokeLater(r);
  }

  /**
   * The show flag applies only when the window is registered on this call, so an existing but
   * hidden window stays hidden.
   */
  private static Content getToolWindowContent(final @NotNull Project project,
                                              final @Nullable WebServerConfig server,
                                              final boolean show,
                                              final boolean select) {
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ID);
    if (toolWindow == null) {
      // Registered with the project as its parent disposable and with content closing disabled, so
      // users cannot close the log tabs.
      toolWindow = ToolWindowManager.getInstance(project).registerToolWindow(ID, false, ToolWindowAnchor.BOTTOM, project, true);
      toolWindow.setAvailable(true, null);
      toolWindow.setIcon(WebDeploymentIcons.TransferToolWindow);
      if (show) {
        toolWindow.show(null);
      }
    }
    return findOrCreateContent(project, toolWindow, server, select);
  }


  private static Content findOrCreateContent(final @NotNull Project project,
                                             final ToolWindow toolWindow,
                                             final @Nullable WebServerConfig server,
                                             final boolean select) {

    // Tabs are matched by display name, so two servers with the same name share one tab.
    final String serverName = server != null ? server.getName() : ID;
    Content content = toolWindow.getContentManager().findContent(serverName);
    if (content == null) {
      final EditorFactory editorFactory = EditorFactory.getInstance();
      final Document document = editorFactory.createDocument("");
      // Caps the log at BUFFER_SIZE characters, dropping the oldest text instead of growing
      // without bound.
      document.setCyclicBufferSize(BUFFER_SIZE);
      // A viewer is read-only for the user, so text reaches it only through the EditorAdapter and
      // the actions below.
      final Editor editor = editorFactory.createViewer(document, project);
      final EditorSettings editorSettings = editor.getSettings();
      editorSettings.setLineMarkerAreaShown(false);
      editorSettings.setIndentGuidesShown(false);
      editorSettings.setLineNumbersShown(false);
      editorSettings.setFoldingOutlineShown(false);
      editorSettings.setRightMarginShown(false);
      // The menu is rebuilt on every popup, so CopyAction's label matches the selection at that
      // moment.
      editor.addEditorMouseListener(new EditorPopupHandler() {
        @Override
        public void invokePopup(final EditorMouseEvent event) {
          final MouseEvent mouseEvent = event.getMouseEvent();

          final DefaultActionGroup group = new DefaultActionGroup();
          group.add(new ClearAllAction(editor));
          group.add(new CopyAction(editor));
          group.addSeparator();
          ActionManager actionManager = ActionManager.getInstance();
          group.add(actionManager.getAction("CompareClipboardWithSelection"));
          final ActionPopupMenu menu = actionManager.createActionPopupMenu("unknown", group);
          menu.getComponent().show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        }
      });
      editor.setBorder(null);
      content = ContentFactory.SERVICE.getInstance().createContent(new DisposableEditorPanel(editor), serverName, true);
      // The icon comes from the server's file transfer config; the generic ID tab uses the FTP
      // icon.
      content.setIcon(server != null ? server.getFileTransferConfig().getIcon() : WebDeploymentIcons.Ftp);
      content.putUserData(EDITOR_KEY, new EditorAdapter(editor, project, true));
      toolWindow.getContentManager().addContent(content);
    }
    // Selection applies to both existing and newly created tabs.
    if (select) {
      toolWindow.getContentManager().setSelectedContent(content);
    }
    return content;
  }

  private static class ClearAllAction extends AnAction {

    private final Editor myEditor;

    private ClearAllAction(final Editor editor) {
      super(ExecutionBundle.message("clear.all.from.console.action.name"));
      myEditor = editor;
    }


    /**
     * Deleting document text needs a write action; running it as a command with its own group id
     * makes the clear one undoable step, not merged with neighbouring edits.
     */
    public void actionPerformed(final AnActionEvent e) {
      final Document document = myEditor.getDocument();
      ApplicationManager.getApplication().runWriteAction(new DocumentRunnable(document, myEditor.getProject()) {
        @Override
        public void run() {
          CommandProcessor.getInstance().executeCommand(myEditor.getProject(), new Runnable() {
            @Override
            public void run() {
              document.deleteString(0, document.getTextLength());
            }
          }, null, DocCommandGroupId.noneGroupId(document));
        }
      });
    }
  }

  private static class CopyAction extends AnAction {

    private final Editor myEditor;

    private CopyAction(final Editor editor) {
      // The label is fixed when the action is built, which is why the popup builds a new action
      // each time.
      super(editor != null && editor.getSelectionModel().hasSelection() ? ExecutionBundle.message("copy.selected.content.action.name")
                                                                        : ExecutionBundle.message("copy.content.action.name"));
      myEditor = editor;
    }

    /**
     * With no selection, everything is selected, copied and then deselected, so the editor's
     * selection ends up as it was.
     */
    public void actionPerformed(final AnActionEvent e) {
      if (myEditor.getSelectionModel().hasSelection()) {
        myEditor.getSelectionModel().copySelectionToClipboard();
      }
      else {
        myEditor.getSelectionModel().setSelection(0, myEditor.getDocument().getTextLength());
        myEditor.getSelectionModel().copySelectionToClipboard();
        myEditor.getSelectionModel().removeSelection();
      }
    }
  }
}
