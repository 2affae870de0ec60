// Stand-in for the host IDE's plug-in container: reads every META-INF/plugin.xml on the class path and creates what it
// registers (components, services, extensions, actions) with constructor injection; loads and saves @State components.
package standin;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.*;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.*;
import java.net.URL;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Host {
  /** One entry of a plugin.xml: area "application" or "project", kind component/service/extension/action/group. */
  public record Registration(String area, String kind, String key, String className, Element element) {
    @Override
    public String toString() {
      return area + " " + kind + " " + key + (className != null ? " -> " + className : "");
    }
  }

  private static final String APP = "application";
  private static final String PROJECT = "project";
  /** Extension point name to its interface or bean class: the host's own points, then those plugin.xml declares. */
  private static final Map<String, String> ourEpClasses = new HashMap<>(Map.ofEntries(
    Map.entry("com.intellij.toolWindow", "com.intellij.openapi.wm.ToolWindowEP"),
    Map.entry("com.intellij.editorTabTitleProvider", "com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider"),
    Map.entry("com.intellij.selectInTarget", "com.intellij.ide.SelectInTarget"),
    Map.entry("com.intellij.stepsBeforeRunProvider", "com.intellij.execution.BeforeRunTaskProvider"),
    Map.entry("com.intellij.checkinHandlerFactory", "com.intellij.openapi.vcs.checkin.CheckinHandlerFactory"),
    Map.entry("com.intellij.xml.elementDescriptorProvider", "com.intellij.xml.XmlElementDescriptorProvider"),
    Map.entry("com.intellij.xml.attributeDescriptorsProvider", "com.intellij.xml.XmlAttributeDescriptorsProvider"),
    Map.entry("com.intellij.multiHostInjector", "com.intellij.lang.injection.MultiHostInjector"),
    Map.entry("com.intellij.fileBasedIndex", "com.intellij.util.indexing.FileBasedIndexExtension"),
    Map.entry("com.intellij.embeddedTokenTypesProvider", "com.intellij.lexer.EmbeddedTokenTypesProvider"),
    Map.entry("com.intellij.indexedRootsProvider", "com.intellij.util.indexing.IndexableSetContributor"),
    Map.entry("com.intellij.stubIndex", "com.intellij.psi.stubs.StringStubIndexExtension"),
    Map.entry("com.intellij.css.elementDescriptorProvider", "com.intellij.psi.css.impl.util.scheme.CssElementDescriptorProviderImpl"),
    Map.entry("com.intellij.gotoSymbolContributor", "com.intellij.navigation.ChooseByNameContributorEx"),
    Map.entry("com.intellij.fileType", "com.intellij.openapi.fileTypes.FileType"),
    Map.entry("com.intellij.plugins.watcher.consumer", "com.intellij.plugins.watcher.config.FileTypeBackgroundTaskConsumer")));
  private static final Set<String> ourBeanEps = new HashSet<>(Set.of("com.intellij.toolWindow"));
  private static final List<Registration> ourRegistrations = new ArrayList<>();
  /** Groups named by add-to-group that nobody registered; the host makes them. */
  private static final List<String> ourHostGroups = new ArrayList<>();
  private static HostApplication ourApplication;
  private static HostProject ourLastProject;
  private static HostProject ourDefaultProject;

  private final Host myParent;
  private final Object myArea;
  private final MessageBus myBus;
  private final Map<String, String> myImplementations = new HashMap<>();
  private final Map<String, Object> myInstances = new HashMap<>();
  private final Map<Registration, Object> myExtensions = new HashMap<>();
  private final List<Object> myComponents = new ArrayList<>();
  private final List<PersistentStateComponent<?>> myStateComponents = new ArrayList<>();

  Host(@Nullable Host parent, @NotNull Object area, @NotNull MessageBus bus) {
    myParent = parent;
    myArea = area;
    myBus = bus;
    String areaName = parent == null ? APP : PROJECT;
    if (parent == null) myImplementations.put(UltimateVerifier.class.getName(), UltimateVerifier.class.getName());
    myImplementations.put(PropertiesComponent.class.getName(), PropertiesComponent.class.getName());
    for (Registration r : ourRegistrations) {
      if (r.area().equals(areaName) && (r.kind().equals("component") || r.kind().equals("service"))) myImplementations.put(r.key(), r.className());
    }
  }

  /** Starts the host: reads the plug-ins and registers their actions. Unit-test mode comes only from HostFixture. */
  static synchronized HostApplication start(boolean unitTestMode) throws Exception {
    ourRegistrations.clear();
    Enumeration<URL> descriptors = Host.class.getClassLoader().getResources("META-INF/plugin.xml");
    while (descriptors.hasMoreElements()) readDescriptor(new SAXBuilder().build(descriptors.nextElement()).getRootElement());
    ourApplication = new HostApplication(unitTestMode);
    ApplicationManager.setApplication(ourApplication);
    for (Registration r : ourRegistrations) {
      // Only the text attribute reaches an action created here, while the platform also takes the
      // description and icon from the action element.
      if (r.kind().equals("action") || r.kind().equals("group")) ActionManager.getInstance().registerAction(r.key(), (AnAction)instance(r, null));
    }
    for (Registration r : ourRegistrations) {
      if (r.kind().equals("action") || r.kind().equals("group")) addToGroups(r);
    }
    ourApplication.getContainer().createComponents();
    return ourApplication;
  }

  /** Opens a project folder as one module whose content root is the folder; creates and opens its components. */
  @NotNull
  public static Project openProject(@NotNull File dir) {
    HostProject project = new HostProject(dir, ourApplication);
    ourLastProject = project;
    ProjectManager.getInstance().projectOpened(project);
    project.getContainer().createComponents();
    return project;
  }

  /** The project holding default settings: no folder, no components. */
  @NotNull
  public static synchronized Project getDefaultProject() {
    if (ourDefaultProject == null) ourDefaultProject = new HostProject(null, ourApplication);
    return ourDefaultProject;
  }

  /** Waits until pooled tasks and the event queue are idle, then disposes the open projects and the application. */
  static void shutdown() throws Exception {
    ourApplication.waitForIdle();
    SwingUtilities.invokeAndWait(() -> {
      for (Project project : ProjectManager.getInstance().getOpenProjects()) ProjectManager.getInstance().closeProject(project);
      Disposer.dispose(ourApplication);
      for (Registration r : ourRegistrations) {
        if (r.kind().equals("action") || r.kind().equals("group")) ActionManager.getInstance().unregisterAction(r.key());
      }
      for (String groupId : ourHostGroups) ActionManager.getInstance().unregisterAction(groupId);
      ourHostGroups.clear();
      ApplicationManager.setApplication(null);
      ourLastProject = null;
      ourDefaultProject = null;
    });
  }

  /** Runs on the event thread and returns the result, rethrowing what it threw. */
  static <T> T onEdt(Callable<T> computation) throws Exception {
    FutureTask<T> task = new FutureTask<>(computation);
    SwingUtilities.invokeAndWait(task);
    try {
      return task.get();
    }
    catch (ExecutionException e) {
      throw e.getCause() instanceof Exception ? (Exception)e.getCause() : new IllegalStateException(e.getCause());
    }
  }

  @NotNull
  static List<Registration> registrations() {
    return Collections.unmodifiableList(ourRegistrations);
  }

  /** What the host holds for a registration, creating it as the host would; project-level ones need the project. */
  @NotNull
  static Object instance(@NotNull Registration r, @Nullable Project project) {
    Host host = project != null ? ((HostProject)project).getContainer() : ourApplication.getContainer();
    switch (r.kind()) {
      case "component":
      case "service":
        return host.getService(host.loadClass(r.key()));
      case "extension":
        return ourBeanEps.contains(r.key()) && r.className() != null ? host.create(host.loadClass(r.className())) : host.extension(r);
      default:
        AnAction action = ActionManager.getInstance().getAction(r.key());
        if (action != null) return action;
        String text = r.element().getAttributeValue("text");
        if (r.kind().equals("group")) return new DefaultActionGroup(text, "true".equals(r.element().getAttributeValue("popup")));
        action = (AnAction)host.create(host.loadClass(r.className()));
        if (text != null) action.getTemplatePresentation().setText(text);
        return action;
    }
  }

  /** The extensions registered for a qualified extension point name, created in the last opened project if any. */
  @SuppressWarnings("unchecked")
  @NotNull
  public static <T> T[] getExtensions(@NotNull String epName) {
    Host host = ourLastProject != null && !ourLastProject.isDisposed() ? ourLastProject.getContainer() : ourApplication.getContainer();
    List<Object> result = new ArrayList<>();
    // Extensions come back in the order their descriptors list them. Order attributes such as
    // first, last or before are not applied, unlike the platform.
    for (Registration r : ourRegistrations) {
      if (r.kind().equals("extension") && r.key().equals(epName)) result.add(host.extension(r));
    }
    Class<?> type = ourEpClasses.containsKey(epName) ? host.loadClass(ourEpClasses.get(epName)) : Object.class;
    return result.toArray((T[])Array.newInstance(type, 0));
  }

  /** The extension registered for a point with language="id" (lang.parserDefinition and the like), or null. */
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T> T forLanguage(@NotNull String epName, @Nullable Language language) {
    // Only an exact language ID matches. The platform's language extensions also fall back to the
    // base language's registration and to registrations for any language.
    for (Registration r : ourRegistrations) {
      if (r.key().equals(epName) && language != null && language.getID().equals(r.element().getAttributeValue("language"))) {
        return (T)ourApplication.getContainer().extension(r);
      }
    }
    return null;
  }

  private static void readDescriptor(Element root) {
    String pluginId = root.getChildTextTrim("id");
    for (String area : new String[]{APP, PROJECT}) {
      Element components = root.getChild(area + "-components");
      if (components == null) continue;
      for (Element c : children(components, "component")) {
        String implementation = c.getChildTextTrim("implementation-class");
        String key = c.getChildTextTrim("interface-class");
        ourRegistrations.add(new Registration(area, "component", key != null ? key : implementation, implementation, c));
      }
    }
    for (Element points : children(root, "extensionPoints")) {
      for (Element ep : children(points, "extensionPoint")) {
        String name = ep.getAttributeValue("qualifiedName", pluginId + "." + ep.getAttributeValue("name"));
        ourEpClasses.put(name, ep.getAttributeValue("interface", ep.getAttributeValue("beanClass")));
        if (ep.getAttribute("beanClass") != null) ourBeanEps.add(name);
      }
    }
    for (Element extensions : children(root, "extensions")) {
      // The older xmlns attribute is not read, so a block without defaultExtensionNs gets its
      // extension names prefixed with "null.". The platform accepts either attribute.
      String ns = extensions.getAttributeValue("defaultExtensionNs");
      for (Element e : children(extensions, null)) {
        String ep = ns + "." + e.getName();
        if (ep.equals("com.intellij.applicationService") || ep.equals("com.intellij.projectService")) {
          String implementation = e.getAttributeValue("serviceImplementation");
          ourRegistrations.add(new Registration(ep.contains("application") ? APP : PROJECT, "service",
                                                e.getAttributeValue("serviceInterface", implementation), implementation, e));
        }
        else {
          String className = e.getAttributeValue("implementation", e.getAttributeValue("instance", e.getAttributeValue("factoryClass",
                                                   e.getAttributeValue("implementationClass"))));
          // Every extension is registered in the application area. The platform also has
          // project-area extension points, and their extensions belong to each project.
          ourRegistrations.add(new Registration(APP, "extension", ep, className, e));
        }
      }
    }
    for (Element actions : children(root, "actions")) readActions(actions);
  }

  private static void readActions(Element parent) {
    for (Element e : children(parent, null)) {
      if (e.getName().equals("action")) ourRegistrations.add(new Registration(APP, "action", e.getAttributeValue("id"), e.getAttributeValue("class"), e));
      if (e.getName().equals("group")) {
        ourRegistrations.add(new Registration(APP, "group", e.getAttributeValue("id"), null, e));
        readActions(e);
      }
    }
  }

  /** Fills a group with its references, nested actions and separators, and adds an action or group to its add-to-group targets. */
  private static void addToGroups(Registration r) {
    ActionManager manager = ActionManager.getInstance();
    AnAction action = manager.getAction(r.key());
    for (Element child : children(r.element(), null)) {
      String ref = child.getName().equals("reference") ? child.getAttributeValue("ref") :
                   child.getName().equals("action") || child.getName().equals("group") ? child.getAttributeValue("id") : null;
      if (ref != null) ((DefaultActionGroup)action).add(manager.getAction(ref));
      if (child.getName().equals("separator")) ((DefaultActionGroup)action).addSeparator();
      if (child.getName().equals("add-to-group")) {
        // The anchor attribute is not read, so the action is always appended at the end of the
        // group. The platform can place it first, last, or before or after another action.
        String groupId = child.getAttributeValue("group-id");
        // The platform reports a target group that nobody registered. Here an empty group is
        // registered for it instead, and shutdown unregisters it again through ourHostGroups.
        if (manager.getAction(groupId) == null) {
          manager.registerAction(groupId, new DefaultActionGroup());
          ourHostGroups.add(groupId);
        }
        ((DefaultActionGroup)manager.getAction(groupId)).add(action);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static List<Element> children(Element parent, @Nullable String name) {
    return new ArrayList<Element>(name == null ? parent.getChildren() : parent.getChildren(name));
  }

  // ---- one area (the application or a project) ----

  /** Creates the area's components in registration order, then initComponent, then (projects) projectOpened. */
  void createComponents() {
    for (Registration r : ourRegistrations) {
      if (r.kind().equals("component") && r.area().equals(myParent == null ? APP : PROJECT)) myComponents.add(getService(loadClass(r.key())));
    }
    // Only ProjectComponent instances get initComponent and projectOpened here, so an application
    // component is never initialized. The platform calls initComponent on every component.
    for (Object c : myComponents) if (c instanceof ProjectComponent) ((ProjectComponent)c).initComponent();
    for (Object c : myComponents) if (c instanceof ProjectComponent) ((ProjectComponent)c).projectOpened();
  }

  /** Closes the area: projectClosed, saving state, disposeComponent. */
  void dispose() {
    for (Object c : myComponents) if (c instanceof ProjectComponent) ((ProjectComponent)c).projectClosed();
    save();
    for (Object c : myComponents) if (c instanceof ProjectComponent) ((ProjectComponent)c).disposeComponent();
  }

  /** A registered component or service of this area or, failing that, of the application; created on first request. */
  @Nullable
  public synchronized <T> T getService(@NotNull Class<T> type) {
    Object instance = myInstances.get(type.getName());
    if (instance == null) {
      String implementation = myImplementations.get(type.getName());
      if (implementation == null) return myParent != null ? myParent.getService(type) : null;
      instance = create(loadClass(implementation));
      myInstances.put(type.getName(), instance);
    }
    return type.cast(instance);
  }

  private synchronized Object extension(Registration r) {
    Object extension = myExtensions.get(r);
    if (extension == null) {
      if (ourBeanEps.contains(r.key())) {
        extension = create(loadClass(ourEpClasses.get(r.key())));
        for (Field field : extension.getClass().getFields()) {
          String value = r.element().getAttributeValue(field.getName());
          // Attributes are matched only to public String fields, by Java field name. The platform
          // fills bean fields through their @Attribute annotations, so an attribute whose name
          // differs from its field, or that is not a String, stays unset here.
          if (value != null && field.getType() == String.class) set(field, extension, value);
        }
      }
      else if (r.element().getAttribute("fieldName") != null) {
        extension = get(loadClass(r.className()), r.element().getAttributeValue("fieldName"));
      }
      else {
        extension = create(loadClass(r.className()));
      }
      myExtensions.put(r, extension);
    }
    return extension;
  }

  /** The value of a static field (a file type's instance, named by fieldName). */
  private static Object get(Class<?> type, String fieldName) {
    try {
      return type.getField(fieldName).get(null);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("No field " + fieldName + " in " + type.getName(), e);
    }
  }

  /** Creates a class through its widest constructor, passing the area, the message bus and registered services by type. */
  @NotNull
  Object create(@NotNull Class<?> type) {
    // The widest constructor is used even when one of its parameters cannot be supplied, and then
    // argument throws. The platform's injection instead picks the widest constructor it can
    // satisfy.
    Constructor<?> constructor = Collections.max(Arrays.asList(type.getDeclaredConstructors()), Comparator.comparingInt(Constructor::getParameterCount));
    Object[] args = new Object[constructor.getParameterCount()];
    for (int i = 0; i < args.length; i++) args[i] = argument(constructor.getParameterTypes()[i], type);
    Object instance;
    try {
      constructor.setAccessible(true);
      instance = constructor.newInstance(args);
    }
    catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new IllegalStateException(e.getCause());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + type.getName(), e);
    }
    if (instance instanceof PersistentStateComponent && type.isAnnotationPresent(State.class)) loadState((PersistentStateComponent<?>)instance);
    return instance;
  }

  private Object argument(Class<?> type, Class<?> owner) {
    for (Host host = this; host != null; host = host.myParent) {
      if (type.isInstance(host.myArea)) return host.myArea;
    }
    if (type == MessageBus.class) return myBus;
    Object service = getService(type);
    if (service == null) throw new IllegalStateException("Cannot inject " + type.getName() + " into " + owner.getName());
    return service;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void loadState(PersistentStateComponent component) {
    myStateComponents.add(component);
    State state = component.getClass().getAnnotation(State.class);
    File file = storageFile(state);
    if (file == null || !file.isFile()) return;
    try {
      for (Element c : children(new SAXBuilder().build(file).getRootElement(), "component")) {
        if (state.name().equals(c.getAttributeValue("name"))) component.loadState(XmlSerializer.deserialize(c, stateClass(component.getClass())));
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot load " + state.name() + " from " + file, e);
    }
  }

  /** Writes the state of every @State component of this area into its storage file. */
  void save() {
    for (PersistentStateComponent<?> component : myStateComponents) {
      State state = component.getClass().getAnnotation(State.class);
      File file = storageFile(state);
      Object value = component.getState();
      if (file == null || value == null) continue;
      try {
        Document document = file.isFile() ? new SAXBuilder().build(file) : new Document(new Element(myParent == null ? APP : PROJECT));
        for (Element c : children(document.getRootElement(), "component")) {
          if (state.name().equals(c.getAttributeValue("name"))) c.detach();
        }
        Element element = XmlSerializer.serialize(value);
        element.setName("component");
        document.getRootElement().addContent(element.setAttribute("name", state.name()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
          new XMLOutputter(Format.getPrettyFormat()).output(document, out);
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot save " + state.name() + " to " + file, e);
      }
    }
  }

  /** The application storage ($APP_CONFIG$) or, in a project, a project storage, directory-based preferred. */
  @Nullable
  private File storageFile(State state) {
    File projectDir = myArea instanceof HostProject ? ((HostProject)myArea).getDir() : null;
    Storage chosen = null;
    for (Storage storage : state.storages()) {
      boolean app = storage.file().startsWith("$APP_CONFIG$");
      if (app == (myParent == null) && (chosen == null || storage.scheme() == StorageScheme.DIRECTORY_BASED)) chosen = storage;
    }
    if (chosen == null || myParent != null && projectDir == null) return null;
    String ideaDir = projectDir != null ? new File(projectDir, ".idea").getPath() : "";
    return new File(chosen.file().replace("$APP_CONFIG$", PathManager.getOptionsPath()).replace("$PROJECT_CONFIG_DIR$", ideaDir)
                      .replace("$PROJECT_FILE$", ideaDir + "/misc.xml").replace("$WORKSPACE_FILE$", ideaDir + "/workspace.xml"));
  }

  private static Class<?> stateClass(Class<?> type) {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      for (Type t : c.getGenericInterfaces()) {
        if (t instanceof ParameterizedType && ((ParameterizedType)t).getRawType() == PersistentStateComponent.class) {
          return (Class<?>)((ParameterizedType)t).getActualTypeArguments()[0];
        }
      }
    }
    throw new IllegalStateException("No state class for " + type.getName());
  }

  private Class<?> loadClass(String name) {
    try {
      return Class.forName(name, true, Host.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void set(Field field, Object target, Object value) {
    try {
      field.set(target, value);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
