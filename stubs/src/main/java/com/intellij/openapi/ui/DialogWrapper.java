// Stand-in for the host IDE's DialogWrapper: a JDialog (modal unless told otherwise) with a center panel and OK/Cancel buttons;
// in unit-test mode it is answered with OK without a window.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.function.ToIntFunction;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private static ToIntFunction<DialogWrapper> ourTestAnswer;

  /** A "do not ask again" check box under a message. */
  public interface DoNotAskOption {
    boolean isToBeShown();

    void setToBeShown(boolean toBeShown, int exitCode);

    boolean canBeHidden();

    boolean shouldSaveOptionsOnCancel();

    @NotNull
    String getDoNotShowMessage();
  }

  /** A button that closes the dialog with the given exit code. */
  protected class DialogWrapperExitAction extends AbstractAction {
    private final int myExitCode;

    public DialogWrapperExitAction(String name, int exitCode) {
      super(name);
      myExitCode = exitCode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      close(myExitCode);
    }
  }

  private final Component myParent;
  private boolean myModal = true;
  private String myTitle = "";
  private Dimension mySize;
  private JPanel myContent;
  private JDialog myDialog;
  private int myExitCode = CANCEL_EXIT_CODE;
  private boolean myClosed;
  private final Action myOKAction = new AbstractAction("OK") {
    @Override
    public void actionPerformed(ActionEvent e) {
      doOKAction();
    }
  };
  private final Action myCancelAction = new AbstractAction("Cancel") {
    @Override
    public void actionPerformed(ActionEvent e) {
      doCancelAction();
    }
  };

  /**
   * The project and canBeParent are ignored, so this dialog has no owner window; the IDE's
   * DialogWrapper uses the project to choose its parent.
   */
  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
    myParent = null;
  }

  protected DialogWrapper(@NotNull Component parent, boolean canBeParent) {
    myParent = parent;
  }

  @Nullable
  protected abstract JComponent createCenterPanel();

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  @Nullable
  protected String getDimensionServiceKey() {
    return null;
  }

  @NotNull
  protected Action[] createActions() {
    return new Action[]{getOKAction(), getCancelAction()};
  }

  @NotNull
  protected Action[] createLeftSideActions() {
    return new Action[0];
  }

  protected Action getOKAction() {
    return myOKAction;
  }

  protected void setOKActionEnabled(boolean enabled) {
    myOKAction.setEnabled(enabled);
  }

  protected Action getCancelAction() {
    return myCancelAction;
  }

  /** Builds the content from createCenterPanel and the actions; the window itself is made by show(). */
  protected void init() {
    myContent = new JPanel(new BorderLayout());
    JComponent center = createCenterPanel();
    if (center != null) myContent.add(center, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new BorderLayout());
    buttons.add(buttonRow(createLeftSideActions()), BorderLayout.WEST);
    buttons.add(buttonRow(createActions()), BorderLayout.EAST);
    myContent.add(buttons, BorderLayout.SOUTH);
  }

  private static JPanel buttonRow(Action[] actions) {
    JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : actions) row.add(new JButton(action));
    return row;
  }

  public void setTitle(String title) {
    myTitle = title;
    if (myDialog != null) myDialog.setTitle(title);
  }

  public void setModal(boolean modal) {
    myModal = modal;
  }

  public boolean isModal() {
    return myModal;
  }

  /**
   * The size is only stored here, and show() later uses it as a lower bound after pack; the IDE's
   * DialogWrapper applies it to the window as given.
   */
  public void setSize(int width, int height) {
    mySize = new Dimension(width, height);
  }

  /**
   * In unit-test mode show() opens no window: the answer gets the dialog, may work its content (getContentPane) as a user
   * would, and closes the dialog with the exit code it gives unless it closed it already (OK when unset).
   */
  public static void setTestAnswer(@Nullable ToIntFunction<DialogWrapper> answer) {
    ourTestAnswer = answer;
  }

  public void show() {
    if (myContent == null) init();
    if (Messages.isUnitTestMode()) {
      myClosed = false;
      int exitCode = ourTestAnswer == null ? OK_EXIT_CODE : ourTestAnswer.applyAsInt(this);
      if (!myClosed) close(exitCode);
      return;
    }
    Window owner = myParent == null ? null : myParent instanceof Window ? (Window)myParent : SwingUtilities.getWindowAncestor(myParent);
    myDialog = new JDialog(owner, myTitle, myModal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    myDialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }
    });
    myDialog.getRootPane().registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                  JComponent.WHEN_IN_FOCUSED_WINDOW);
    myDialog.setContentPane(myContent);
    myDialog.pack();
    if (mySize != null) {
      myDialog.setSize(Math.max(mySize.width, myDialog.getWidth()), Math.max(mySize.height, myDialog.getHeight()));
    }
    myDialog.setLocationRelativeTo(owner);
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) SwingUtilities.invokeLater(focused::requestFocusInWindow);
    myDialog.setVisible(true);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    myClosed = true;
    dispose();
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  protected void dispose() {
    if (myDialog != null) myDialog.dispose();
  }

  /** The center panel and the buttons. */
  public Container getContentPane() {
    return myContent;
  }

  /**
   * Gives null until show() has made the window, whereas the IDE's DialogWrapper has a root pane
   * as soon as it is constructed.
   */
  public JRootPane getRootPane() {
    return myDialog == null ? null : myDialog.getRootPane();
  }
}
