/*
 * Holds a project's web deployment settings and persists them through the IDE's state mechanism,
 * with a nested State object carrying the flags, the exclude mask and each server's path mappings
 * and excluded paths. At run time server data lives in a transient map keyed by server id.
 * getState turns a copy of it into a map keyed by server name, drops entries that carry nothing
 * and stores the default server by name only; loadState reverses this, folding in legacy id-keyed
 * entries and any data the constructor migrated from OldPublishConfigStateHolder. Path queries
 * first test the name-based exclude patterns and the server's excluded paths, then pick the
 * nearest parent mapping, or all child mappings, of a server for a local, remote or web path. The
 * compiled exclude patterns are rebuilt from the mask in the constructor, in loadState and in
 * setExcludeMask.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.actions.SaveAllAction;
import com.intellij.ide.actions.SaveDocumentAction;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.HashSet;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persisted under the component name PublishConfigData, either in the project file or, for
 * directory-based projects, in deployment.xml inside the project config directory.
 */
@com.intellij.openapi.components.State(
        name = "PublishConfigData",
        storages = {
                @Storage(file = "$PROJECT_FILE$"),
                @Storage(file = "$PROJECT_CONFIG_DIR$/deployment.xml", scheme = StorageScheme.DIRECTORY_BASED)
        }
)
public class PublishConfig implements PersistentStateComponent<PublishConfig.State>, Cloneable {

  public static final int DEFAULT_FILE_PERMISSIONS = 420;
  public static final int DEFAULT_FOLDER_PERMISSIONS = 493;

  // Each level owns the set of console content types it lets through: ERRORS passes only error
  // output, BRIEF adds system output, and DETAILS adds normal output as well.
  public enum TraceLevel {
    ERRORS(ConsoleViewContentType.ERROR_OUTPUT),
    BRIEF(ConsoleViewContentType.ERROR_OUTPUT, ConsoleViewContentType.SYSTEM_OUTPUT),
    DETAILS(ConsoleViewContentType.ERROR_OUTPUT, ConsoleViewContentType.SYSTEM_OUTPUT, ConsoleViewContentType.NORMAL_OUTPUT);
    private final ConsoleViewContentType[] myEnabledTypes;

    TraceLevel(ConsoleViewContentType... enabledTypes) {
      myEnabledTypes = enabledTypes;
    }

    /**
     * Plain membership test on the level's types; for example BRIEF.enabled(NORMAL_OUTPUT) is
     * false while DETAILS.enabled(NORMAL_OUTPUT) is true.
     */
    public boolean enabled(ConsoleViewContentType type) {
      return ArrayUtil.contains(type, myEnabledTypes);
    }
  }

  public static final TraceLevel DEFAULT_TRACE_LEVEL = TraceLevel.BRIEF;

  // Persisted through its constant name by State.getPromptOnRemoteOverwrite, and an unknown stored
  // name reads back as NONE.
  public enum PromptOnRemoteOverwrite {
    NONE, CHECK_TIMESTAMP, CHECK_CONTENT
  }

  private static final Logger LOG = Logger.getInstance(PublishConfig.class.getName());

  // Separator between the individual patterns of the exclude mask; updatePatterns tokenizes the
  // mask on it.
  public static final String EXCLUDE_DELIM = ";";
  // Joined with EXCLUDE_DELIM into the initial mask of every new State, giving
  // ".svn;.cvs;.idea;.DS_Store;.git;.hg".
  @NonNls public static final String[] DEFAULT_EXCLUDES = {".svn", ".cvs", ".idea", ".DS_Store", ".git", ".hg"};
  // Initial value of both State permission fields.
  public static final int PRESERVE_PERMISSIONS = -1;

  // May be null; with a null or default project, addDefaultMappings adds nothing and getState
  // writes no server data.
  @Nullable
  private final Project myProject;

  // Replaced wholesale by loadState, while every accessor reads or writes fields of whichever
  // State object is current.
  private volatile State myState;
  // Data migrated from the old storage by the constructor and kept until the next loadState merges
  // it in; that merge sets the field back to null.
  private volatile State myOldFashionedState;
  // Compiled from the current exclude mask by updatePatterns and consulted by isExcludedByName; it
  // is not part of State, so each config keeps its own list.
  private final Collection<Pattern> myExcludePatterns = new ArrayList<Pattern>();

  // Per-server settings: the local/deploy/web path mappings and the excluded paths. Both lists are
  // written as bare repeated elements, without a wrapping tag.
  @Tag("serverdata")
  public static class ServerData implements Cloneable {
    @Tag("mappings")
    @AbstractCollection(surroundWithTag = false)
    public List<DeploymentPathMapping> myPathMappings = new ArrayList<DeploymentPathMapping>();

    @Tag("excludedPaths")
    @AbstractCollection(surroundWithTag = false)
    public List<ExcludedPath> myExcludedPaths = new ArrayList<ExcludedPath>();

    /**
     * Deep copy: both lists are rebuilt with cloned elements, so editing the copy never touches
     * this instance. cloneExcludedPaths also drops entries with an empty path. The class
     * implements Cloneable, so the catch branch only satisfies the checked exception.
     */
    @Override
    protected ServerData clone() {
      try {
        final ServerData clone = (ServerData)super.clone();

        clone.myPathMappings = cloneMappings(myPathMappings, false);
        clone.myExcludedPaths = cloneExcludedPaths(myExcludedPaths);

        return clone;
      }
      catch (CloneNotSupportedException e) {
        return null;
      }
    }
  }

  // Serialized form of the settings. Most fields map directly to XML attributes, and the three
  // server-data maps hold the same kind of data in different keyings depending on the load/save
  // phase.
  public static class State implements Cloneable {
    @Attribute("serverName")
    public String myDefaultServerName;

    @Attribute("serverId")
    public String myDefaultServerId;

    /**
     * Legacy id-keyed form. loadState folds it into the name-keyed map and clears it, and getState
     * leaves it empty, so it is only read, never written with data.
     */
    @Tag("servers")
    @MapAnnotation(surroundWithTag = false, surroundKeyWithTag = false, keyAttributeName = "id", surroundValueWithTag = false,
                   entryTagName = "server")
    public Map<String, ServerData> myIdServerData = new HashMap<String, ServerData>();

    /**
     * Name-keyed form that is actually persisted. It is filled by getState from myServerData and
     * emptied again by loadState after conversion.
     */
    @Tag("serverData")
    @MapAnnotation(surroundWithTag = false, surroundKeyWithTag = false, keyAttributeName = "name", surroundValueWithTag = false,
                   entryTagName = "paths")
    public Map<String, ServerData> myNameServerData = new HashMap<String, ServerData>();

    /**
     * Working map keyed by server id, used by all queries at run time. It is never persisted
     * directly; getState converts it to names first.
     */
    @Transient
    public Map<String, ServerData> myServerData = new HashMap<String, ServerData>();

    @Attribute("stopOnFirstError")
    public boolean myStopOnFirstError = false;

    @Attribute("overwriteAll")
    public boolean myOverwriteAll = true;

    @Attribute("preserveTimestamps")
    public boolean myPreserveTimestamps = true;

    @Attribute("deleteMissingItems")
    public boolean myDeleteMissingItems = false;

    @Attribute("createEmptyFolders")
    public boolean myCreateEmptyDirectories = false;

    @Attribute("traceLevel")
    public TraceLevel myTraceLevel = PublishConfig.DEFAULT_TRACE_LEVEL;

    @Attribute("promptOnLocalOverwrite")
    public boolean myPromptOnLocalOverwrite = true;

