package com.jetbrains.plugins.webDeployment.ui;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

/**
 * Plays the user in headless tests: answers the dialogs in the order they open and works their
 * fields, buttons and tool bar actions.
 */
public final class SwingDriver {
  /**
   * Answers still to be used, in dialog order; answerDialogs replaces them and each opened dialog
   * takes one from the front.
   */
  private static final Deque<Consumer<JComponent>> ourAnswers = new ArrayDeque<Consumer<JComponent>>();

  private SwingDriver() {
  }

  /** Each dialog that opens gets the next answer; a dialog left open by its answer (or with none left) is cancelled. */
  @SafeVarargs
  public static void answerDialogs(Consumer<JComponent>... answers) {
    // A second call drops answers left over from the first, so every test starts its own sequence.
    ourAnswers.clear();
    ourAnswers.addAll(Arrays.asList(answers));
    // The hook always returns CANCEL_EXIT_CODE, so a dialog counts as cancelled unless its answer
    // closed it some other way.
    DialogWrapper.setTestAnswer(dialog -> {
      Consumer<JComponent> answer = ourAnswers.poll();
      if (answer != null) answer.accept((JComponent)dialog.getContentPane());
      return DialogWrapper.CANCEL_EXIT_CODE;
    });
  }

  /**
   * Answers no dialog has taken yet; a non-zero count means fewer dialogs opened than the test
   * expected.
   */
  public static int unansweredDialogs() {
    return ourAnswers.size();
  }

  /**
   * Depth-first and pre-order with the root included, so the results are in tree order and "first"
   * below means first in that order.
   */
  public static <T extends Component> List<T> all(Component root, Class<T> type) {
    List<T> result = new ArrayList<T>();
    if (type.isInstance(root)) result.add(type.cast(root));
    if (root instanceof Container) {
      for (Component child : ((Container)root).getComponents()) result.addAll(all(child, type));
    }
    return result;
  }

  /** The component a label whose text starts with the given text is for. */
  public static JComponent labelled(Component root, String label) {
    // Labels with no labelFor are skipped; the match is a prefix, so "Name" also finds "Name:" and
    // "Name prefix".
    for (JLabel l : all(root, JLabel.class)) {
      if (l.getText() != null && l.getText().startsWith(label) && l.getLabelFor() != null) return (JComponent)l.getLabelFor();
    }
    throw new AssertionError("No field labelled " + label);
  }

  public static JTextField field(Component root, String label) {
    JComponent c = labelled(root, label);
    // Unwraps a browse field to its inner text field; any other component type fails the cast.
    return c instanceof TextFieldWithBrowseButton ? ((TextFieldWithBrowseButton)c).getTextField() : (JTextField)c;
  }

  public static void type(Component root, String label, String text) {
    field(root, label).setText(text);
  }

  /** Types the text into the table cell being edited and ends the edit. */
  public static void typeInEditedCell(Component root, String text) {
    for (JTable table : all(root, JTable.class)) {
      if (table.isEditing()) {
        // Hands the text to the editor as the cell value; stopCellEditing then commits it. Only
        // the first table that is editing is used.
        table.getCellEditor().getTableCellEditorComponent(table, text, true, table.getEditingRow(), table.getEditingColumn());
        table.getCellEditor().stopCellEditing();
        return;
      }
    }
    throw new AssertionError("No cell is being edited");
  }

  public static AbstractButton button(Component root, String text) {
    for (AbstractButton b : all(root, AbstractButton.class)) {
      // Exact, case-sensitive text; the first button in tree order wins.
      if (text.equals(b.getText())) return b;
    }
    throw new AssertionError("No button " + text);
  }

  public static void click(Component root, String text) {
    button(root, text).doClick();
  }

  /** Updates the first tool bar button of the action with the given text and clicks it if it is enabled. */
  public static boolean clickAction(Component root, String text) {
    ActionButton found = null;
    for (ActionButton b : all(root, ActionButton.class)) {
      // Matches on tool tip text and keeps the first match; later matches are ignored.
      if (found == null && text.equals(b.getToolTipText())) found = b;
    }
    assertNotNull("No action " + text, found);
    // Refreshes the action's presentation so isEnabled reflects the current state, not the state
    // when the button was last painted.
    found.update();
    if (!found.isEnabled()) return false;
    // One click at (1,1) inside the button, with no modifiers.
    found.dispatchEvent(new MouseEvent(found, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    return true;
  }
}
