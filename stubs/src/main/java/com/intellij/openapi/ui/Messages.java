// Stand-in for the host IDE's Messages: message and input dialogs over JOptionPane; in unit-test mode the default answer is returned at once.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int CANCEL = 2;
  private static final String OK_BUTTON = "OK";
  private static final String YES_BUTTON = "Yes";
  private static final String NO_BUTTON = "No";
  public static final String CANCEL_BUTTON = "Cancel";
  private static String ourTestInput;

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  private static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static Icon getInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  static boolean isUnitTestMode() {
    Application application = ApplicationManager.getApplication();
    return application != null && application.isUnitTestMode();
  }

  /** Shows the options as buttons; a closed window counts as the last option (Cancel/No). */
  static int show(@Nullable Component parent, String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    if (isUnitTestMode()) return defaultOptionIndex;
    int result = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, icon,
                                              options, options[defaultOptionIndex]);
    return result < 0 ? options.length - 1 : result;
  }

  /**
   * The project is ignored and the dialog gets no parent, whereas the IDE's Messages uses the
   * project's window as the parent.
   */
  public static int showDialog(@Nullable Project project, String message, String title, String[] options, int defaultOptionIndex,
                               @Nullable Icon icon) {
    return show(null, message, title, options, defaultOptionIndex, icon);
  }

  public static int showDialog(Component parent, String message, String title, String[] options, int defaultOptionIndex,
                               @Nullable Icon icon) {
    return show(parent, message, title, options, defaultOptionIndex, icon);
  }

  /**
   * With a "do not ask" option, a check box asks whether to show the message again; an option that
   * says not to show it gives the default answer at once.
   */
  public static int showDialog(@Nullable Project project, String message, String title, String[] options, int defaultOptionIndex,
                               @Nullable Icon icon, @Nullable DialogWrapper.DoNotAskOption doNotAskOption) {
    if (doNotAskOption != null && !doNotAskOption.isToBeShown()) return defaultOptionIndex;
    if (doNotAskOption == null || !doNotAskOption.canBeHidden() || isUnitTestMode()) {
      return show(null, message, title, options, defaultOptionIndex, icon);
    }
    JCheckBox checkBox = new JCheckBox(doNotAskOption.getDoNotShowMessage());
    int result = JOptionPane.showOptionDialog(null, new Object[]{message, checkBox}, title, JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.PLAIN_MESSAGE, icon, options, options[defaultOptionIndex]);
    int exitCode = result < 0 ? options.length - 1 : result;
    if (result >= 0 || doNotAskOption.shouldSaveOptionsOnCancel()) doNotAskOption.setToBeShown(!checkBox.isSelected(), exitCode);
    return exitCode;
  }

  public static void showErrorDialog(@Nullable Project project, String message, String title) {
    show(null, message, title, new String[]{OK_BUTTON}, 0, getErrorIcon());
  }

  public static void showErrorDialog(Component component, String message, String title) {
    show(component, message, title, new String[]{OK_BUTTON}, 0, getErrorIcon());
  }

  public static void showErrorDialog(Component component, String message) {
    show(component, message, "Error", new String[]{OK_BUTTON}, 0, getErrorIcon());
  }

  public static void showErrorDialog(String message, String title) {
    show(null, message, title, new String[]{OK_BUTTON}, 0, getErrorIcon());
  }

  public static void showWarningDialog(@Nullable Project project, String message, String title) {
    show(null, message, title, new String[]{OK_BUTTON}, 0, getWarningIcon());
  }

  public static void showWarningDialog(Component component, String message, String title) {
    show(component, message, title, new String[]{OK_BUTTON}, 0, getWarningIcon());
  }

  public static void showInfoMessage(@Nullable Project project, String message, String title) {
    show(null, message, title, new String[]{OK_BUTTON}, 0, getInformationIcon());
  }

  public static int showOkCancelDialog(@Nullable Project project, String message, String title, @Nullable Icon icon) {
    return showOkCancelDialog(project, message, title, OK_BUTTON, CANCEL_BUTTON, icon);
  }

  /** Returns OK (0) or 1 for cancel. */
  public static int showOkCancelDialog(@Nullable Project project, String message, String title, String okText, String cancelText,
                                       @Nullable Icon icon) {
    // Cancel gives the button index 1 here, whereas the IDE's Messages returns CANCEL (2) for it.
    return show(null, message, title, new String[]{okText, cancelText}, 0, icon);
  }

  /** Returns YES (0) or NO (1). */
  public static int showYesNoDialog(@Nullable Project project, String message, String title, @Nullable Icon icon) {
    return show(null, message, title, new String[]{YES_BUTTON, NO_BUTTON}, 0, icon);
  }

  public static int showYesNoDialog(Component parent, String message, String title, @Nullable Icon icon) {
    return show(parent, message, title, new String[]{YES_BUTTON, NO_BUTTON}, 0, icon);
  }

  /** In unit-test mode, what input dialogs answer from now on (null: their initial value). */
  public static void setTestInputAnswer(@Nullable String answer) {
    ourTestInput = answer;
  }

  /** Returns the accepted text, or null when cancelled; in unit-test mode the test's answer, or null when the validator refuses it. */
  @Nullable
  public static String showInputDialog(Component parent, String message, String title, @Nullable Icon icon, String initialValue,
                                       @Nullable InputValidator validator) {
    if (isUnitTestMode()) {
      String text = ourTestInput != null ? ourTestInput : initialValue;
      return validator == null || validator.checkInput(text) && validator.canClose(text) ? text : null;
    }
    while (true) {
      Object result = JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue);
      if (result == null) return null;
      String text = result.toString();
      if (validator == null || validator.checkInput(text) && validator.canClose(text)) return text;
      initialValue = text;
    }
  }
}
