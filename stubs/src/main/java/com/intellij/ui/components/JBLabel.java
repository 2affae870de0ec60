// Stand-in for the host IDE's JBLabel: a JLabel.
package com.intellij.ui.components;

import javax.swing.*;

public class JBLabel extends JLabel {
}