    /**
     * Only the id is written as an attribute. getUploadOnCheckin treats a null id as "not set",
     * regardless of the name.
     */
    @Attribute("uploadOnCheckin")
    public String myUploadOnCheckinId = null;
    public String myUploadOnCheckinName = null;

    @Attribute("persistUploadOnCheckin")
    public boolean myPersistUploadOnCheckin = true;

    /**
     * Semicolon-separated list of wildcard name patterns; updatePatterns must run after it changes
     * for isExcludedByName to see it.
     */
    @Attribute("exclude")
    public String myExcludeMask = StringUtil.join(DEFAULT_EXCLUDES, EXCLUDE_DELIM);

    @Attribute("filePermissions")
    public int myFilePermissions = PRESERVE_PERMISSIONS;

    @Attribute("folderPermissions")
    public int myFolderPermissions = PRESERVE_PERMISSIONS;

    /**
     * Not persisted through the field itself but through the autoUpload string property below,
     * which uses each constant's serializable name.
     */
    public AutoUploadState myAutoUpload = AutoUploadState.NEVER;

    /**
     * Writes the stable serializable name, such as "Never", instead of the enum constant name.
     */
    @Attribute("autoUpload")
    public String getAutoUpload() {
      return myAutoUpload.getSerializableName();
    }

    /**
     * Delegates to AutoUploadState.fromName, which throws IllegalStateException for a name it does
     * not recognise.
     */
    public void setAutoUpload(String value) {
      myAutoUpload = AutoUploadState.fromName(value);
    }

    @Attribute("autoUploadExternalChanges")
    public boolean myAutoUploadExternalChanges = false;

    /**
     * Private and persisted only through the string property below, which gives a fallback for
     * unknown values.
     */
    private PromptOnRemoteOverwrite myPromptOnRemoteOverwrite = PromptOnRemoteOverwrite.NONE;

    @Attribute("promptOnRemoteOverwrite")
    public String getPromptOnRemoteOverwrite() {
      return myPromptOnRemoteOverwrite.name();
    }

    /**
     * Any stored name that is not a constant of PromptOnRemoteOverwrite falls back to NONE instead
     * of failing the load.
     */
    public void setPromptOnRemoteOverwrite(String name) {
      try {
        myPromptOnRemoteOverwrite = PromptOnRemoteOverwrite.valueOf(name);
      }
      catch (IllegalArgumentException e) {
        myPromptOnRemoteOverwrite = PromptOnRemoteOverwrite.NONE;
      }
    }

    @Attribute("notifyRemoteChanges")
    public boolean myNotifyRemoteChanges = false;

    @Attribute("compareModeInSync")
    public DirDiffSettings.CompareMode myCompareModeInSync = DirDiffSettings.CompareMode.CONTENT;

    @Attribute("showEqualInSync")
    public boolean myShowEqualInSync = false;

    @Attribute("showDifferentInSync")
    public boolean myShowDifferentInSync = true;

    @Attribute("showNewOnSourceInSync")
    public boolean myShowNewOnSourceInSync = true;

    @Attribute("showNewOnTargetInSync")
    public boolean myShowNewOnTargetInSync = true;

    @Attribute("showExcludedInSync")
    public boolean myShowExcludedInSync = false;

    /**
     * Copies each of the three server-data maps into a new HashMap with cloned ServerData values;
     * the remaining fields are primitives, strings or enums and are shared by the field-by-field
     * super.clone copy.
     */
    @Override
    protected State clone() {
      try {
        final State clone = (State)super.clone();

        clone.myIdServerData = new HashMap<String, ServerData>(myIdServerData.size());
        for (Map.Entry<String, ServerData> entry : myIdServerData.entrySet()) {
          clone.myIdServerData.put(entry.getKey(), entry.getValue().clone());
        }

        clone.myNameServerData = new HashMap<String, ServerData>(myNameServerData.size());
        for (Map.Entry<String, ServerData> entry : myNameServerData.entrySet()) {
          clone.myNameServerData.put(entry.getKey(), entry.getValue().clone());
        }

        clone.myServerData = new HashMap<String, ServerData>(myServerData.size());
        for (Map.Entry<String, ServerData> entry : myServerData.entrySet()) {
          clone.myServerData.put(entry.getKey(), entry.getValue().clone());
        }

        return clone;
      }
      catch (CloneNotSupportedException e) {
        return null;
      }
    }

    /**
     * Keeps all flags and the mask but gives the copy fresh empty server maps and no default
     * server, so the default project's saved state carries no server-specific data.
     */
    private State copyForDefaultProject() {
      try {
        final State clone = (State)super.clone();

        // don't clone this since default project should remain empty
        clone.myIdServerData = new HashMap<String, ServerData>();
        clone.myNameServerData = new HashMap<String, ServerData>();
        clone.myServerData = new HashMap<String, ServerData>();

        clone.myDefaultServerId = null;
        clone.myDefaultServerName = null;

        return clone;
      }
      catch (CloneNotSupportedException e) {
        return null;
      }
    }

    /**
     * Rebuilds this State from the legacy holder. Ids from both the mapping and the exclusion
     * tables are merged, and each id is resolved through the server manager and stored under the
     * server's name. Ids whose server no longer exists are skipped, and all three maps are cleared
     * first so nothing stale survives.
     */
    private void loadOldData(OldPublishConfigStateHolder data,
                             WebServersConfigManager serverManager) {
      final WebServerConfig ds = data.findDefaultServer();
      myDefaultServerId = ds != null ? ds.getId() : null;
      myDefaultServerName = ds != null ? ds.getName() : null;

      final Map<String, List<DeploymentPathMapping>> pathMappings = data.getAllPathMappings();
      final Map<String, List<ExcludedPath>> excludedPaths = data.getAllExcludedPaths();
      final Set<String> ids = new HashSet<String>();
      ids.addAll(pathMappings.keySet());
      ids.addAll(excludedPaths.keySet());

      myIdServerData.clear();
      myNameServerData.clear();
      myServerData.clear();

      // Only servers that exist get an entry, and an id present in just one of the two tables
      // still gets an entry with the other list left empty.
      for (String id : ids) {
        final WebServerConfig serverConfig = serverManager.findServer(id);
        if (serverConfig != null) {
          final ServerData serverData = new ServerData();
          final List<DeploymentPathMapping> dataPathMappings = pathMappings.get(id);
          if (dataPathMappings != null) {
            serverData.myPathMappings.addAll(dataPathMappings);
          }

          final List<ExcludedPath> dataExcludedPaths = excludedPaths.get(id);
          if (dataExcludedPaths != null) {
            serverData.myExcludedPaths.addAll(dataExcludedPaths);
          }

          myNameServerData.put(serverConfig.getName(), serverData);
        }
      }

      myStopOnFirstError = data.isStopOnFirstError();
      myOverwriteAll = data.isOverwriteAll();
      myPreserveTimestamps = data.isPreserveTimestamps();
      myDeleteMissingItems = data.isDeleteMissingItems();
      myCreateEmptyDirectories = data.isCreateEmptyDirectories();
      myTraceLevel = data.getTraceLevel();
      myPromptOnLocalOverwrite = data.isPromptOnLocalOverwrite();

      final Pair<String, String> pair = data.getUploadOnCheckin();
      myUploadOnCheckinId = pair != null ? pair.first : null;
      myUploadOnCheckinName = pair != null ? pair.second : null;

      myPersistUploadOnCheckin = data.isPersistUploadOnCheckin();

      myExcludeMask = data.getExcludeMask();

      myFilePermissions = data.getFilePermissions();
      myFolderPermissions = data.getFolderPermissions();
      myAutoUpload = data.getAutoUploadState();
      myAutoUploadExternalChanges = data.isAutoUploadExternalChanges();

      myPromptOnRemoteOverwrite = data.getPromptOnRemoteOverwrite();
      myNotifyRemoteChanges = data.isNotifyRemoteChanges();

      myCompareModeInSync = data.getCompareModeInSync();
      myShowEqualInSync = data.isShowEqualInSync();
      myShowDifferentInSync = data.isShowDifferentInSync();
      myShowNewOnSourceInSync = data.isShowNewOnSourceInSync();
      myShowNewOnTargetInSync = data.isShowNewOnTargetInSync();
      myShowExcludedInSync = data.isShowExcludedInSync();
    }


