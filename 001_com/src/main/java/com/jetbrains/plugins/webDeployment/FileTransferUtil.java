/*
 * Streams the content of commons-vfs file objects or byte arrays into output streams in 1024-byte
 * chunks, reporting progress to the ExecutionContext as a fraction after each chunk. copyContent
 * opens the destination's output stream, hands it to the file-based writeContent and closes it
 * afterwards. That writeContent revises its expected size when the source yields more bytes than
 * first reported. getContent reads a whole file into memory and, when given a ProgressIndicator,
 * checks for cancellation between reads. writeContent and getContent assert they are not running
 * on the event dispatch thread unless in unit test mode.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTransferUtil {

  private static final Logger LOG = Logger.getInstance(FileTransferUtil.class.getName());
  private static final int BUFFER_SIZE = 1024;

  private FileTransferUtil() {
  }

  public static void copyContent(FileObject srcFile, FileObject destFile, ExecutionContext context) throws IOException {

    // The destination stream is closed in the finally block, so it is released even when reading
    // or writing throws.
    OutputStream outstr = destFile.getContent().getOutputStream();
    try {
      writeContent(srcFile, outstr, context);
    } finally {
      outstr.close();
    }
  }

  public static void writeContent(FileObject file, OutputStream outstr, ExecutionContext context) throws IOException {
    LOG.assertTrue(!EventQueue.isDispatchThread() || ApplicationManager.getApplication().isUnitTestMode(),
                   "No remote server interactions in dispatch thread!");
    // Progress is reset to zero for this file before any bytes are copied.
    context.setCurrentFileFraction(0);
    InputStream instr = file.getContent().getInputStream();
    try {
      // The size is read once up front and only serves as the progress denominator; it is revised
      // below when the stream outgrows it.
      long size = file.getContent().getSize();
      long read = 0;
      boolean readMoreThanSizeWarning = false;
      boolean sizeChangedWarning = false;
      final byte[] buffer = new byte[BUFFER_SIZE];
      while (true) {
        final int nread = instr.read(buffer);
        if (nread < 0) {
          break;
        }
        outstr.write(buffer, 0, nread);
        read += nread;
        // sometimes file is changing while copying it
        if (read > size) {
          final String fileName = context.isServerSideModification() ? DeploymentPathUtils.getLocalPath(file) : context.getServer().getPresentablePath(file);
          final long newSize = file.getContent().getSize();
          if (newSize > size && newSize > read) {
            if (! sizeChangedWarning) {
              context.console(WDBundle.message("warning.file.0.was.changed.on.server.while.retrying.to.copy.from.it",
                                   fileName), ConsoleViewContentType.SYSTEM_OUTPUT);
              LOG.warn("Changed size: file '" + file.getName().getPath() + "', is read " + read + ", size " +newSize);
              sizeChangedWarning = true;
            }
            size = newSize;
          } else {
            if (! readMoreThanSizeWarning) {
              context.console(WDBundle.message("warning.while.copying.file.0.got.more.content.than.file.size",
                                               fileName), ConsoleViewContentType.SYSTEM_OUTPUT);
              LOG.warn("More content than file size: file '" + file.getName().getPath() + "', is read " + read + ", size " + newSize);
              readMoreThanSizeWarning = true;
            }
            size = read;
          }
        }
        // Either the branch above has just raised size to at least read, or read had not passed
        // size, so the fraction never exceeds 1.
        context.setCurrentFileFraction(read / ((float)size));
      }
    } finally {
      instr.close();
    }
  }

  public static byte[] getContent(FileObject file, @Nullable ProgressIndicator pi) throws IOException {
    LOG.assertTrue(!EventQueue.isDispatchThread() || ApplicationManager.getApplication().isUnitTestMode(),
                   "No remote server interactions in dispatch thread!");

    // Without an indicator the read goes to commons-vfs FileUtil.getContent, with no cancellation
    // checks.
    if (pi == null)
      return FileUtil.getContent(file);

    final FileContent content = file.getContent();
    // The buffer is sized from the reported file size cast to int, and the loop fills it from the
    // start.
    final int size = (int)content.getSize();
    byte[] buf = new byte[size];
    InputStream in = content.getInputStream();
    try {
      int pos = 0;
      int read = 0;
      // A single read may return fewer bytes than requested, so reads repeat until the buffer is
      // full or the stream ends, and cancellation is checked before each one.
      while (pos < size && read >= 0) {
        pi.checkCanceled();
        read = in.read(buf, pos, size - pos);
        pos += read;
      }
    } finally {
      in.close();
    }
    return buf;
  }

  /**
   * Same chunked copy and progress reporting, but for an in-memory array whose length is fixed, so
   * no size re-check is needed.
   */
  public static void writeContent(@NotNull byte[] source, OutputStream outstr, ExecutionContext context) throws IOException {
    LOG.assertTrue(!EventQueue.isDispatchThread() || ApplicationManager.getApplication().isUnitTestMode(),
                   "No remote server interactions in dispatch thread!");
    context.setCurrentFileFraction(0);
    InputStream instr = new ByteArrayInputStream(source);
    try {
      long size = source.length;
      long read = 0;
      final byte[] buffer = new byte[BUFFER_SIZE];
      while (true) {
        final int nread = instr.read(buffer);
        if (nread < 0) {
          break;
        }
        outstr.write(buffer, 0, nread);
        read += nread;
        context.setCurrentFileFraction(read / ((float)size));
      }
    } finally {
      instr.close();
    }
  }
}
