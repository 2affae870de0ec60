// Stand-in for the host IDE's EnumComboBoxModel: the constants of an enum, in declaration order, as a combo box model.
package com.intellij.ui;

import javax.swing.*;

public class EnumComboBoxModel<E extends Enum<E>> extends DefaultComboBoxModel<E> {
  public EnumComboBoxModel(Class<E> enumClass) {
    super(enumClass.getEnumConstants());
  }
}