    /**
     * Converts the persisted name-keyed map into the run-time id-keyed map. For each server the
     * manager knows, its entry is looked up by name; for example data saved under "staging" ends
     * up under that server's current id. Names matching no server are dropped when the name map is
     * cleared.
     */
    private void loadEffectiveServerData(WebServersConfigManager manager) {
      myServerData.clear();
      final List<WebServerConfig> configList = manager.getServers(false);
      for (WebServerConfig config : configList) {
        final ServerData persistentServerData = myNameServerData.get(config.getName());
        if (persistentServerData != null) {
          myServerData.put(config.getId(), persistentServerData);
        }
      }
      myNameServerData.clear();
    }

    /**
     * Inverse of loadEffectiveServerData: each id in the working map is resolved to its server's
     * name and re-keyed. Ids that resolve to no server are logged and lost. The working map is
     * emptied so it is not written out.
     */
    private void serializeEffectiveServerData(WebServersConfigManager manager) {
      myNameServerData.clear();
      for (Map.Entry<String, ServerData> pathDataEntry : myServerData.entrySet()) {
        final String serverId = pathDataEntry.getKey();
        final WebServerConfig cfg = manager.findServer(serverId);
        if (cfg != null) {
          myNameServerData.put(cfg.getName(), pathDataEntry.getValue());
        }
        else {
          LOG.warn("Failed to find server with id " + serverId);
        }
      }
      myServerData.clear();
    }

    /**
     * Applies the emptiness filter to all three maps so that entries holding nothing worth saving
     * are not persisted.
     */
    private void removeEffectivelyEmptyServerData(@Nullable Project project) {
      removeEffectivelyEmptyServerData(myIdServerData, project);
      removeEffectivelyEmptyServerData(myNameServerData, project);
      removeEffectivelyEmptyServerData(myServerData, project);
    }

    /**
     * Removes through the iterator, which is required to delete entries while walking the map.
     */
    private static void removeEffectivelyEmptyServerData(Map<String, ServerData> serverDataMap, @Nullable Project project) {
      final Iterator<Map.Entry<String, ServerData>> iterator = serverDataMap.entrySet().iterator();
      while (iterator.hasNext()) {
        final Map.Entry<String, ServerData> next = iterator.next();
        if (isEffectivelyEmpty(next.getValue(), project)) {
          iterator.remove();
        }
      }
    }

    /**
     * An entry counts as empty only if it has no excluded paths and every mapping reports itself
     * effectively empty. A ServerData with no mappings and no exclusions is therefore empty.
     */
    private static boolean isEffectivelyEmpty(ServerData data, Project project) {
      if (!data.myExcludedPaths.isEmpty()) {
        return false;
      }
      for (DeploymentPathMapping mapping : data.myPathMappings) {
        if (!mapping.isEffectivelyEmpty(project)) {
          return false;
        }
      }
      return true;
    }

    /**
     * Fills in the default server's name from its id when only the id is known, then discards the
     * id whenever one was set, so the persisted default is name-only. If the id resolves to no
     * server, the name stays empty.
     */
    private void improveDefaultServerData(WebServersConfigManager manager) {
      if (!StringUtil.isEmptyOrSpaces(myDefaultServerId)) {
        if (StringUtil.isEmptyOrSpaces(myDefaultServerName)) {
          final WebServerConfig config = manager.findServer(myDefaultServerId);
          if (config != null) {
            myDefaultServerName = config.getName();
          }
        }
        myDefaultServerId = null;
      }
    }
  }

  // Per-project service lookup; the platform creates the instance through the constructor below.
  public static PublishConfig getInstance(Project project) {
    return ServiceManager.getService(project, PublishConfig.class);
  }

  // Besides initialising an empty state, a real project gets a one-time migration: the old
  // holder's data is loaded into a State, applied, and then erased from the old storage.
  public PublishConfig(@Nullable final Project project, @NotNull UltimateVerifier verifier) {
    PluginVerifier.verifyUltimatePlugin(verifier);
    myProject = project;
    myState = new State();
    if (project != null) {
      final OldPublishConfigStateHolder old = OldPublishConfigStateHolder.getInstance(project);
      myOldFashionedState = new State();

      final WebServersConfigManager serverManager = WebServersConfigManager.getInstance();
      myOldFashionedState.loadOldData(old, serverManager);
      // The field is cleared while loadState runs on a clone so the old state is not merged into
      // itself. It is restored afterwards so the next loadState, with the persisted state, merges
      // the migrated data into entries and default server settings that are missing.
      final State oldState = myOldFashionedState;
      myOldFashionedState = null;
      loadState(oldState.clone());
      myOldFashionedState = oldState;
      // After this the old holder's data is gone, so the migrated values survive only through
      // myOldFashionedState and later saves.
      old.eraseData();
    }
    updatePatterns(); // update exclude patterns from the newly loaded state
  }

  // Builds the persisted form from a copy, leaving the live state untouched. Empty entries are
  // dropped, id keys become server names, the default server is reduced to its name, and the
  // run-time id map is emptied.
  @NotNull
  public State getState() {
    // A default project keeps its flags but loses server data and the default server, so templates
    // for new projects start without server bindings.
    final State baseState = (myProject != null && myProject.isDefault()) ? myState.copyForDefaultProject() : myState.clone();
    baseState.removeEffectivelyEmptyServerData(myProject);
    final WebServersConfigManager serversConfigManager = WebServersConfigManager.getInstance();
    baseState.serializeEffectiveServerData(serversConfigManager);
    baseState.improveDefaultServerData(serversConfigManager);
    baseState.myDefaultServerId = null; // default server is persisted by name only
    return baseState;
  }

