// Stand-in for the modified ChromeDevTools protocol's BacktraceCommandBody: the body of a backtrace response.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class BacktraceCommandBody extends ProtocolObject {
  public BacktraceCommandBody(@NotNull JsonObject object) {
    super(object);
  }

  /** The frames in the order sent; empty when there are none. */
  @NotNull
  public List<FrameInfo> frames() {
    List<FrameInfo> result = new ArrayList<FrameInfo>();
    for (JsonObject frame : getObjects("frames")) {
      result.add(new FrameInfo(frame));
    }
    return result;
  }
}
