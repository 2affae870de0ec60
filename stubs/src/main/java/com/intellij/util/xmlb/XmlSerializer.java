// Stand-in for the host IDE's XmlSerializer: writes beans (public fields and getter/setter pairs) to jdom Elements and
// back, following the xmlb annotations Tag, Attribute, Property, Transient, AbstractCollection and MapAnnotation.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.*;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.*;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Format: a bean is an element named by its class's @Tag (else the simple class name). A property is written as an
 * attribute (@Attribute), as a child element (@Tag), as the value's own element (@Property(surroundWithTag = false),
 * or a collection's items directly, @AbstractCollection(surroundWithTag = false)), else as
 * {@code <option name="..." value="..."/>}. Collections go in a {@code <list>}, maps in a {@code <map>} of entries
 * unless the annotations drop the wrapper; simple items are {@code <option value="..."/>}, map keys an attribute.
 */
public class XmlSerializer {
  @NotNull
  public static Element serialize(@NotNull Object bean) {
    Element element = new Element(tagName(bean.getClass()));
    write(bean, element);
    return element;
  }

  @NotNull
  public static <T> T deserialize(@NotNull Element element, @NotNull Class<T> beanClass) {
    T bean = newInstance(beanClass);
    read(bean, element);
    return bean;
  }

  private static void write(Object bean, Element element) {
    for (Accessor a : accessors(bean.getClass())) {
      Object value = a.get(bean);
      if (value == null) continue;
      if (a.is(Attribute.class)) {
        element.setAttribute(a.name(a.ann(Attribute.class).value()), text(value));
      }
      else if (a.is(Tag.class)) {
        Element child = new Element(a.name(a.ann(Tag.class).value()));
        writeValue(child, value, a);
        element.addContent(child);
      }
      else if (isBean(a.type()) && a.is(Property.class) && !a.ann(Property.class).surroundWithTag()) {
        element.addContent(serialize(value));
      }
      else if (value instanceof Collection && a.is(AbstractCollection.class) && !a.ann(AbstractCollection.class).surroundWithTag()) {
        writeValue(element, value, a);
      }
      else {
        Element option = new Element("option").setAttribute("name", a.myName);
        if (isSimple(value.getClass())) option.setAttribute("value", text(value));
        else if (isBean(value.getClass())) option.addContent(serialize(value));
        else writeValue(option, value, a);
        element.addContent(option);
      }
    }
  }

  private static void writeValue(Element target, Object value, Accessor a) {
    if (value instanceof Collection) {
      AbstractCollection ann = a.ann(AbstractCollection.class);
      Element list = ann == null || ann.surroundWithTag() ? add(target, new Element("list")) : target;
      for (Object item : (Collection<?>)value) list.addContent(item(item));
    }
    else if (value instanceof Map) {
      MapAnnotation ann = a.ann(MapAnnotation.class);
      // The key always goes in an attribute, and a simple value goes in a value attribute. The
      // annotation's surroundKeyWithTag and surroundValueWithTag settings are never read here,
      // whereas the library's map binding honours both.
      Element map = ann == null || ann.surroundWithTag() ? add(target, new Element("map")) : target;
      for (Map.Entry<?, ?> e : ((Map<?, ?>)value).entrySet()) {
        Element entry = new Element(ann == null ? "entry" : ann.entryTagName());
        entry.setAttribute(ann == null ? "key" : ann.keyAttributeName(), text(e.getKey()));
        if (e.getValue() != null && isSimple(e.getValue().getClass())) entry.setAttribute("value", text(e.getValue()));
        else if (e.getValue() != null) entry.addContent(serialize(e.getValue()));
        map.addContent(entry);
      }
    }
    else if (isSimple(value.getClass())) {
      target.setText(text(value));
    }
    else {
      write(value, target);
    }
  }

  private static Element item(Object item) {
    return isSimple(item.getClass()) ? new Element("option").setAttribute("value", text(item)) : serialize(item);
  }

  private static void read(Object bean, Element element) {
    for (Accessor a : accessors(bean.getClass())) {
      if (a.is(Attribute.class)) {
        String text = element.getAttributeValue(a.name(a.ann(Attribute.class).value()));
        if (text != null) a.set(bean, fromText(text, a.type()));
      }
      else if (a.is(Tag.class)) {
        Element child = element.getChild(a.name(a.ann(Tag.class).value()));
        if (child != null) a.set(bean, readValue(child, a));
      }
      else if (isBean(a.type()) && a.is(Property.class) && !a.ann(Property.class).surroundWithTag()) {
        Element child = element.getChild(tagName(a.type()));
        if (child != null) a.set(bean, deserialize(child, a.type()));
      }
      else if (Collection.class.isAssignableFrom(a.type()) && a.is(AbstractCollection.class) &&
               !a.ann(AbstractCollection.class).surroundWithTag()) {
        a.set(bean, readValue(element, a));
      }
      else {
        for (Element option : children(element, "option")) {
          if (!a.myName.equals(option.getAttributeValue("name"))) continue;
          String text = option.getAttributeValue("value");
          if (text != null) a.set(bean, fromText(text, a.type()));
          else if (isBean(a.type())) a.set(bean, deserialize((Element)option.getChildren().get(0), a.type()));
          else a.set(bean, readValue(option, a));
        }
      }
    }
  }