  // Adopts the given object itself as the live state, so the caller should not keep modifying it.
  // It then normalises the object in place into the run-time form: every server-data source is
  // merged by name, converted to the id-keyed working map, and completed with an entry for every
  // known server.
  public void loadState(State state) {
    myState = state;
    final WebServersConfigManager serverManager = WebServersConfigManager.getInstance();
    // Legacy id-keyed entries are moved to the name map only when no entry with that server's name
    // exists yet, so name-keyed data always wins over id-keyed data.
    for (Map.Entry<String, ServerData> entry : myState.myIdServerData.entrySet()) {
      final String id = entry.getKey();
      final WebServerConfig server = serverManager.findServer(id);
      if (server == null) {
        continue;
      }
      if (!myState.myNameServerData.containsKey(server.getName())) {
        myState.myNameServerData.put(server.getName(), entry.getValue());
      }
    }
    myState.myIdServerData.clear();

    // Pending migrated data only fills gaps. Names and ids already present in the loaded state
    // keep their entries, and the migrated ServerData is cloned so the two states share no lists.
    if (myOldFashionedState != null) {
      for (Map.Entry<String, ServerData> entry : myOldFashionedState.myNameServerData.entrySet()) {
        if (!myState.myNameServerData.containsKey(entry.getKey())) {
          myState.myNameServerData.put(entry.getKey(), entry.getValue().clone());
        }
      }
      for (Map.Entry<String, ServerData> entry : myOldFashionedState.myIdServerData.entrySet()) {
        final String id = entry.getKey();
        final WebServerConfig server = serverManager.findServer(id);
        if (server == null) {
          continue;
        }
        if (!myState.myNameServerData.containsKey(server.getName())) {
          myState.myNameServerData.put(server.getName(), entry.getValue().clone());
        }
      }

      // The migrated default server is taken only when the loaded state names none at all, whether
      // by name or by id.
      if (StringUtil.isEmptyOrSpaces(myState.myDefaultServerName) && StringUtil.isEmptyOrSpaces(myState.myDefaultServerId)) {
        myState.myDefaultServerName = myOldFashionedState.myDefaultServerName;
        myState.myDefaultServerId = myOldFashionedState.myDefaultServerId;
      }

      myOldFashionedState = null;
    }

    final List<WebServerConfig> serverConfigs = serverManager.getServers(false);
    // Resolves the persisted default name back to an id by scanning servers in the manager's
    // order. The first server with that exact name wins; with no match the id stays empty and
    // findDefaultServer returns null.
    if (!StringUtil.isEmptyOrSpaces(myState.myDefaultServerName) && StringUtil.isEmptyOrSpaces(myState.myDefaultServerId)) {
      for (WebServerConfig config : serverConfigs) {
        if (myState.myDefaultServerName.equals(config.getName())) {
          myState.myDefaultServerId = config.getId();
          break;
        }
      }
    }

    // After this call only myServerData holds data. The two clears that follow drop the legacy id
    // entries and any name entries left over.
    myState.loadEffectiveServerData(serverManager);
    myState.myIdServerData.clear();
    myState.myNameServerData.clear();

    updatePatterns(); // update exclude patterns from the newly loaded state

    // normalize name/id ServerData maps - put all entries to the Maps for all known servers, also resolve local dir mappings
    for (WebServerConfig serverConfig : serverConfigs) {
      getServerData(serverConfig.getId());
    }

    // Rewrites every local path in its presentable form so later path comparisons use one
    // consistent spelling of the stored paths.
    for (ServerData data : myState.myServerData.values()) {
      for (DeploymentPathMapping mapping : data.myPathMappings) {
        mapping.setLocalPath(mapping.getPresentableLocalPath());
      }
    }
  }

  // Lazily creates the entry for an id and seeds it with default mappings. Every query, including
  // the read-only getters and the static exclusion checks, may therefore add an entry for a server
  // id it has never seen.
  private ServerData getServerData(String id) {
    ServerData data = getAllServerData().get(id);
    if (data == null) {
      data = new ServerData();
      getAllServerData().put(id, data);
      addDefaultMappings(myProject, data.myPathMappings);
    }
    return data;
  }

  private Map<String, ServerData> getAllServerData() {
    return myState.myServerData;
  }

  // For a real, non-default project each content root becomes one mapping to web path "/". A
  // project with modules and a base directory outside their roots gets one extra mapping for that
  // base directory.
  public static void addDefaultMappings(@Nullable Project project,
                                        List<DeploymentPathMapping> pathMappings) {
    if (project != null && !project.isDefault()) {
      for (VirtualFile root : collectContentRoots(project)) {
        final DeploymentPathMapping mapping = new DeploymentPathMapping();
        mapping.setSerializedLocalPath(root.getPresentableUrl());
        mapping.setWebPath("/");
        pathMappings.add(mapping);
      }
    }
  }

  // Uses only the first module's content roots. With no base directory the result is empty; with
  // no modules or no roots it is just the base directory; otherwise it is the roots plus the base
  // directory if it is not among them.
  @NotNull
  private static Collection<VirtualFile> collectContentRoots(Project project) {
    final VirtualFile baseDir = project.getBaseDir();
    if (baseDir == null) {
      return Collections.emptyList();
    }

    final ModuleManager moduleManager = ModuleManager.getInstance(project);
    final Module[] modules = moduleManager.getModules();

    if (modules.length == 0) {
      return Collections.singleton(baseDir);
    }

    final Module module = modules[0];
    final ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
    final VirtualFile[] roots = rootManager.getContentRoots();

    if (roots.length == 0) {
      return Collections.singleton(baseDir);
    }

    final Collection<VirtualFile> result = new ArrayList<VirtualFile>();
    Collections.addAll(result, roots);
    if (!result.contains(baseDir)) {
      result.add(baseDir);
    }
    return result;
  }

  // Returns deep copies keyed by server id so callers can edit the result freely; degenerate
  // mappings are kept because excludeNulls is false.
  public Map<String, List<DeploymentPathMapping>> getAllPathMappings() {
    final Map<String, List<DeploymentPathMapping>> result = new HashMap<String, List<DeploymentPathMapping>>();
    for (Map.Entry<String, ServerData> entry : getAllServerData().entrySet()) {
      result.put(entry.getKey(), cloneMappings(entry.getValue().myPathMappings, false));
    }
    return result;
  }

  // Deep copies keyed by server id; excluded paths with an empty path are left out by
  // cloneExcludedPaths.
  public Map<String, List<ExcludedPath>> getAllExcludedPaths() {
    final Map<String, List<ExcludedPath>> result = new HashMap<String, List<ExcludedPath>>();
    for (Map.Entry<String, ServerData> entry : getAllServerData().entrySet()) {
      result.put(entry.getKey(), cloneExcludedPaths(entry.getValue().myExcludedPaths));
    }
    return result;
  }

  // Creates the server's entry with default mappings first if it has none, then returns a copy.
  public List<DeploymentPathMapping> getPathMappings(String serverId) {
    return cloneMappings(getServerData(serverId).myPathMappings, false);
  }

  public List<ExcludedPath> getExcludedPaths(String serverId) {
    return cloneExcludedPaths(getServerData(serverId).myExcludedPaths);
  }

  // Clears the mappings of every existing server before applying the map, so a server absent from
  // the argument ends up with an empty list rather than keeping its old mappings.
  public void setPathMappings(Map<String, List<DeploymentPathMapping>> mappings) {
    for (ServerData data : getAllServerData().values()) {
      data.myPathMappings.clear();
    }
    for (Map.Entry<String, List<DeploymentPathMapping>> mappingEntry : mappings.entrySet()) {
      setPathMappings(mappingEntry.getKey(), mappingEntry.getValue());
    }
  }

  // Stores a copy, so later changes to the caller's list have no effect on the config.
  public void setPathMappings(String serverId, List<DeploymentPathMapping> mappings) {
    getServerData(serverId).myPathMappings = cloneMappings(mappings, false);
  }

  // Same replace-all rule as setPathMappings: servers missing from the map lose all their excluded
  // paths.
  public void setExcludedPaths(Map<String, List<ExcludedPath>> mappings) {
    for (ServerData data : getAllServerData().values()) {
      data.myExcludedPaths.clear();
    }
    for (Map.Entry<String, List<ExcludedPath>> mappingEntry : mappings.entrySet()) {
      setExcludedPaths(mappingEntry.getKey(), mappingEntry.getValue());
    }
  }

  public void setExcludedPaths(String serverId, List<ExcludedPath> excludedPaths) {
    getServerData(serverId).myExcludedPaths = cloneExcludedPaths(excludedPaths);
  }

  // Builds a list of clones. With excludeNulls set, mappings that report isDegenerate are dropped;
  // an empty input yields an empty list.
  public static List<DeploymentPathMapping> cloneMappings(List<DeploymentPathMapping> mappings, boolean excludeNulls) {
    final List<DeploymentPathMapping> r = new ArrayList<DeploymentPathMapping>(mappings.size());
    for (DeploymentPathMapping mapping : mappings) {
      if (excludeNulls && mapping.isDegenerate()) {
        continue;
      }
      r.add(mapping.clone());
    }
    return r;
  }

