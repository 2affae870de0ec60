// Stand-in for the host IDE's PersistentHashMap: an on-disk map kept as an append-only log of puts and removes, compacted on close.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PersistentHashMap<Key, Value> {
  private static final byte PUT = 1;
  private static final byte REMOVE = 2;

  private final File myFile;
  private final KeyDescriptor<Key> myKeyDescriptor;
  private final DataExternalizer<Value> myValueExternalizer;
  /**
   * This stub holds every entry in memory, so get never reads the file. Its data lives in one log
   * file, plus a ".tmp" file during close. IntelliJ's PersistentHashMap reads values from its
   * files on disk, which are several and kept in another format.
   */
  private final Map<Key, Value> myMap = new LinkedHashMap<>();
  private DataOutputStream myLog;

  /** Opens (or creates) the map stored in {@code file}; throws if the file cannot be read back. */
  public PersistentHashMap(@NotNull File file, @NotNull KeyDescriptor<Key> keyDescriptor, @NotNull DataExternalizer<Value> valueExternalizer)
    throws IOException {
    myFile = file;
    myKeyDescriptor = keyDescriptor;
    myValueExternalizer = valueExternalizer;
    if (file.exists()) {
      try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
        while (true) {
          int op = in.read();
          if (op == -1) break;
          Key key = keyDescriptor.read(in);
          if (op == PUT) myMap.put(key, valueExternalizer.read(in));
          else if (op == REMOVE) myMap.remove(key);
          else throw new IOException("Corrupted map file " + file);
        }
      }
      catch (EOFException e) {
        throw new IOException("Truncated map file " + file, e);
      }
    }
    myLog = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
  }

  /** Deletes the files of the map stored in {@code file}. */
  public static void deleteFilesStartingWith(@NotNull File file) {
    File dir = file.getParentFile();
    File[] files = dir == null ? null : dir.listFiles((d, name) -> name.startsWith(file.getName()));
    if (files == null) return;
    for (File f : files) f.delete();
  }

  @Nullable
  public synchronized Value get(Key key) throws IOException {
    return myMap.get(key);
  }

  public synchronized void put(Key key, Value value) throws IOException {
    myLog.writeByte(PUT);
    myKeyDescriptor.save(myLog, key);
    myValueExternalizer.save(myLog, value);
    myLog.flush();
    myMap.put(key, value);
  }

  public synchronized void remove(Key key) throws IOException {
    myLog.writeByte(REMOVE);
    myKeyDescriptor.save(myLog, key);
    myLog.flush();
    myMap.remove(key);
  }

  @NotNull
  public synchronized Collection<Key> getAllKeysWithExistingMapping() throws IOException {
    return new ArrayList<>(myMap.keySet());
  }

  /** Rewrites the file with the current entries only, then closes it. */
  public synchronized void close() throws IOException {
    if (myLog == null) return;
    myLog.close();
    myLog = null;
    File tmp = new File(myFile.getPath() + ".tmp");
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
      for (Map.Entry<Key, Value> entry : myMap.entrySet()) {
        out.writeByte(PUT);
        myKeyDescriptor.save(out, entry.getKey());
        myValueExternalizer.save(out, entry.getValue());
      }
    }
    Files.move(tmp.toPath(), myFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
