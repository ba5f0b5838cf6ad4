/*
 * Holds the ELSE branch of an IF element, built like a TEST from a node, an XML string or a file.
 */
package vision.engine;

import java.io.File;

import org.w3c.dom.Node;

public class ELSE extends TEST
{
  public ELSE(Node node)
  {
    super(node);
  }
  
  public ELSE(String xml_string) throws Exception
  {
    super(xml_string);
  }
  
  public ELSE(File file) throws Exception
  {
    super(file);
  }
}
