// Stand-in for the host IDE's JBScrollPane: a JScrollPane.
package com.intellij.ui.components;

import javax.swing.*;

public class JBScrollPane extends JScrollPane {
}
