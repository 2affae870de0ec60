// Stand-in for the host IDE's FileDocumentManager: one Document per text file, read from the file and written back on save.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.SavingRequestor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.WeakHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();
  private static final Key<String> LINE_SEPARATOR = Key.create("FileDocumentManager.lineSeparator");
  private static final Key<Long> SAVED_STAMP = Key.create("FileDocumentManager.savedStamp");
  private final Map<VirtualFile, Document> myDocuments = new WeakHashMap<>();
  private final Map<Document, VirtualFile> myFiles = new WeakHashMap<>();

  @NotNull
  public static FileDocumentManager getInstance() {
    return ourInstance;
  }

  /** The document of a text file, read on first request with its line separators turned into "\n"; null for folders and binary files. */
  @Nullable
  public synchronized Document getDocument(@NotNull VirtualFile file) {
    Document document = myDocuments.get(file);
    if (document != null) return document;
    if (file.isDirectory() || file.getFileType().isBinary()) return null;
    String text;
    try {
      text = new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    document = new Document(text.replace("\r\n", "\n").replace('\r', '\n'));
    document.putUserData(LINE_SEPARATOR, text.contains("\r\n") ? "\r\n" : text.contains("\r") ? "\r" : "\n");
    document.putUserData(SAVED_STAMP, document.getModificationStamp());
    myDocuments.put(file, document);
    myFiles.put(document, file);
    return document;
  }

  @Nullable
  public synchronized VirtualFile getFile(@NotNull Document document) {
    return myFiles.get(document);
  }

  @NotNull
  public synchronized Document[] getUnsavedDocuments() {
    return myFiles.keySet().stream().filter(d -> d.getModificationStamp() != d.getUserData(SAVED_STAMP)).toArray(Document[]::new);
  }

  /** Writes the text of {@code document} to its file, with the file's own line separators. */
  public void saveDocument(@NotNull Document document) {
    VirtualFile file = getFile(document);
    if (file == null || document.getModificationStamp() == document.getUserData(SAVED_STAMP)) return;
    long stamp = document.getModificationStamp();
    // No listeners hear of this save, unlike the IDE, which publishes before-saving events.
    try (OutputStream stream = file.getOutputStream(new SavingRequestor() {
    }, -1, -1)) {
      stream.write(document.getText().replace("\n", document.getUserData(LINE_SEPARATOR)).getBytes(file.getCharset()));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    document.putUserData(SAVED_STAMP, stamp);
  }

  public void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) {
      saveDocument(document);
    }
  }
}
