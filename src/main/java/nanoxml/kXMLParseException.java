package nanoxml;

/**
 * Thrown by kXMLElement.parseFromReader when the text is not well-formed; the message names the
 * line.
 */
public class kXMLParseException extends RuntimeException
{
  public kXMLParseException(int line, String reason)
  {
    super("XML parse error on line " + line + ": " + reason);
  }
}
