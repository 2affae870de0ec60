/*
 * A persistent component that loads the older PublishConfig state from the project file or
 * publishConfig.xml and offers it through read-only getters for migration. The platform calls
 * loadState only when stored data exists, which sets myLoaded. Until then getState returns null,
 * so projects that never had old data get nothing written. eraseData swaps in an empty State;
 * myLoaded stays true, so that empty state is what gets saved over the old one. The two map
 * getters build new maps keyed by server id from the stored per-server data.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's deployment options in their older storage, where server data is keyed by server
 * id. PublishConfig reads them once and then erases them here.
 */
@com.intellij.openapi.components.State(
  name = "PublishConfig",
  storages = {
    @Storage(file = "$PROJECT_FILE$"),
    @Storage(file = "$PROJECT_CONFIG_DIR$/publishConfig.xml", scheme = StorageScheme.DIRECTORY_BASED)
  }
)
public class OldPublishConfigStateHolder implements PersistentStateComponent<PublishConfig.State> {
  // Starts with a default State, so the getters return default values instead of failing before
  // loadState runs.
  private PublishConfig.State myState = new PublishConfig.State();
  // Only storage that held old data is written back, so that erased data is overwritten there.
  private boolean myLoaded;

  public static OldPublishConfigStateHolder getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, OldPublishConfigStateHolder.class);
  }

  @Nullable
  @Override
  public PublishConfig.State getState() {
    // A null state tells the platform there is nothing to save for this component.
    return myLoaded ? myState : null;
  }

  @Override
  public void loadState(PublishConfig.State state) {
    // The loaded state replaces the current one as a whole; nothing is merged with defaults.
    myState = state;
    myLoaded = true;
  }

  /**
   * Forgets the old data, so it is migrated only once.
   */
  public void eraseData() {
    // myLoaded is left true, so the next save writes this empty state.
    myState = new PublishConfig.State();
  }

  @Nullable
  public WebServerConfig findDefaultServer() {
    // A null or empty id gives null without a lookup; otherwise the result of the application-wide
    // server lookup is returned.
    return StringUtil.isEmpty(myState.myDefaultServerId) ? null : WebServersConfigManager.getInstance().findServer(myState.myDefaultServerId);
  }

  public Map<String, List<DeploymentPathMapping>> getAllPathMappings() {
    final Map<String, List<DeploymentPathMapping>> result = new HashMap<String, List<DeploymentPathMapping>>();
    // Each server id in the old data gets one entry in the result, whether or not it has any
    // mappings.
    for (Map.Entry<String, PublishConfig.ServerData> entry : myState.myIdServerData.entrySet()) {
      result.put(entry.getKey(), PublishConfig.cloneMappings(entry.getValue().myPathMappings, false));
    }
    return result;
  }

  public Map<String, List<ExcludedPath>> getAllExcludedPaths() {
    final Map<String, List<ExcludedPath>> result = new HashMap<String, List<ExcludedPath>>();
    for (Map.Entry<String, PublishConfig.ServerData> entry : myState.myIdServerData.entrySet()) {
      result.put(entry.getKey(), PublishConfig.cloneExcludedPaths(entry.getValue().myExcludedPaths));
    }
    return result;
  }

  public boolean isStopOnFirstError() {
    return myState.myStopOnFirstError;
  }

  public boolean isOverwriteAll() {
    return myState.myOverwriteAll;
  }

  public boolean isPreserveTimestamps() {
    return myState.myPreserveTimestamps;
  }

  public boolean isDeleteMissingItems() {
    return myState.myDeleteMissingItems;
  }

  public boolean isCreateEmptyDirectories() {
    return myState.myCreateEmptyDirectories;
  }

  public PublishConfig.TraceLevel getTraceLevel() {
    return myState.myTraceLevel;
  }

  public boolean isPromptOnLocalOverwrite() {
    return myState.myPromptOnLocalOverwrite;
  }

  @Nullable
  public Pair<String, String> getUploadOnCheckin() {
    // A pair only when an id was stored; the name in the pair may still be null.
    return myState.myUploadOnCheckinId != null ? Pair.create(myState.myUploadOnCheckinId, myState.myUploadOnCheckinName) : null;
  }

  public boolean isPersistUploadOnCheckin() {
    return myState.myPersistUploadOnCheckin;
  }

  public String getExcludeMask() {
    return myState.myExcludeMask;
  }

  public int getFilePermissions() {
    return myState.myFilePermissions;
  }

  public int getFolderPermissions() {
    return myState.myFolderPermissions;
  }

  public PublishConfig.AutoUploadState getAutoUploadState() {
    return myState.myAutoUpload;
  }

  public boolean isAutoUploadExternalChanges() {
    return myState.myAutoUploadExternalChanges;
  }

  public PublishConfig.PromptOnRemoteOverwrite getPromptOnRemoteOverwrite() {
    // Enum.valueOf needs the stored text to match a constant name exactly, or it throws.
    return PublishConfig.PromptOnRemoteOverwrite.valueOf(myState.getPromptOnRemoteOverwrite());
  }

  public boolean isNotifyRemoteChanges() {
    return myState.myNotifyRemoteChanges;
  }

  public DirDiffSettings.CompareMode getCompareModeInSync() {
    return myState.myCompareModeInSync;
  }

  public boolean isShowEqualInSync() {
    return myState.myShowEqualInSync;
  }

  public boolean isShowDifferentInSync() {
    return myState.myShowDifferentInSync;
  }

  public boolean isShowNewOnSourceInSync() {
    return myState.myShowNewOnSourceInSync;
  }

  public boolean isShowNewOnTargetInSync() {
    return myState.myShowNewOnTargetInSync;
  }

  public boolean isShowExcludedInSync() {
    return myState.myShowExcludedInSync;
  }
}
