/*
 * A TEST subtype that adds nothing of its own: all three constructors pass straight to TEST, so
 * its children are built the same way.
 */
package vision.engine;

import java.io.File;

import org.w3c.dom.Node;

public class THEN extends TEST
{
   public THEN(Node node)
   {
      super(node);
   }

	public THEN(String xml_string) throws Exception
   {
      super(xml_string);
   }

	public THEN(File file) throws Exception
   {
      super(file);
   }
}