  // Always filters out entries whose path is null or empty, so copying an excluded-path list can
  // shrink it.
  public static List<ExcludedPath> cloneExcludedPaths(@NotNull List<ExcludedPath> excludedPaths) {
    final List<ExcludedPath> r = new ArrayList<ExcludedPath>(excludedPaths.size());
    for (ExcludedPath path : excludedPaths) {
      if (!StringUtil.isEmpty(path.getPath())) {
        r.add(path.clone());
      }
    }
    return r;
  }

  // Converts the file object to a local path string and delegates with excluded paths honoured.
  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingForLocal(final FileObject file,
                                                                        boolean isFile,
                                                                        boolean checkPathValid,
                                                                        boolean checkUserPathValid,
                                                                        WebServerConfig server) {
    return getNearestMappingForLocal(DeploymentPathUtils.getLocalPath(file),
                                     isFile,
                                     checkPathValid,
                                     checkUserPathValid, server, false);
  }

  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingForLocal(String localPath,
                                                                        boolean isFile,
                                                                        boolean checkPathValid,
                                                                        boolean checkUserPathValid,
                                                                        WebServerConfig server) {

    return getNearestMappingForLocal(localPath, isFile, checkPathValid, checkUserPathValid,
                                     server, false);
  }

  // The Boolean in the result is true only when the path is rejected because one of the server's
  // excluded local paths covers it; a name-pattern match or no matching mapping both give false
  // with a null mapping.
  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingForLocal(String localPath,
                                                                        boolean isFile,
                                                                        boolean checkDeployPathValid,
                                                                        boolean checkUserPathValid,
                                                                        WebServerConfig server,
                                                                        boolean ignoreExcludedPaths) {
    // A null path, or one containing any path component that matches an exclude pattern, yields no
    // mapping without consulting the server's exclusions.
    if (localPath == null || isExcludedByName(localPath)) {
      return Pair.create(null, false);
    }

    // ignoreExcludedPaths lets callers find the mapping even for paths the server excludes
    // explicitly.
    if (!ignoreExcludedPaths && isLocalPathExcluded(localPath, server, this)) {
      return Pair.create(null, true);
    }

    DeploymentPathMapping r = null;
    for (final DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (mapping.isParentForLocalPath(localPath, isFile)
          && ((!checkDeployPathValid) ||
              mapping
                .isDeployPathValid(server.getFileTransferConfig().getAccessType().isProtocolBased())) &&
          ((!checkUserPathValid) || (mapping.isWebPathValid()))) {
        // Keeps the deepest candidate: the current best is replaced when it is a parent of the
        // candidate's local path. With mappings for /p and /p/web, a file /p/web/a.js resolves to
        // /p/web whichever order they are stored in.
        if (r == null || r.isParentForLocalPath(mapping.getLocalPath(), true)) {
          // nearest parent is that with deepest local path => with less distance from the intended local path
          r = mapping;
        }
      }
    }
    return Pair.create(r, false);
  }

  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingDeploy2Local(final FileObject deploy,
                                                                            boolean isFile,
                                                                            WebServerConfig server) {

    return getNearestMappingDeploy2Local(deploy.getName(), isFile, server,
                                         false);
  }

  // Uses the file object's name and delegates, honouring or ignoring the server's excluded paths
  // as requested.
  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingDeploy2Local(final FileObject deploy,
                                                                            boolean isFile,
                                                                            WebServerConfig server,
                                                                            boolean ignoreExcludedPaths) {
    return getNearestMappingDeploy2Local(deploy.getName(), isFile, server,
                                         ignoreExcludedPaths);
  }

  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingDeploy2Local(final FileName deploy,
                                                                            boolean isFile,
                                                                            WebServerConfig server) {
    return getNearestMappingDeploy2Local(deploy, isFile, server, false);
  }

  // Remote counterpart of the local lookup. The name patterns are applied to the server's
  // presentable form of the path, only mappings with a valid local path qualify, and the Boolean
  // again marks rejection by a remote excluded path.
  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingDeploy2Local(final FileName deploy,
                                                                            boolean isFile,
                                                                            WebServerConfig server,
                                                                            boolean ignoreExcludedPaths) {

    if (isExcludedByName(server.getPresentablePath(deploy))) {
      return Pair.create(null, false);
    }

    if (!ignoreExcludedPaths && isRemotePathExcluded(deploy, server, this)) {
      return Pair.create(null, true);
    }

    DeploymentPathMapping r = null;
    for (final DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (mapping.isLocalPathValid() &&
          mapping.isParentForDeployPath(deploy, isFile, server)) {
        // Keeps the mapping with the deepest deploy path, compared with the server's case
        // sensitivity, so that the nearest remote ancestor wins.
        if (r == null || r.isParentByDeployPath(mapping, server.isCaseSensitive())) {
          // nearest parent is that with deepest deploy path => with less distance from the intended deploy path
          r = mapping;
        }
      }
    }
    return Pair.create(r, false);
  }

  // Same search for a RemotePath, but the server's excluded remote paths are always applied since
  // this overload has no flag to skip them.
  @NotNull
  public Pair<DeploymentPathMapping, Boolean> getNearestMappingDeploy2Local(final WebServerConfig.RemotePath remotePath,
                                                                            boolean isFile,
                                                                            WebServerConfig server) {

    if (isExcludedByName(server.getPresentablePath(remotePath))) {
      return Pair.create(null, false);
    }

    if (isRemotePathExcluded(remotePath, server, this)) {
      return Pair.create(null, true);
    }

    DeploymentPathMapping r = null;
    for (final DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (mapping.isLocalPathValid() &&
          mapping.isParentForDeployPath(remotePath, isFile, server)) {
        if (r == null || r.isParentByDeployPath(mapping, server.isCaseSensitive())) {
          // nearest parent is that with deepest deploy path => with less distance from the intended deploy path
          r = mapping;
        }
      }
    }
    return Pair.create(r, false);
  }

  // Uses the file object's name and delegates to the FileName version.
  @NotNull
  public Pair<List<DeploymentPathMapping>, Boolean> getChildMappingsDeploy2Local(final FileObject deployPath,
                                                                                 WebServerConfig server) {
    return getChildMappingsDeploy2Local(deployPath.getName(), server);
  }

  // Collects every mapping with a valid local path whose deploy path lies under the given remote
  // path, in stored order. Exclusions give an empty list, with the flag true only for a
  // server-level remote exclusion.
  @NotNull
  public Pair<List<DeploymentPathMapping>, Boolean> getChildMappingsDeploy2Local(final FileName deployPath,
                                                                                 WebServerConfig server) {
    if (isExcludedByName(server.getPresentablePath(deployPath))) {
      return Pair.create(Collections.<DeploymentPathMapping>emptyList(), false);
    }

    if (isRemotePathExcluded(deployPath, server, this)) {
      return Pair.create(Collections.<DeploymentPathMapping>emptyList(), true);
    }

    final List<DeploymentPathMapping> r = new ArrayList<DeploymentPathMapping>();
    for (final DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (mapping.isLocalPathValid() &&
          mapping.isChildForDeployPath(deployPath, true, server)) {
        r.add(mapping);
      }
    }
    return Pair.create(r, false);
  }

