/*
 * Response of getObjects: the object descriptors that arrived, with a missing list read as empty.
 */
package org.jetbrains.v8.protocol;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

public final class GetObjectsResult {
  private List<ObjectDescriptor> objects;

  @NotNull
  public List<ObjectDescriptor> objects() {
    return objects == null ? Collections.<ObjectDescriptor>emptyList() : objects;
  }
}
