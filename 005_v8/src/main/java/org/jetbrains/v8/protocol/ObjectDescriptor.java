package org.jetbrains.v8.protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * A remote object: its id, class, description, the name of its ValueType constant and, when sent along, its
 * properties. Functions also carry their script id, position (-1 otherwise) and scopes.
 */
public final class ObjectDescriptor {
  /**
   * -1 defaults mark fields the response left out. Only functions fill scriptId, line and column.
   */
  private int id = -1;
  private String className;
  private String description;
  private String type;
  private List<PropertyDescriptor> properties;
  private int scriptId = -1;
  private int line = -1;
  private int column = -1;
  private List<ScopeDescriptor> scopes;

  public int id() {
    return id;
  }

  @Nullable
  public String className() {
    return className;
  }

  @Nullable
  public String description() {
    return description;
  }

  @Nullable
  public String type() {
    return type;
  }

  /**
   * Null when properties were not sent along, unlike scopes, which read as empty.
   */
  @Nullable
  public List<PropertyDescriptor> properties() {
    return properties;
  }

  public int scriptId() {
    return scriptId;
  }

  public int line() {
    return line;
  }

  public int column() {
    return column;
  }

  @NotNull
  public List<ScopeDescriptor> scopes() {
    return scopes == null ? Collections.<ScopeDescriptor>emptyList() : scopes;
  }
}