  @NotNull
  public Pair<List<DeploymentPathMapping>, Boolean> getChildMappingsForLocal(final FileObject localPath,
                                                                             boolean checkDeployPath,
                                                                             boolean checkWebPath,
                                                                             WebServerConfig server) {
    return getChildMappingsForLocal(DeploymentPathUtils.getLocalPath(localPath), checkDeployPath,
                                    checkWebPath, server);
  }

  // Collects every mapping whose local path lies under the given path, optionally requiring a
  // valid deploy path for the server's access type and a valid web path. Results are not copies,
  // so they share state with the config.
  @NotNull
  public Pair<List<DeploymentPathMapping>, Boolean> getChildMappingsForLocal(final String localPath,
                                                                             boolean checkDeployPath,
                                                                             boolean checkWebPath,
                                                                             WebServerConfig server) {
    if (isExcludedByName(localPath)) {
      return Pair.create(Collections.<DeploymentPathMapping>emptyList(), false);
    }

    if (isLocalPathExcluded(localPath, server, this)) {
      return Pair.create(Collections.<DeploymentPathMapping>emptyList(), true);
    }

    final List<DeploymentPathMapping> r = new ArrayList<DeploymentPathMapping>();
    for (final DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (mapping.isChildForLocalPath(localPath, true) &&
          ((!checkDeployPath
            || mapping
              .isDeployPathValid(server.getFileTransferConfig().getAccessType().isProtocolBased())) &&
          (!checkWebPath || mapping.isWebPathValid()))) {
        r.add(mapping);
      }
    }
    return Pair.create(r, false);
  }

  // Checks only local-kind excluded paths of the server, and the first one that is a parent of the
  // path decides. Looking up the server data may create its entry as a side effect.
  public static boolean isLocalPathExcluded(final String localPath, WebServerConfig server, PublishConfig data) {
    for (final ExcludedPath excludedPath : data.getServerData(server.getId()).myExcludedPaths) {
      if (excludedPath.isLocal() && excludedPath.isParentForLocalPath(localPath)) {
        LOG.debug("Local path is really excluded: " + localPath);
        return true;
      }
    }
    return false;
  }

  // Checks only remote-kind excluded paths of the server; the first whose path is a parent of the
  // remote path decides.
  public static boolean isRemotePathExcluded(final FileName remotePath, WebServerConfig server, PublishConfig data) {
    for (final ExcludedPath excludedPath : data.getServerData(server.getId()).myExcludedPaths) {
      if (!excludedPath.isLocal() && excludedPath.isParentForRemotePath(remotePath, false, server)) {
        LOG.debug("Remote path is really excluded: " + remotePath.getPath());
        return true;
      }
    }
    return false;
  }

  // RemotePath variant of the remote exclusion check, with the same first-match rule.
  public static boolean isRemotePathExcluded(final WebServerConfig.RemotePath remotePath, WebServerConfig server, PublishConfig data) {
    for (final ExcludedPath excludedPath : data.getServerData(server.getId()).myExcludedPaths) {
      if (!excludedPath.isLocal() && excludedPath.isParentForRemotePath(remotePath, server)) {
        LOG.debug("Remote path is really excluded: " + remotePath.path);
        return true;
      }
    }
    return false;
  }

  // Either part may be null; after loadState the id is filled only if the stored name matched a
  // known server.
  @NotNull
  public Pair<String, String> getDefaultServerIdAndName() {
    return Pair.create(myState.myDefaultServerId, myState.myDefaultServerName);
  }

  // The name is stored as given, even when the server is null or has another name; only the id is
  // derived from the server.
  public void setDefaultServer(@Nullable WebServerConfig server, @Nullable String serverName) {
    myState.myDefaultServerName = serverName;
    myState.myDefaultServerId = server != null ? server.getId() : null;
  }

  public void setDefaultServerIdAndName(@Nullable String serverId, @Nullable String serverName) {
    myState.myDefaultServerName = serverName;
    myState.myDefaultServerId = serverId;
  }

  // Resolves the default only through its id. A state holding just a name with no matching server
  // therefore has no default server.
  @Nullable
  public WebServerConfig findDefaultServer() {
    return StringUtil.isEmpty(myState.myDefaultServerId) ? null :
           WebServersConfigManager.getInstance().findServer(myState.myDefaultServerId);
  }

  // Returns null when there is no server, the server's URL fails validation, no mapping with a
  // valid web path covers the file, or the mapping yields no web path. Otherwise the mapped web
  // path is appended to the server URL.
  @Nullable
  public String mapToWebPath(String filePath, @Nullable final WebServerConfig server) {
    if (server == null || server.validateUrl() != null) {
      return null;
    }
    final Pair<DeploymentPathMapping, Boolean> data = getNearestMappingForLocal(filePath, false, false, true, server);
    if (data.getFirst() == null) {
      return null;
    }

    String webPath = data.getFirst().mapToWebPath(filePath);
    if (webPath == null) {
      return null;
    }
    return DeploymentPathUtils.joinWebPath(server.getUrl(), webPath);
  }

  // Splits the path into its components after converting separators to "/", and excludes the path
  // if any component fully matches any exclude pattern. For example "/home/p/.idea/workspace.xml"
  // is excluded by the default ".idea" pattern through its ".idea" component.
  public boolean isExcludedByName(String path) {
    final String[] names = FileUtil.toSystemIndependentName(path).split("/");

    // Components are checked from the last one backwards, so the file name itself is tried before
    // its parent folders.
    for (int i = names.length - 1; i >= 0; i--) {
      String name = names[i];
      for (Pattern pattern : myExcludePatterns) {
        try {
          // Perl5Matcher.matches requires the whole component to match, so "*.tmp" excludes
          // "a.tmp" but not "a.tmp.bak". A matcher is created per test, and a failure is logged
          // while the remaining patterns are still tried.
          if (new Perl5Matcher().matches(name, pattern)) {
            return true;
          }
        }
        catch (Throwable e) {
          LOG.error("Failed to check name \"" + name + "\" against pattern \"" + pattern.getPattern() + "\"", e);
        }
      }
    }
    return false;
  }

  public boolean isStopOnFirstError() {
    return myState.myStopOnFirstError;
  }

  public void setStopOnFirstError(boolean value) {
    myState.myStopOnFirstError = value;
  }

  public boolean isOverwriteAll() {
    return myState.myOverwriteAll;
  }

  public void setOverwriteAll(boolean value) {
    myState.myOverwriteAll = value;
  }

  public boolean isPreserveTimestamps() {
    return myState.myPreserveTimestamps;
  }

  public void setPreserveTimestamps(boolean value) {
    myState.myPreserveTimestamps = value;
  }

  // Builds a fresh instance through the constructor and loads a copy of this config's persisted
  // form, so the clone shares no mutable state with this instance.
  public PublishConfig clone() {
    final PublishConfig result = new PublishConfig(myProject, UltimateVerifier.getInstance());
    result.loadState(getState().clone());
    return result;
  }

  public boolean isDeleteMissingItems() {
    return myState.myDeleteMissingItems;
  }

  public void setDeleteMissingItems(boolean value) {
    myState.myDeleteMissingItems = value;
  }

  public boolean isCreateEmptyDirectories() {
    return myState.myCreateEmptyDirectories;
  }

  public void setCreateEmptyDirectories(boolean value) {
    myState.myCreateEmptyDirectories = value;
  }

  public boolean isPromptOnLocalOverwrite() {
    return myState.myPromptOnLocalOverwrite;
  }

  public void setPromptOnLocalOverwrite(boolean value) {
    myState.myPromptOnLocalOverwrite = value;
  }

  // Returns null when no check-in target id is set; the name part may still be null for a set id.
  @Nullable
  public Pair<String, String> getUploadOnCheckin() {
    return myState.myUploadOnCheckinId != null ? Pair.create(myState.myUploadOnCheckinId, myState.myUploadOnCheckinName) : null;
  }

