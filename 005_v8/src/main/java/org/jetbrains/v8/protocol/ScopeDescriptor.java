package org.jetbrains.v8.protocol;

/**
 * A scope as the VM describes it: {"type","index","objectId"}. The type is V8's scope type (0 global, 1 local, 2 with,
 * 3 closure, 4 catch); objectId is the scope object, -1 when not known.
 */
public final class ScopeDescriptor {
  /**
   * -1 marks a missing field. V8Scope maps any type outside 0..4 to UNKNOWN.
   */
  private int type = -1;
  private int index = -1;
  private int objectId = -1;

  public int type() {
    return type;
  }

  public int index() {
    return index;
  }

  public int objectId() {
    return objectId;
  }
}
