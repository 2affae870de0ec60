/*
 * Converts response beans to and from a flat XML form by reflecting over their bean properties.
 * marshall writes an element named after the class's simple name, with one child element per
 * non-null property: nested elements for collections and escaped text for everything else.
 * unmarshall parses with a pooled DocumentBuilder, maps the root tag to a class in a fixed
 * responses package, instantiates it and fills its properties from matching elements. convertValue
 * turns text back into the property's type. Reflection and parse failures surface as
 * RuntimeException.
 */
package com.jetbrains.licenseService.util;

import java.beans.IntrospectionException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResponseMarshaller
{
  private static final String RESPONSES_PACKAGE = "com.jetbrains.licenseService.responses";
  /**
   * A DocumentBuilder may not be used by two threads at once, so builders are handed out through
   * this pool rather than shared; the allocate and release hooks do nothing.
   */
  private static final ObjectPool<DocumentBuilder> DOCUMENT_BUILDER_POOL = new ObjectPool<DocumentBuilder>(1, new ObjectPool.Factory<DocumentBuilder>()
  {
    public DocumentBuilder create()
    {
      return createDocumentBuilder();
    }

    public void onAllocate(DocumentBuilder item)
    {
    }

    public void onRelease(DocumentBuilder item)
    {
    }
  });


  public static <T> T unmarshall(String xml) {
    try {
      DocumentBuilder documentBuilder;
      // The builder is released in the finally block right after parsing, so it is held only
      // during the parse and not during the reflective walk below.
      ObjectPool.Item<DocumentBuilder> item = DOCUMENT_BUILDER_POOL.allocate();
      Document d;
      try {
        documentBuilder = item.get();
        d = documentBuilder.parse(new InputSource(new StringReader(xml)));
      }
      finally {
        item.release();
      }
      // The class comes from the root tag, not from T, so a mismatch shows up only as a
      // ClassCastException where the caller assigns the result.
      @SuppressWarnings({"unchecked"})
      T result = (T)fromElement(d.getDocumentElement());
      return result;

    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private static Object fromElement(Element e)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException, IntrospectionException, InvocationTargetException {
    String qualifiedName = e.getNodeName();
    // The tag must be a bare class name: "Foo" resolves to the class Foo in the responses package,
    // so only classes from that package can be built.
    Class<?> aClass = Class.forName(qualifyName(qualifiedName));
    // Requires an accessible no-argument constructor; properties with no matching element keep
    // whatever that constructor set.
    Object o = aClass.newInstance();
    for (PropertyDsc property : IntrospectionUtil.getProperties(aClass)) {
      String name = property.getName();
      // getElementsByTagName searches all descendants in document order, and only the first match
      // is used.
      NodeList items = e.getElementsByTagName(name);
      if (items.getLength() == 0) {
        continue;
      }

      Node item = items.item(0);
      Object value;
      if (isCollection(property)) {
        Collection<Object> col = new ArrayList<Object>();
        // Each element child of the property element is unmarshalled recursively; text nodes such
        // as whitespace between items are skipped.
        for (Node child = item.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (!(child instanceof Element)) {
            continue;
          }
          col.add(fromElement((Element)child));
        }
        // The value is always an ArrayList, so the setter must accept a type that ArrayList
        // satisfies.
        value = col;
      }
      else {
        // Text content is unescaped once more after the DOM parser has already decoded entities.
        // This mirrors escape() in toXml, so for example "&amp;lt;" becomes "&lt;" after parsing
        // and "<" after this call.
        String strValue = unescapeXml(item.getTextContent());
        value = convertValue(strValue, property.getPropertyType());
      }
      property.getWriteMethod().invoke(o, value);
    }
    return o;
  }

  public static <T> String marshall(T obj) {
    return toXml(obj);
  }

  private static String toXml(Object obj) {
    try {
      StringBuilder xml = new StringBuilder();
      Class<?> aClass = obj.getClass();
      String name = simpleName(aClass.getName());
      xml.append("<").append(name).append(">");
      for (PropertyDsc property : IntrospectionUtil.getProperties(aClass)) {
        Object propertyValue = property.getReadMethod().invoke(obj);
        // Null properties are left out entirely, which unmarshalling reads back as an absent
        // element; values of type Class, such as from getClass, are skipped too.
        if (propertyValue == null || propertyValue instanceof Class<?>) {
          continue;
        }
        xml.append("<").append(property.getName()).append(">");
        if (isCollection(property)) {
          Collection collection = (Collection)propertyValue;
          for (Object o : collection) {
            xml.append(toXml(o));
          }
        }
        else {
          // Dates go through ClientUtil.formatDate so that convertValue can read them back with
          // ClientUtil.parseDate; enums print their name, which Enum.valueOf accepts.
          String strValue = Date.class.isAssignableFrom(property.getPropertyType()) ?
                            ClientUtil.formatDate((Date)propertyValue)
                                                                                    :
                            propertyValue.toString();
          xml.append(escape(strValue));
        }
        xml.append("</").append(property.getName()).append(">");
      }
      xml.append("</").append(name).append(">");
      return xml.toString();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static boolean isCollection(PropertyDsc property) {
    return Collection.class.isAssignableFrom(property.getPropertyType());
  }

  private static String simpleName(String qualifiedName) {
    // For "a.b.Foo", lastIndexOf gives 3 and the result is "Foo"; with no dot it gives -1, so the
    // whole string is kept.
    return qualifiedName.substring(qualifiedName.lastIndexOf(".") + 1);
  }

  private static String qualifyName(String name) {
    return RESPONSES_PACKAGE + "." + name;
  }

  /**
   * Matches the target type in order and parses the text. Bad numbers throw NumberFormatException,
   * and any type not listed ends in the RuntimeException at the bottom.
   */
  public static Object convertValue(String strValue, Class returnType) {
      if (String.class.equals(returnType))
        return strValue;
      if (returnType.isEnum()) {
        @SuppressWarnings({"unchecked"})
        final Enum value = Enum.valueOf(returnType, strValue);
        return value;
      }
      if (long.class.equals(returnType) || Long.class.equals(returnType)) {
        return Long.parseLong(strValue);
      }
      if (int.class.equals(returnType) || Integer.class.equals(returnType)) {
        return Integer.parseInt(strValue);
      }
      if (short.class.equals(returnType) || Short.class.equals(returnType)) {
        return Short.parseShort(strValue);
      }
      if (float.class.equals(returnType) || Float.class.equals(returnType)) {
        return Float.parseFloat(strValue);
      }
      if (double.class.equals(returnType) || Double.class.equals(returnType)) {
        return Double.parseDouble(strValue);
      }

      if (byte.class.equals(returnType) || Byte.class.equals(returnType)) {
        return Byte.parseByte(strValue);
      }
      if (boolean.class.equals(returnType) || Boolean.class.equals(returnType)) {
        // Boolean.parseBoolean never fails: anything but "true" (any case) gives false.
        return Boolean.parseBoolean(strValue);
      }
      if (Date.class.equals(returnType)) {
        try {
          return ClientUtil.parseDate(strValue);
        } catch (ParseException e) {
          throw new RuntimeException("Expected Date value in format \"yyyy-MM-dd\", but was \"" + strValue + "\"");
        }
      }

      throw new RuntimeException("Unsupported type " + returnType.getName() + " in property value: " + strValue);
  }

  private static String escape(String strValue) {
    if (strValue == null)
      return null;
    return Entities.XML.escape(strValue);
  }

  public static String unescapeXml(String strValue) {
    if (strValue == null)
      return null;
    return Entities.XML.unescape(strValue);
  }

  private static DocumentBuilder createDocumentBuilder() {
     DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
     // Comments are dropped from the DOM, so they do not show up as extra nodes or in text
     // content.
     dbf.setIgnoringComments(true);
     dbf.setIgnoringElementContentWhitespace(true);
     try {
       // external entities and DTDs are never resolved
       dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
       dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
       return dbf.newDocumentBuilder();
     }
     catch (ParserConfigurationException e) {
       throw new IllegalStateException(e);
     }
  }
}