  public void setUploadOnCheckin(@Nullable WebServerConfig value) {
    myState.myUploadOnCheckinId = value != null ? value.getId() : null;
    myState.myUploadOnCheckinName = value != null ? value.getName() : null;
  }

  public String getExcludeMask() {
    return myState.myExcludeMask;
  }

  // Recompiles the exclude patterns immediately, so isExcludedByName reflects the new mask on its
  // next call.
  public void setExcludeMask(String value) {
    myState.myExcludeMask = value;
    updatePatterns();
  }

  public int getFilePermissions() {
    return myState.myFilePermissions;
  }

  public void setFilePermissions(int value) {
    myState.myFilePermissions = value;
  }

  public int getFolderPermissions() {
    return myState.myFolderPermissions;
  }

  public void setFolderPermissions(int value) {
    myState.myFolderPermissions = value;
  }

  public AutoUploadState getAutoUploadState() {
    return myState.myAutoUpload;
  }

  public void setAutoUploadState(AutoUploadState auto) {
    myState.myAutoUpload = auto;
  }

  public boolean isAutoUploadExternalChanges() {
    return myState.myAutoUploadExternalChanges;
  }

  public void setAutoUploadExternalChanges(boolean value) {
    myState.myAutoUploadExternalChanges = value;
  }

  public TraceLevel getTraceLevel() {
    return myState.myTraceLevel;
  }

  public void setTraceLevel(TraceLevel level) {
    myState.myTraceLevel = level;
  }

  // Clears the patterns first, so an empty or null mask leaves nothing excluded by name. Each
  // semicolon-separated token is trimmed, turned from wildcards into a regular expression,
  // simplified and compiled.
  private void updatePatterns() {
    myExcludePatterns.clear();
    if (StringUtil.isEmpty(getExcludeMask())) {
      return;
    }
    // StringTokenizer skips empty tokens, so a mask like ".git;;.hg" yields just two patterns.
    final StringTokenizer tokenizer = new StringTokenizer(myState.myExcludeMask.trim(), EXCLUDE_DELIM);
    while (tokenizer.hasMoreTokens()) {
      String pattern = tokenizer.nextToken().trim();
      pattern = normalizeWildcards(pattern);
      pattern = optimize(pattern);
      // A token that fails to compile is dropped silently, while the other patterns still apply.
      try {
        myExcludePatterns.add(compilePattern(pattern));
      }
      catch (MalformedPatternException ignored) {
      }
    }
  }

  // Turns a wildcard pattern into a Perl5 expression. The order matters: dots are escaped before
  // any wildcard becomes ".", and "*?" and "?*" are handled before the single-character rules. For
  // example "*.tmp" becomes ".*\.tmp", "a?b" becomes "a.b", and "*?x" becomes ".+x", requiring at
  // least one character. The first replacement turns an escaped "\!" into a plain "!".
  private static String normalizeWildcards(String pattern) {
    pattern = StringUtil.replace(pattern, "\\!", "!");
    pattern = StringUtil.replace(pattern, ".", "\\.");
    pattern = StringUtil.replace(pattern, "*?", ".+");
    pattern = StringUtil.replace(pattern, "?*", ".+");
    pattern = StringUtil.replace(pattern, "*", ".*");
    pattern = StringUtil.replace(pattern, "?", ".");
    return pattern;
  }

  // For example "**.log" turns into ".*.*\.log" after wildcard conversion and into ".*\.log" here.
  private static String optimize(String pattern) {
    // collapses consecutive ".*" sequences into a single ".*"
    return pattern.replaceAll("(?:\\.\\*)+", ".*");
  }

  // Matching is case-insensitive on case-insensitive file systems, so ".DS_Store" there also
  // excludes ".ds_store".
  private static Pattern compilePattern(@NonNls String pattern) throws MalformedPatternException {
    final PatternCompiler patterCompiler = new Perl5Compiler();
    return SystemInfo.isFileSystemCaseSensitive ?
           patterCompiler.compile(pattern) :
           patterCompiler.compile(pattern, Perl5Compiler.CASE_INSENSITIVE_MASK);
  }

  // Transfers this config by loading its persisted form into the target, which replaces the
  // target's live state and recompiles its patterns.
  public void copyTo(PublishConfig publishConfig) {
    final State state = getState();
    publishConfig.loadState(state);
  }

  // Finds the mapping whose web path is the nearest parent of the given web path. checkPathsValid
  // requires a valid local path and checkUserPathValid a valid deploy path. Unlike the other
  // lookups, neither name patterns nor excluded paths are consulted, and null means no match.
  @Nullable
  public DeploymentPathMapping getNearestMappingForWeb(String webPath,
                                                       boolean isFile,
                                                       boolean checkPathsValid,
                                                       boolean checkUserPathValid,
                                                       WebServerConfig server) {
    DeploymentPathMapping r = null;
    for (final DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (mapping.isParentForWebPath(webPath, isFile) &&
          ((!checkPathsValid) || (mapping.isLocalPathValid())) &&
          ((!checkUserPathValid) ||
           (mapping
             .isDeployPathValid(server.getFileTransferConfig().getAccessType().isProtocolBased())))) {
        if (r == null || r.isParentByWebPath(mapping)) {
          // nearest parent is that with deepest web path => with less distance from the intended web path
          r = mapping;
        }
      }
    }
    return r;
  }


  // Collects servers whose mappings cover the given local paths, default server first. With
  // returnAll false the search stops at the first server found; with it true every matching server
  // is gathered.
  public Collection<WebServerConfig> findSuitableServers(Collection<String> myFilePaths,
                                                         boolean checkDeployPathValid,
                                                         boolean checkWebPathValid,
                                                         boolean returnAll) {
    final Collection<WebServerConfig> result = new ArrayList<WebServerConfig>();
    final WebServerConfig defaultServer = findDefaultServer();
    // A default server that needs no transfer is accepted for every path without a mapping check.
    if (defaultServer != null) {
      for (String file : myFilePaths) {
        if (defaultServer.needsTransfer() &&
            getNearestMappingForLocal(file, false, checkDeployPathValid, checkWebPathValid,
                                      defaultServer).getFirst() == null) {
          continue;
        }
        result.add(defaultServer);
      }
    }

    // A matching default server ends the search unless all servers are wanted.
    if (!result.isEmpty() && !returnAll) {
      return result;
    }

    // Other servers are tried in the manager's order. For a server that needs no transfer the
    // deploy path is not required to be valid, but a mapping must still exist.
    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) {
      if (server == defaultServer) {
        continue;
      }
      for (String file : myFilePaths) {
        if (getNearestMappingForLocal(file, false, checkDeployPathValid && server.needsTransfer(),
                                      checkWebPathValid, server).getFirst() != null) {
          result.add(server);
          if (!returnAll) {
            return result;
          }
        }
      }
    }

