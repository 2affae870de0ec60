/*
 * Defines how deployment code records and looks up the last known base content of a local file for
 * each server. Revision pairs a timestamp with the raw bytes. DEAF is a no-op tracker: it stores
 * nothing and always reports no revision.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.ThrowableComputable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface DeploymentRevisionTracker extends Disposable {

  @Nullable
  Revision getBaseRevision(final String filePath, final WebServerConfig server);

  /**
   * A null revision asks the tracker to drop the stored base for that file and server.
   */
  void putBaseRevision(final String localPath, final WebServerConfig server,
                       @Nullable final ThrowableComputable<Revision, IOException> revision)
    throws IOException;

  class Revision {
    public final long timestamp;
    public final byte[] content;

    public Revision(long timestamp, byte[] content) {
      this.timestamp = timestamp;
      this.content = content;
    }
  }

  DeploymentRevisionTracker DEAF = new DeploymentRevisionTracker() {
    @Nullable
    @Override
    public Revision getBaseRevision(final String filePath, final WebServerConfig server) {
      return null;
    }

    @Override
    public void putBaseRevision(final String localPath, final WebServerConfig server,
                                @Nullable final ThrowableComputable<Revision, IOException> revision) throws IOException {
    }

    @Override
    public void dispose() {
    }
  };

}
