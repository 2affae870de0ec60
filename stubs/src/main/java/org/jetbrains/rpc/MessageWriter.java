// Stand-in for the host debugger's MessageWriter: the outbound transport a VM client writes its messages to.
package org.jetbrains.rpc;

import io.netty.buffer.ByteBuf;
import org.jetbrains.annotations.NotNull;

public abstract class MessageWriter {
  protected abstract boolean write(@NotNull ByteBuf content);

  public final boolean send(@NotNull ByteBuf content) {
    return write(content);
  }
}
