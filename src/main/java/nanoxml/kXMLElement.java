/*
 * Parses XML text into a tree of elements and answers lookups on it. parseFromReader reads the
 * whole Reader into one string, then a recursive-descent parser moves a single cursor, pos,
 * through that string. Each call to parseElement fills one element, attaches each child to its
 * parent before parsing the child, and skips any text between tags. Only the element that
 * parseFromReader was called on holds text and pos, and text is dropped once parsing ends.
 * getAttribute looks up the key with the shared locale_suffix first, then the plain key.
 */
package nanoxml;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A small XML element: name, attributes and child elements. parseFromReader reads a document into
 * this element (XML declaration, comments, nested and empty elements, quoted attributes; text is
 * skipped).
 */
public class kXMLElement
{
  /** Language of the labels: when not empty, attribute "Name_de" is preferred over "Name". */
  public static String locale_suffix = "";

  String name = "";
  kXMLElement parent = null;
  /**
   * Attribute name to its raw value, with no entity decoding; a repeated attribute keeps its last
   * value because put overwrites.
   */
  Hashtable attributes = new Hashtable();
  Vector children = new Vector();

  /**
   * Children are parsed by the root's own parseElement, so these two fields stay unset on every
   * child.
   */
  private String text;
  private int pos;

  public void parseFromReader(Reader reader) throws IOException, kXMLParseException
  {
    StringBuffer sb = new StringBuffer();
    char buffer[] = new char[4096];
    int n;
    while ((n = reader.read(buffer)) > 0)
      sb.append(buffer, 0, n);
    text = sb.toString();
    pos = 0;
    skipMisc();
    if (!text.startsWith("<", pos))
      throw error("no root element");
    parseElement(this);
    skipMisc();
    if (pos < text.length())
      throw error("text after the root element");
    text = null;
  }

  /** Skips white space, comments, processing instructions and declarations between elements. */
  private void skipMisc()
  {
    while (true)
    {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        pos++;
      // "<!--" has to be tested before "<!", or a comment such as "<!-- a > b -->" would be cut at
      // its first '>'.
      if (text.startsWith("<!--", pos))
        pos = skipPast("-->");
      else if (text.startsWith("<?", pos))
        pos = skipPast("?>");
      else if (text.startsWith("<!", pos))
        pos = skipPast(">");
      else
        return;
    }
  }

  /**
   * Returns the index just past the next end marker, or throws when the marker never comes.
   */
  private int skipPast(String end)
  {
    int p = text.indexOf(end, pos);
    if (p < 0)
      throw error("missing " + end);
    return p + end.length();
  }

  private void parseElement(kXMLElement element)
  {
    // The caller leaves pos on the '<'.
    pos++; // '<'
    element.name = readName();
    while (true)
    {
      skipSpace();
      if (text.startsWith("/>", pos))
      {
        pos += 2;
        return;
      }
      if (text.startsWith(">", pos))
      {
        pos++;
        break;
      }
      // An attribute needs '=' and a value in ' or " quotes that runs to the next matching quote;
      // "<E Name=x/>" fails with "quoted value expected for Name".
      String key = readName();
      skipSpace();
      if (!text.startsWith("=", pos))
        throw error("'=' expected after " + key);
      pos++;
      skipSpace();
      // At the end of the text quote becomes 0, which is rejected like any other non-quote.
      char quote = pos < text.length() ? text.charAt(pos) : 0;
      if (quote != '"' && quote != '\'')
        throw error("quoted value expected for " + key);
      int end = text.indexOf(quote, pos + 1);
      if (end < 0)
        throw error("unterminated value of " + key);
      element.attributes.put(key, text.substring(pos + 1, end));
      pos = end + 1;
    }
    // content: child elements, comments and skipped text up to the closing tag
    while (true)
    {
      // Text content is never stored: the cursor jumps straight to the next '<'.
      int p = text.indexOf('<', pos);
      if (p < 0)
        throw error("missing </" + element.name + ">");
      pos = p;
      if (text.startsWith("</", pos))
      {
        pos += 2;
        String end = readName();
        // For "<R><E></R>", E's content loop reaches "</R>" and throws "</E> expected, found
        // </R>".
        if (!end.equals(element.name))
          throw error("</" + element.name + "> expected, found </" + end + ">");
        skipSpace();
        if (!text.startsWith(">", pos))
          throw error("'>' expected");
        pos++;
        return;
      }
      if (text.startsWith("<!", pos) || text.startsWith("<?", pos))
      {
        skipMisc();
        continue;
      }
      kXMLElement child = new kXMLElement();
      child.parent = element;
      element.children.addElement(child);
      parseElement(child);
    }
  }

  private String readName()
  {
    int start = pos;
    while (pos < text.length())
    {
      char c = text.charAt(pos);
      if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '/' || c == '<' || c == '"' || c == '\'')
        break;
      pos++;
    }
    if (pos == start)
      throw error("name expected");
    return text.substring(start, pos);
  }

  private void skipSpace()
  {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
      pos++;
  }

  /**
   * The exception is returned rather than thrown, so callers write "throw error(...)"; its line is
   * 1 plus the count of newlines before pos.
   */
  private kXMLParseException error(String reason)
  {
    int line = 1;
    for (int i = 0; i < pos && i < text.length(); i++)
      if (text.charAt(i) == '\n')
        line++;
    return new kXMLParseException(line, reason);
  }

  public String getName()
  {
    return name;
  }

  public kXMLElement getParent()
  {
    return parent;
  }

  public Vector getChildren()
  {
    return children;
  }

  public int countChildren()
  {
    return children.size();
  }

  public Enumeration enumerateChildren()
  {
    return children.elements();
  }

  public kXMLElement getFirstChildNamed(String childName)
  {
    for (int i = 0; i < children.size(); i++)
    {
      kXMLElement child = (kXMLElement)children.elementAt(i);
      if (child.name.equals(childName))
        return child;
    }
    return null;
  }

  /**
   * With locale_suffix "de", getAttribute("Name", d) tries "Name_de", then "Name", then returns d.
   */
  public String getAttribute(String key, String defaultValue)
  {
    Object value = null;
    if (locale_suffix.length() > 0)
      value = attributes.get(key + "_" + locale_suffix);
    if (value == null)
      value = attributes.get(key);
    return value == null ? defaultValue : (String)value;
  }

  public int getAttribute(String key, int defaultValue)
  {
    String value = getAttribute(key, null);
    // The value is trimmed first, so " 7 " gives 7; a value that is not a number throws
    // NumberFormatException.
    return value == null ? defaultValue : Integer.parseInt(value.trim());
  }

  public void setAttribute(String key, String value)
  {
    attributes.put(key, value);
  }
}
