/*
 * Holds the settings of a before-run task: a server id, a server name and a list of root paths,
 * saved and loaded as XML child elements. writeExternal writes one element for each server value
 * and one path element per root, and readExternal rebuilds the same state from such an element.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.BeforeRunTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class UploadBeforeRunTask extends BeforeRunTask<UploadBeforeRunTask> {
  private static final String SERVER_ID = "server_id";
  private static final String SERVER_NAME = "server_name";
  private static final String PATH = "path";

  private String myServerId;
  private String myServerName;

  private final List<String> myRoots = new ArrayList<String>();

  public UploadBeforeRunTask() {
    super(UploadBeforeRunTaskProvider.ID);
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);

    Element e = new Element(SERVER_ID);
    e.addContent(myServerId);
    element.addContent(e);

    e = new Element(SERVER_NAME);
    e.addContent(myServerName);
    element.addContent(e);

    // Each root becomes its own path element in list order, so the order survives a save and load.
    for (String root : myRoots) {
      e = new Element(PATH);
      e.addContent(root);
      element.addContent(e);
    }
  }

  @Override
  public void readExternal(Element element) {
    super.readExternal(element);
    
    // Cleared first so that reading into an existing object replaces its roots instead of adding
    // to them.
    myRoots.clear();

    for (Iterator iterator = element.getChildren(PATH).iterator(); iterator.hasNext();) {
      Element e = (Element) iterator.next();
      myRoots.add(e.getText());
    }
    
    Element e = element.getChild(SERVER_ID);
    // A missing element leaves the current id unchanged instead of resetting it; the name below is
    // handled the same way.
    if (e != null) {
      myServerId = e.getText();
    }

    e = element.getChild(SERVER_NAME);
    if (e != null) {
      myServerName = e.getText();
    }
  }

  public List<String> getRoots() {
    // Returns the live list, so changes a caller makes to it are what writeExternal will save.
    return myRoots;
  }

  public String getServerId() {
    return myServerId;
  }

  public String getServerName() {
    return myServerName;
  }

  public void setServerId(String serverId) {
    myServerId = serverId;
  }

  public void setServerName(String serverName) {
    myServerName = serverName;
  }
}