  private static Object readValue(Element source, Accessor a) {
    Class<?> type = a.type();
    if (Collection.class.isAssignableFrom(type)) {
      AbstractCollection ann = a.ann(AbstractCollection.class);
      Element list = ann == null || ann.surroundWithTag() ? source.getChild("list") : source;
      Class<?> itemType = a.typeArgument(0);
      Collection<Object> result = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
      if (list == null) return result;
      if (isSimple(itemType)) {
        for (Element item : children(list, "option")) result.add(fromText(item.getAttributeValue("value"), itemType));
      }
      else {
        for (Element item : children(list, tagName(itemType))) result.add(deserialize(item, itemType));
      }
      return result;
    }
    if (Map.class.isAssignableFrom(type)) {
      MapAnnotation ann = a.ann(MapAnnotation.class);
      Element map = ann == null || ann.surroundWithTag() ? source.getChild("map") : source;
      Class<?> keyType = a.typeArgument(0);
      Class<?> valueType = a.typeArgument(1);
      Map<Object, Object> result = new LinkedHashMap<>();
      if (map == null) return result;
      for (Element entry : children(map, ann == null ? "entry" : ann.entryTagName())) {
        Object key = fromText(entry.getAttributeValue(ann == null ? "key" : ann.keyAttributeName()), keyType);
        String text = entry.getAttributeValue("value");
        List<?> content = entry.getChildren();
        result.put(key, text != null ? fromText(text, valueType) : content.isEmpty() ? null : deserialize((Element)content.get(0), valueType));
      }
      return result;
    }
    if (isSimple(type)) return fromText(source.getText(), type);
    Object value = newInstance(type);
    read(value, source);
    return value;
  }

  @SuppressWarnings("unchecked")
  private static List<Element> children(Element element, String name) {
    return new ArrayList<Element>(element.getChildren(name));
  }

  private static Element add(Element parent, Element child) {
    parent.addContent(child);
    return child;
  }

  private static String tagName(Class<?> beanClass) {
    Tag tag = beanClass.getAnnotation(Tag.class);
    return tag != null && !tag.value().isEmpty() ? tag.value() : beanClass.getSimpleName();
  }

  private static boolean isSimple(Class<?> type) {
    return type.isPrimitive() || Enum.class.isAssignableFrom(type) || type == String.class || Number.class.isAssignableFrom(type) ||
           type == Boolean.class || type == Character.class;
  }

  private static boolean isBean(Class<?> type) {
    return !isSimple(type) && !Collection.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type);
  }

  private static String text(Object value) {
    return value instanceof Enum ? ((Enum<?>)value).name() : String.valueOf(value);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object fromText(String text, Class<?> type) {
    if (type == String.class || text == null) return text;
    if (type.isEnum()) return Enum.valueOf((Class<Enum>)type, text);
    if (type == char.class || type == Character.class) return text.charAt(0);
    Class<?> boxed = type == int.class ? Integer.class : type == long.class ? Long.class : type == boolean.class ? Boolean.class :
                     type == double.class ? Double.class : type == float.class ? Float.class : type == short.class ? Short.class :
                     type == byte.class ? Byte.class : type;
    try {
      return boxed.getMethod("valueOf", String.class).invoke(null, text);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot read " + type.getName() + " from '" + text + "'", e);
    }
  }

  private static <T> T newInstance(Class<T> type) {
    try {
      Constructor<T> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + type.getName(), e);
    }
  }

  /**
   * Only public, non-static, non-final fields are taken. The library also binds non-public fields
   * that carry a serialization annotation such as Tag or Attribute.
   */
  private static List<Accessor> accessors(Class<?> beanClass) {
    List<Accessor> result = new ArrayList<>();
    for (Field field : beanClass.getFields()) {
      int modifiers = field.getModifiers();
      if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isAnnotationPresent(Transient.class)) {
        result.add(new Accessor(field.getName(), field, null, null));
      }
    }
    for (Method getter : beanClass.getMethods()) {
      String name = getter.getName();
      int prefix = name.startsWith("get") ? 3 : name.startsWith("is") && getter.getReturnType() == boolean.class ? 2 : 0;
      if (prefix == 0 || name.length() == prefix || getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers()) ||
          getter.getDeclaringClass() == Object.class || getter.isAnnotationPresent(Transient.class)) {
        continue;
      }
      try {
        Method setter = beanClass.getMethod("set" + name.substring(prefix), getter.getReturnType());
        String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
        result.add(new Accessor(property, null, getter, setter));
      }
      catch (NoSuchMethodException ignored) {
        // a getter without a setter is not a property
      }
    }
    return result;
  }

  private static class Accessor {
    final String myName;
    final Field myField;
    final Method myGetter;
    final Method mySetter;

    Accessor(String name, Field field, Method getter, Method setter) {
      myName = name;
      myField = field;
      myGetter = getter;
      mySetter = setter;
    }

    String name(String annotated) {
      return annotated.isEmpty() ? myName : annotated;
    }

    <A extends Annotation> A ann(Class<A> annotation) {
      return myField != null ? myField.getAnnotation(annotation) : myGetter.getAnnotation(annotation);
    }

    boolean is(Class<? extends Annotation> annotation) {
      return ann(annotation) != null;
    }

    Class<?> type() {
      return myField != null ? myField.getType() : myGetter.getReturnType();
    }

    Class<?> typeArgument(int index) {
      Type type = myField != null ? myField.getGenericType() : myGetter.getGenericReturnType();
      Type argument = type instanceof ParameterizedType ? ((ParameterizedType)type).getActualTypeArguments()[index] : Object.class;
      return argument instanceof Class ? (Class<?>)argument : (Class<?>)((ParameterizedType)argument).getRawType();
    }

    Object get(Object bean) {
      try {
        return myField != null ? myField.get(bean) : myGetter.invoke(bean);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }

    void set(Object bean, Object value) {
      try {
        if (myField != null) myField.set(bean, value);
        else mySetter.invoke(bean, value);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
