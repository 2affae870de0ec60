// Stand-in for the host IDE's @Storage annotation: the file of a @State component ($APP_CONFIG$, $PROJECT_CONFIG_DIR$, $PROJECT_FILE$).
package com.intellij.openapi.components;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
  String file();
  StorageScheme scheme() default StorageScheme.DEFAULT;
}
