// Stand-in for the host IDE's JBCheckBox: a JCheckBox.
package com.intellij.ui.components;

import javax.swing.*;

public class JBCheckBox extends JCheckBox {
}