    return result;
  }

  public PromptOnRemoteOverwrite getPromptOnRemoteOverwrite() {
    return myState.myPromptOnRemoteOverwrite;
  }

  public void setPromptOnRemoteOverwrite(PromptOnRemoteOverwrite value) {
    myState.myPromptOnRemoteOverwrite = value;
  }

  public boolean isPersistUploadOnCheckin() {
    return myState.myPersistUploadOnCheckin;
  }

  public void setPersistUploadOnCheckin(boolean value) {
    myState.myPersistUploadOnCheckin = value;
  }

  public boolean isNotifyRemoteChanges() {
    return myState.myNotifyRemoteChanges;
  }

  public void setNotifyRemoteChanges(boolean notify) {
    myState.myNotifyRemoteChanges = notify;
  }

  public DirDiffSettings.CompareMode getCompareModeInSync() {
    return myState.myCompareModeInSync;
  }

  public void setCompareModeInSync(DirDiffSettings.CompareMode mode) {
    myState.myCompareModeInSync = mode;
  }

  // Auto-upload mode. Each constant pairs a localized label with a fixed name used for
  // persistence, so renaming constants does not change stored values.
  public static enum AutoUploadState {
    ALWAYS {
      public String getPresentableName() {
        return WDBundle.message("auto.upload.options.always");
      }

      @NonNls
      public String getSerializableName() {
        return "Always";
      }
    },
    ON_EXPLICIT_SAVE {
      // Builds a label listing the IDE's save shortcuts: Save All shortcuts come first, then Save
      // Document shortcuts, all joined with ", ". An action that is missing, of another class, or
      // without shortcuts contributes nothing, and the message key depends on which sets were
      // found.
      public String getPresentableName() {
        final AnAction saveDocument = ActionManager.getInstance().getAction("SaveDocument");
        final Shortcut[] docSaveShortcuts;
        if (saveDocument instanceof SaveDocumentAction) {
          final ShortcutSet set = saveDocument.getShortcutSet();
          if (set != null && set.getShortcuts().length > 0) {
            docSaveShortcuts = set.getShortcuts();
          }
          else {
            docSaveShortcuts = null;
          }
        }
        else {
          docSaveShortcuts = null;
        }

        final AnAction saveAll = ActionManager.getInstance().getAction("SaveAll");
        final Shortcut[] saveAllShortcuts;
        if (saveAll instanceof SaveAllAction) {
          final ShortcutSet shortcutSet = saveAll.getShortcutSet();
          if (shortcutSet != null && shortcutSet.getShortcuts().length > 0) {
            saveAllShortcuts = shortcutSet.getShortcuts();
          }
          else {
            saveAllShortcuts = null;
          }
        }
        else {
          saveAllShortcuts = null;
        }

        // With two Save All shortcuts A and B and one document-save shortcut C, the label argument
        // becomes "A, B, C".
        if (saveAllShortcuts != null && docSaveShortcuts != null) {
          final StringBuilder builder = new StringBuilder(KeymapUtil.getShortcutText(saveAllShortcuts[0]));
          for (int i = 1; i < saveAllShortcuts.length; i++) {
            builder.append(", ").append(KeymapUtil.getShortcutText(saveAllShortcuts[i]));
          }
          for (Shortcut docSaveShortcut : docSaveShortcuts) {
            builder.append(", ").append(KeymapUtil.getShortcutText(docSaveShortcut));
          }
          return WDBundle.message("auto.upload.options.on.explicit.save.action.0", builder);
        }
        else if (saveAllShortcuts != null) {
          final StringBuilder builder = new StringBuilder(KeymapUtil.getShortcutText(saveAllShortcuts[0]));
          for (int i = 1; i < saveAllShortcuts.length; i++) {
            builder.append(", ").append(KeymapUtil.getShortcutText(saveAllShortcuts[i]));
          }
          return WDBundle.message("auto.upload.options.on.explicit.save.action.0", builder);
        }
        else if (docSaveShortcuts != null) {
          final StringBuilder builder = new StringBuilder(KeymapUtil.getShortcutText(docSaveShortcuts[0]));
          for (int i = 1; i < docSaveShortcuts.length; i++) {
            builder.append(", ").append(KeymapUtil.getShortcutText(docSaveShortcuts[i]));
          }
          return WDBundle.message("auto.upload.options.on.explicit.save.action.file.save.all.or.0", builder);
        }
        else {
          return WDBundle.message("auto.upload.options.on.explicit.save.action.file.save.all");
        }
      }

      @NonNls
      public String getSerializableName() {
        return "On explicit save action";
      }
    },
    NEVER {
      public String getPresentableName() {
        return WDBundle.message("auto.upload.options.never");
      }

      @NonNls
      public String getSerializableName() {
        return "Never";
      }
    };

    public abstract String getPresentableName();

    @NonNls
    public abstract String getSerializableName();

    /**
     * Looks up a constant by exact serializable name. Names that only begin with the
     * ON_EXPLICIT_SAVE name still map to it, and anything else throws IllegalStateException,
     * failing the state load.
     */
    private static AutoUploadState fromName(String name) {
      for (AutoUploadState autoUploadState : values()) {
        if (autoUploadState.getSerializableName().equals(name)) {
          return autoUploadState;
        }
      }
      if (name.startsWith("On explicit save action")) { // names that only start with the serializable name
        return ON_EXPLICIT_SAVE;
      }
      throw new IllegalStateException("Unexpected AutoUploadState name: " + name);
    }
  }

  // These sync-view flags only store the choices of the directory comparison view; nothing here
  // acts on them.
  public boolean isShowEqualInSync() {
    return myState.myShowEqualInSync;
  }

  public void setShowEqualInSync(boolean value) {
    myState.myShowEqualInSync = value;
  }

  public boolean isShowDifferentInSync() {
    return myState.myShowDifferentInSync;
  }

  public void setShowDifferentInSync(boolean value) {
    myState.myShowDifferentInSync = value;
  }

  public boolean isShowNewOnSourceInSync() {
    return myState.myShowNewOnSourceInSync;
  }

  public void setShowNewOnSourceInSync(boolean value) {
    myState.myShowNewOnSourceInSync = value;
  }

  public boolean isShowNewOnTargetInSync() {
    return myState.myShowNewOnTargetInSync;
  }

  public void setShowNewOnTargetInSync(boolean value) {
    myState.myShowNewOnTargetInSync = value;
  }

  public boolean isShowExcludedInSync() {
    return myState.myShowExcludedInSync;
  }

  public void setShowExcludedInSync(boolean value) {
    myState.myShowExcludedInSync = value;
  }

  // Compares only against the stored default id, so a state whose default is known by name alone
  // reports no server as default.
  public boolean isDefault(@Nullable final WebServerConfig server) {
    return server != null ? server.getId().equals(getDefaultServerIdAndName().first) : false;
  }

  // A null server is never configured; otherwise the server itself decides, given this project and
  // config, optionally requiring valid deploy paths.
  public boolean isConfigured(@Nullable final WebServerConfig server, final boolean checkDeployPathValid) {
    if (server == null) {
      return false;
    }
    return server.isUsedInProject(myProject, this, checkDeployPathValid);
  }

  // Ordering for server lists: the default server first, then servers used in the project before
  // unused ones, and among used ones those with valid deploy paths first, with ties broken by
  // name. For example a used server with valid paths sorts before a used one without them,
  // whatever their names.
  public int compareServers(final WebServerConfig s1, final WebServerConfig s2) {
    boolean isDefault1 = isDefault(s1);
    boolean isDefault2 = isDefault(s2);
    if (isDefault1 != isDefault2) {
      return isDefault1 ? -1 : 1;
    }
    if (isDefault1) {
      return s1.getName().compareTo(s2.getName());
    }
    boolean isConfigured1 = isConfigured(s1, false);
    boolean isConfigured2 = isConfigured(s2, false);
    if (isConfigured1 != isConfigured2) {
      return isConfigured1 ? -1 : 1;
    }
    if (isConfigured1) {
      isConfigured1 = isConfigured(s1, true);
      isConfigured2 = isConfigured(s2, true);
      if (isConfigured1 != isConfigured2) {
        return isConfigured1 ? -1 : 1;
      }
    }

    return s1.getName().compareTo(s2.getName());
  }
}
