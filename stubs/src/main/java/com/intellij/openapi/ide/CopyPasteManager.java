// Stand-in for the host IDE's CopyPasteManager: the IDE clipboard; listeners hear when its content changes.
package com.intellij.openapi.ide;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CopyPasteManager {
  public static final Color CUT_COLOR = new Color(160, 160, 160);
  private static final CopyPasteManager ourInstance = new CopyPasteManager();
  private final List<ContentChangedListener> myListeners = new CopyOnWriteArrayList<>();
  /**
   * Contents stay in this field and never reach the system clipboard, which the IDE's
   * CopyPasteManager reads and writes.
   */
  private Transferable myContents;
  private List<Object> myCutElements = List.of();

  @NotNull
  public static CopyPasteManager getInstance() {
    return ourInstance;
  }

  public void addContentChangedListener(@NotNull ContentChangedListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Nullable
  public Transferable getContents() {
    return myContents;
  }

  /** Puts {@code contents} on the clipboard; {@code cutElements} are the elements it moves (empty for a copy). */
  public void setContents(@Nullable Transferable contents, @NotNull Object... cutElements) {
    Transferable old = myContents;
    myContents = contents;
    myCutElements = Arrays.asList(cutElements);
    for (ContentChangedListener listener : myListeners) listener.contentChanged(old, contents);
  }

  public boolean isCutElement(@Nullable Object element) {
    return element != null && myCutElements.contains(element);
  }

  public interface ContentChangedListener {
    void contentChanged(@Nullable Transferable oldTransferable, @Nullable Transferable newTransferable);
  }
}
