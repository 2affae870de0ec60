package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ui.DocumentAdapter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;

/**
 * Listens to the octal field of a PermissionsEditorForm: the checkboxes follow the typed mask (all
 * cleared while it is invalid) and the form's listeners are told.
 */
class PermissionsEditorFormClosure extends DocumentAdapter {
  private final PermissionsEditorForm myForm;

  PermissionsEditorFormClosure(PermissionsEditorForm form) {
    myForm = form;
  }

  @Override
  protected void textChanged(DocumentEvent e) {
    final int permissions = myForm.getPermissions();
    // An invalid mask clears every box; the listeners are told either way and can check validity
    // themselves.
    myForm.updateCheckboxes(permissions == PermissionsEditorForm.INVALID_PERMISSIONS ? 0 : permissions);
    myForm.myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(myForm));
  }
}
