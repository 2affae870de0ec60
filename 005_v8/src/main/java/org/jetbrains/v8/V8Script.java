package org.jetbrains.v8;

import com.intellij.util.Url;
import com.intellij.util.Urls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Script;

/**
 * A script the VM reported. Its name is the file path, read as a local file URL; the position offsets are not used.
 */
public class V8Script implements Script {
  /**
   * The VM's script id.
   */
  final int id;
  private final Type type;
  private final Url url;

  /**
   * Offsets and line count are accepted but not stored.
   */
  public V8Script(int id, @NotNull Type type, @Nullable String name, int lineOffset, int columnOffset, int lineCount) {
    this.id = id;
    this.type = type;
    // A null name gives a local file URL of an empty path instead of a null URL.
    url = Urls.newLocalFileUrl(name == null ? "" : name);
  }

  @NotNull
  @Override
  public Type getType() {
    return type;
  }

  @NotNull
  @Override
  public Url getUrl() {
    return url;
  }
}
