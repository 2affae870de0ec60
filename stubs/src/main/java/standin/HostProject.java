// Stand-in for the host IDE's Project implementation: a folder opened as one module whose content root is the folder,
// with its own message bus (a child of the application's) and container; settings go to <folder>/.idea.
package standin;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class HostProject implements ProjectEx {
  private final File myDir;
  private final MessageBus myBus;
  private final Host myContainer;
  private final Module[] myModules;
  private volatile String myName;
  private volatile boolean myDisposed;

  HostProject(@Nullable File dir, @NotNull HostApplication application) {
    myDir = dir == null ? null : dir.getAbsoluteFile();
    // The name is always the folder's name here; the platform prefers a name saved in .idea/.name
    // when there is one.
    myName = myDir == null ? "Default" : myDir.getName();
    myBus = new MessageBus(application.getMessageBus());
    myContainer = new Host(application.getContainer(), this, myBus);
    VirtualFile root = getBaseDir();
    myModules = root == null ? new Module[0] : new Module[]{new Module(this, myName, root)};
  }

  @NotNull
  public Host getContainer() {
    return myContainer;
  }

  /** The project folder, null for the default project. */
  @Nullable
  public File getDir() {
    return myDir;
  }

  @NotNull
  public Module[] getModules() {
    return myModules;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public void setProjectName(@NotNull String name) {
    myName = name;
  }

  @Nullable
  public VirtualFile getBaseDir() {
    return myDir == null ? null : LocalFileSystem.getInstance().findFileByPath(myDir.getPath());
  }

  @Nullable
  public String getBasePath() {
    return myDir == null ? null : myDir.getPath();
  }

  public boolean isDefault() {
    return myDir == null;
  }

  public boolean isOpen() {
    return myDir != null && !myDisposed;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @NotNull
  public MessageBus getMessageBus() {
    return myBus;
  }

  public <T> T getComponent(@NotNull Class<T> componentClass) {
    return myContainer.getService(componentClass);
  }

  public void save() {
    myContainer.save();
  }

  public void dispose() {
    myContainer.dispose();
    myBus.dispose();
    myDisposed = true;
  }

  @Override
  public String toString() {
    return "Project " + myName + (myDir != null ? " (" + myDir + ")" : "");
  }
}
