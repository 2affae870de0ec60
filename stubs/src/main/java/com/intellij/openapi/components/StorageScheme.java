// Stand-in for the host IDE's StorageScheme: the host opens projects as folders, so it reads DIRECTORY_BASED storages.
package com.intellij.openapi.components;

public enum StorageScheme {
  DEFAULT, DIRECTORY_BASED
}
