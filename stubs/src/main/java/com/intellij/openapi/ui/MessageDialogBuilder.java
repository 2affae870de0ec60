// Stand-in for the host IDE's MessageDialogBuilder: a Yes/No/Cancel question with an optional "do not ask again" check box.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public class MessageDialogBuilder {
  public static YesNoCancel yesNoCancel(String title, String message) {
    return new YesNoCancel(title, message);
  }

  public static class YesNoCancel {
    private final String myTitle;
    private final String myMessage;
    private DialogWrapper.DoNotAskOption myDoNotAsk;

    private YesNoCancel(String title, String message) {
      myTitle = title;
      myMessage = message;
    }

    /**
     * The project is ignored and the dialog gets no parent, whereas the IDE's builder uses the
     * project to place the dialog.
     */
    public YesNoCancel project(@Nullable Project project) {
      return this;
    }

    public YesNoCancel doNotAsk(@Nullable DialogWrapper.DoNotAskOption doNotAskOption) {
      myDoNotAsk = doNotAskOption;
      return this;
    }

    /** Returns Messages.YES, NO or CANCEL. */
    public int show() {
      String[] options = {"Yes", "No", "Cancel"};
      if (Messages.isUnitTestMode()) return Messages.YES;
      JCheckBox checkBox = myDoNotAsk != null && myDoNotAsk.canBeHidden() ? new JCheckBox(myDoNotAsk.getDoNotShowMessage()) : null;
      Object message = checkBox == null ? myMessage : new Object[]{myMessage, checkBox};
      int result = JOptionPane.showOptionDialog(null, message, myTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                Messages.getQuestionIcon(), options, options[0]);
      int exitCode = result < 0 ? Messages.CANCEL : result;
      if (checkBox != null && (exitCode != Messages.CANCEL || myDoNotAsk.shouldSaveOptionsOnCancel())) {
        myDoNotAsk.setToBeShown(!checkBox.isSelected(), exitCode);
      }
      return exitCode;
    }
  }
}
