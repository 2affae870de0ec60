/*
 * Builds a confirmation dialog whose question text is composed once in the constructor from
 * message-bundle entries and from descriptions of the sources, the target and the server. The text
 * is then shown as a label with a question icon in the center panel. The remoteSource flag picks
 * between two wordings in both the text and the title.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser.dnd;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;

/**
 * Asks before a drop or paste into the remote browser moves remote items, or uploads local ones.
 */
public class MoveMessageDialog extends DialogWrapper {
  private final String myText;

  public MoveMessageDialog(JComponent parent, Collection<FileObject> sources, FileObject target, WebServerConfig server,
                           boolean isDirectory, boolean remoteSource) {
    super(parent, true);
    // A single source is wrapped in the item wording, with choice 1 for a directory and 0
    // otherwise; several sources show only their joined description.
    final String what = sources.size() == 1 ? WDBundle.message("dnd.move.dialog.item", isDirectory ? 1 : 0,
                                                              RemoteMoveProvider.getFilesDescription(sources, server, true, remoteSource))
                                            : RemoteMoveProvider.getFilesDescription(sources, server, true, remoteSource);
    // The target is always described as a remote path, so the final true does not follow
    // remoteSource.
    myText = WDBundle.message("dnd.move.dialog.text", remoteSource ? 1 : 0, what,
                              RemoteMoveProvider.getFileDescription(target, server, true, true), server.getName());
    setTitle(WDBundle.message("dnd.move.dialog.title", remoteSource ? 1 : 0));
    // DialogWrapper.init builds the center panel, so it must run after myText is set.
    init();
  }

  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    final JLabel label = new JLabel(myText);
    label.setIconTextGap(10);
    label.setIcon(Messages.getQuestionIcon());
    panel.add(label, BorderLayout.CENTER);
    return panel;
  }
}
