/*
 * Keeps base revisions on disk, one entry per local file path that maps each server's key to the
 * Revision last stored for it. The storage file lives under the IDE system directory and is opened
 * lazily: reads never create it, but writes do. On open, revisions of servers that no longer exist
 * are pruned. Any IOException from the storage deletes and reopens it, then shows a warning
 * balloon on the UI thread. The get, put and close methods are synchronized and share the single
 * myMap, and closeMap resets it so the next access reopens the file.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.application.options.ReplacePathToMacroMap;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.ex.WindowManagerEx;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.PopupFactoryImpl;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.PersistentHashMap;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentRevisionTrackerBase implements DeploymentRevisionTracker {

  /**
   * Largest revision content in bytes that may be stored, read from a system property with a
   * default of 1048576; putBaseRevision asserts against it.
   */
  public static final long MAX_FILE_SIZE = Long.getLong("com.jetbrains.plugins.webDeployment.base_revision_max_size", 1048576);

  private static final Logger LOG = Logger.getInstance(com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker.class.getName());

  @Nullable
  private final Project myProject;
  private final File myMapFile;
  private final ReplacePathToMacroMap myMacros = new ReplacePathToMacroMap();

  /**
   * Null until first opened and again after closeMap.
   */
  private PersistentHashMap<String, Map<String, Revision>> myMap;

  public DeploymentRevisionTrackerBase(@Nullable final Project project, final String projectName, final String projectPath) {
    myProject = project;

    myMacros.addMacroReplacement(projectPath, "PROJECT_DIR");
    myMapFile = getMapFile(projectName, projectPath);
  }

  private static File getMapFile(String projectName, final String projectRoot) {
    File dir = new File(PathManager.getSystemPath(), "deployment");
    // The name joins the project name and the hex hash of the project root, so projects that share
    // a name but sit in different folders get separate files, for example "site.1a2b3c".
    return new File(dir, projectName + "." + Integer.toHexString(FileUtil.toSystemDependentName(projectRoot).hashCode()));
  }

  @Nullable
  private PersistentHashMap<String, Map<String, Revision>> getMap(boolean createIfMissing) {
    if (myMap == null) {
      if (!myMapFile.exists()) {
        // Reads pass false, so looking up a revision never creates an empty storage file.
        if (!createIfMissing) {
          return null;
        }
        myMapFile.getParentFile().mkdirs();
      }
      try {
        openMapFromFile();
      }
      catch (IOException e) {
        return recreateMap(e);
      }
    }
    return myMap;
  }

  /**
   * Closes whatever was open, deletes the storage files and reopens empty storage. The result is
   * whatever myMap holds afterwards, which callers check for null.
   */
  private PersistentHashMap<String, Map<String, Revision>> recreateMap(IOException e) {
    LOG.warn("Storage corrupted, recreating", e);
    if (myMap != null) {
      try {
        myMap.close();
      }
      catch (IOException ignored) {
      }
    }

    clearFiles();
    try {
      openMapFromFile();
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          Balloon balloon =
            PopupFactoryImpl.getInstance().createHtmlTextBalloonBuilder(WDBundle.message("revisions.cache.corrupted.balloon.message"),
                                                                        MessageType.WARNING, null).setShowCallout(false).createBalloon();
          // The balloon is placed near the top right corner of the project frame, 50 pixels in
          // from the right and 30 down from the top.
          final IdeFrame frame = WindowManagerEx.getInstanceEx().findFrameFor(myProject);
          final Rectangle rect = frame.getComponent().getBounds();
          final Point p = new Point(rect.x + rect.width - 50, rect.y + 30);
          final RelativePoint point = new RelativePoint(frame.getComponent(), p);

          balloon.show(point, Balloon.Position.below);
          // Tied to the project, or to the application when there is none, so the balloon is
          // disposed along with it.
          Disposer.register(myProject != null ? myProject : ApplicationManager.getApplication(), balloon);
        }
      }, new Condition() {
        // the notification expires once the project is closed
        @Override
        public boolean value(Object o) {
          if (myProject != null && !myProject.isDefault()) {
            return !myProject.isOpen() || myProject.isDisposed();
          }
          return false;
        }
      });
    }
    catch (IOException ex) {
      LOG.error("Failed to recreate storage", e);
    }
    return myMap;
  }

  protected void clearFiles() {
    PersistentHashMap.deleteFilesStartingWith(myMapFile);
  }

  private void openMapFromFile() throws IOException {
    // Assigned before pruning, so myMap is already set even if the pruning below fails.
    myMap = new PersistentHashMap<>(myMapFile, new EnumeratorStringDescriptor(), new MyValueExternaliser());

    // Server ids are hashed the same way as the per-server keys inside entries, so retainAll can
    // match them directly.
    final Set<String> existingIds = ContainerUtil.map2Set(WebServersConfigManager.getInstance().getServers(true),
                                                          new Function<WebServerConfig, String>() {
                                                            @Override
                                                            public String fun(WebServerConfig server) {
                                                              return getEntryKey(server);
                                                            }
                                                          });

    final Collection<String> keys = myMap.getAllKeysWithExistingMapping();
    for (String key : keys) {
      final Map<String, Revision> entry = myMap.get(key);
      // An entry is written back only if pruning changed it, and it is removed once no server
      // remains.
      boolean changed = entry.keySet().retainAll(existingIds);
      if (changed) {
        if (entry.isEmpty()) {
          myMap.remove(key);
        } else {
          myMap.put(key, entry);
        }
      }
    }
  }

  @Override
  @Nullable
  public synchronized Revision getBaseRevision(final String filePath, final WebServerConfig server) {
    PersistentHashMap<String, Map<String, Revision>> map = getMap(false);
    if (map == null) return null;
    try {
      Map<String, Revision> entry = map.get(getKey(filePath));
      return entry != null ? entry.get(getEntryKey(server)) : null;
    }
    catch (IOException e) {
      recreateMap(e);
      return null;
    }
  }

  private static String getEntryKey(final WebServerConfig server) {
    // Short hex key from the hash of the server id; the same form is used when pruning in
    // openMapFromFile.
    return Integer.toHexString(server.getId().hashCode());
  }

  @Override
  public synchronized void putBaseRevision(final String localPath, final WebServerConfig server,
                                           @Nullable final ThrowableComputable<Revision, IOException> revision)
    throws IOException {
    // Writes may create the storage file, unlike reads.
    PersistentHashMap<String, Map<String, Revision>> map = getMap(true);
    if (map == null) return;

    Map<String, Revision> entry;
    String key = getKey(localPath);
    try {
      entry = map.get(key);
      if (entry == null) {
        // Nothing to remove when there is no entry, so return before touching storage.
        if (revision == null) return;
        entry = new HashMap<>();
      }
    }
    catch (IOException e) {
      // After a failed read the old entry is lost, so a store starts from an empty entry and a
      // removal just stops.
      map = recreateMap(e);
      if (map == null) return;
      if (revision == null) return;
      entry = new HashMap<>();
    }

    if (revision != null) {
      // The revision is computed only after the lookup, and an IOException from it goes to the
      // caller.
      Revision r = revision.compute();
      LOG.assertTrue(r.content.length <= MAX_FILE_SIZE);

      entry.put(getEntryKey(server), r);
    }
    else {
      entry.remove(getEntryKey(server));
    }

    try {
      // Empty entries are removed rather than stored, matching the pruning on open.
      if (entry.isEmpty()) {
        map.remove(key);
      }
      else {
        map.put(key, entry);
      }
    }
    catch (IOException e) {
      // After a failed write the storage is rebuilt and the put is tried once more; an IOException
      // from that retry goes to the caller.
      map = recreateMap(e);
      if (map == null) return;
      if (entry.isEmpty()) return;
      map.put(key, entry);
    }
  }

  /**
   * Keys use system independent separators, with the project path replaced by the PROJECT_DIR
   * macro, and are matched with the local file system's case sensitivity.
   */
  private String getKey(String localPath) {
    return myMacros.substitute(FileUtil.toSystemIndependentName(localPath),
                               LocalFileSystem.getInstance().isCaseSensitive());
  }

  @Override
  public void dispose() {
    closeMap();
  }

  protected synchronized void closeMap() {
    if (myMap == null) return;

    try {
      myMap.close();
    }
    catch (IOException e) {
      LOG.error(e);
    }
    // Cleared even if close failed, so the next getMap reopens the file.
    myMap = null;
  }

  /**
   * Record layout: version byte, entry count, then for each entry the UTF key, timestamp, zipped
   * flag, content length and content bytes.
   */
  private static class MyValueExternaliser implements DataExternalizer<Map<String, Revision>> {
    private static final int VERSION = 1;
    /**
     * Content over 5120 bytes is gzipped; a 6000 byte file is stored with the flag set and the
     * length of the compressed bytes.
     */
    private static final int MINIMAL_SIZE_TO_ZIP = 5 * 1024;

    @Override
    public void save(@NotNull DataOutput out, Map<String, Revision> value) throws IOException {
      out.writeByte(VERSION);
      out.writeInt(value.size());

      for (Map.Entry<String, Revision> e : value.entrySet()) {
        out.writeUTF(e.getKey());
        out.writeLong(e.getValue().timestamp);
        byte[] content = e.getValue().content;
        if (content.length > MINIMAL_SIZE_TO_ZIP) {
          content = zip(content);
          out.writeBoolean(true);
        }
        else {
          out.writeBoolean(false);
        }
        out.writeInt(content.length);
        out.write(content);
      }
    }

    @Override
    public Map<String, Revision> read(@NotNull DataInput in) throws IOException {
      byte version = in.readByte();
      // A version mismatch surfaces as an IOException, which the tracker treats as corruption and
      // recreates the storage.
      if (version != VERSION) {
        throw new IOException("Storage version is " + version + " while expected " + VERSION);
      }

      Map<String, Revision> result = new HashMap<>();
      int size = in.readInt();

      for (int i = 0; i < size; ++i) {
        String key = in.readUTF();
        long timestamp = in.readLong();
        boolean zipped = in.readBoolean();
        int contentLength = in.readInt();
        byte[] content = new byte[contentLength];
        in.readFully(content);
        if (zipped) {
          content = unzip(content);
        }
        result.put(key, new Revision(timestamp, content));
      }

      return result;
    }

    private static byte[] zip(byte[] bytes) {
      final ByteArrayOutputStream os = new ByteArrayOutputStream();
      DeflaterOutputStream dos = null;
      try {
        dos = new GZIPOutputStream(os);
        dos.write(bytes);
        // Closed before toByteArray so the gzip trailer is written; the second close in finally
        // then has nothing left to do.
        dos.close();
      }
      catch (IOException e) {
        LOG.error(e);
        // On failure the stored content becomes an empty array rather than failing the save.
        return new byte[0];
      }
      finally {
        if (dos != null) {
          try {
            dos.close();
          }
          catch (IOException ignored) {
          }
        }
      }
      return os.toByteArray();
    }

    private static byte[] unzip(byte[] bytes) {
      try {
        return StreamUtil.loadFromStream(new GZIPInputStream(new ByteArrayInputStream(bytes)));
      }
      catch (IOException e) {
        LOG.error(e);
        // Unreadable compressed data reads back as empty content.
        return new byte[0];
      }
    }
  }
}
