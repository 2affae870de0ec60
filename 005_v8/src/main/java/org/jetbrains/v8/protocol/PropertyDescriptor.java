package org.jetbrains.v8.protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of a remote object. A primitive carries its text in value and objectId -1; an object carries its id. An
 * accessor property carries the ids of its getter and setter functions (-1 = none).
 */
public final class PropertyDescriptor {
  private String name;
  private String value;
  /**
   * -1 marks a primitive. V8ValueManager.createValue branches on it.
   */
  private int objectId = -1;
  private String valueType;
  /**
   * getter and setter are function object ids, with -1 meaning there is none.
   */
  private int getter = -1;
  private int setter = -1;

  @NotNull
  public String name() {
    return name;
  }

  @Nullable
  public String value() {
    return value;
  }

  public int objectId() {
    return objectId;
  }

  /**
   * The name of the ValueType constant.
   */
  @Nullable
  public String valueType() {
    return valueType;
  }

  public int getter() {
    return getter;
  }

  public int setter() {
    return setter;
  }
}
