/*
 * Evaluates a boolean condition described by a CONDITION XML element: either a single leaf test or
 * an operator combining nested CONDITION children. Building from a node or a string wraps the
 * element in TestBase, and build recursively creates a CONDITION for each direct CONDITION child.
 * evaluate checks the attributes in a fixed order, FileExists, FileNotExists, DeviceSpecified,
 * IniAttributeValue and then Operator, and the first non-empty one decides the result. Leaf tests
 * that throw are traced and count as false.
 */
package vision.engine;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vision.common.device_tables.ActualDeviceTables2;
import vision.common.device_tables.CONFIGURATION;
import vision.common.device_tables.PROPERTY;
import vision.common.device_tables.TABLE;
import vision.common.files.INIFile;
import vision.common.files.Trace;

public class CONDITION extends TestBase
{
  public CONDITION(Node node)
  {
    super(node);

    build();
  }
  
  public CONDITION(boolean condition) throws Exception
  {
    // build is not called because the generated element has no children.
    super("<CONDITION Operator=\""+(condition ? "AND" : "OR")+"\"/>"); // with no sub-condition, AND is true and OR false
  }

  public CONDITION(String xml_string) throws Exception
  {
    super(xml_string);
    
    build();
  }

  /**
   * Only the first non-empty attribute in the order below is used; an element with both FileExists
   * and Operator ignores its sub-conditions.
   */
  public boolean evaluate()
  {
    String FileExists = getAttributeValue("FileExists");

    if (FileExists.length()>0)
    {
      File file = new File(FileExists);
      
      return file.exists();
    }
    
    String FileNotExists = getAttributeValue("FileNotExists");
    
    if (FileNotExists.length()>0)
    {
      File file = new File(FileNotExists);
      
      return !file.exists();
    }

    String DeviceSpecified = getAttributeValue("DeviceSpecified");
    
    if (DeviceSpecified.length()>0)
    {
     return deviceSpecified(DeviceSpecified);
    }

    String IniFile = getAttributeValue("IniAttributeValue");
    
    if (IniFile.length()>0)
    {
      String Section   = getAttributeValue("Section");
      String Attribute = getAttributeValue("Attribute");
      String Value     = getAttributeValue("Value");
    	
      return iniAttributeValue(IniFile, Section, Attribute, Value);
    }
    
    String Operator = getAttributeValue("Operator");

    if (Operator.length()>0)
    {
      if (Operator.equals("AND"))
      {
        boolean condition_value = true;

        // Every sub-condition is evaluated without stopping early, so all of their traces still
        // happen; with no sub-conditions AND is true.
        for(CONDITION sub_condition : _conditions)
        {
          if (!sub_condition.evaluate())
          {
            condition_value = false;
          }
        }

        return condition_value;
      }
      else
      if (Operator.equals("OR"))
      {
        boolean condition_value = false;

        // OR is true if any sub-condition is true, and false when there are none.
        for(CONDITION sub_condition : _conditions)
        {
          if (sub_condition.evaluate())
          {
            condition_value = true;
          }
        }

        return condition_value;
      }
      else
      if (Operator.equals("NOT"))
      {
        boolean condition_value = false;

        // The result is the negation of the last sub-condition only; with none it is false.
        for(CONDITION sub_condition : _conditions)
        {
          condition_value = !sub_condition.evaluate();
        }

        return condition_value;
      }
      else
      if (Operator.equals("NAND"))
      {
        boolean condition_value = false;

        // NAND is true if at least one sub-condition is false, and false when there are none.
        for(CONDITION sub_condition : _conditions)
        {
          if (!sub_condition.evaluate())
          {
            condition_value = true;
          }
        }

        return condition_value;
      }
      else
      if (Operator.equals("NOR"))
      {
        boolean condition_value = true;

        // NOR is true only when no sub-condition is true, so it is also true when there are none.
        for(CONDITION sub_condition : _conditions)
        {
          if (sub_condition.evaluate())
          {
            condition_value = false;
          }
        }

        return condition_value;
      }
      else
      if (Operator.equals("XOR"))
      {
        int nb_true = 0;

        for(CONDITION sub_condition : _conditions)
        {
          if (sub_condition.evaluate())
          {
            nb_true++;
          }
        }

        // Exactly one true sub-condition is required: two of three true gives false.
        return nb_true == 1;
      }
    }

    // Reached for an unknown operator or an element with none of the attributes above.
    return false;
  }


  public ArrayList<PROPERTY> getProperties()
  {
    ArrayList<PROPERTY> properties = new ArrayList<PROPERTY>(0);
    
    Element ele = (Element) getNode();
		// getElementsByTagName returns all PROPERTY descendants, so properties inside nested
		// CONDITION children are included too.
		NodeList nList = ele.getElementsByTagName("PROPERTY");
		if (nList!=null)      
		{
		  for (int i = 0; i < nList.getLength(); i++)
		  {
			  properties.add(new PROPERTY(nList.item(i)));
		  }
		}
		
	  return properties;
  }

  
	private boolean deviceSpecified(String table_name)
	{
	  try
	  {
      CONFIGURATION actual_device_tables = ActualDeviceTables2.getInstance();

      // A table missing from the actual device tables means the device is not specified.
      TABLE table = actual_device_tables.getTable(table_name);
      if (table == null) return false;

      // The match itself is decided by TABLE.contains on the listed properties.
      return table.contains(getProperties());
	  }
	  catch(Exception e)
	  {
		  Trace.println(e);
	  }

	  return false;
	}

  
	private boolean iniAttributeValue(String ini_filename, String section, String attribute, String value)
	{
	  try
	  {
      File file = new File(ini_filename);
      if (!file.exists()) return false;
      
      String UTF = "UTF-8";
      // The UTF attribute supplies the number after UTF-, so 16 selects UTF-16; otherwise UTF-8 is
      // used.
      String UTF_code = getAttributeValue("UTF");
      
      if (UTF_code.length() > 0)
      {
      	UTF = "UTF-"+UTF_code;
      }
      
      INIFile ini_file = new INIFile(ini_filename, UTF);

      if (ini_file == null)  return false;
      
      String ini_value = ini_file.getStringProperty(section, attribute);
      // An absent or blank INI value never matches, even when the expected value is blank;
      // otherwise both sides are trimmed and compared case-sensitively.
      if (ini_value == null  || ini_value.trim().equals("")) return false;
      
      return ini_value.trim().equals(value.trim());
	  }
	  catch(Exception e)
	  {
		  Trace.println(e);
	  }

	  return false;
	}
	
	
  private CONDITION parse(Node node)
  {
    String node_name = node.getNodeName();

    if (node_name.equals("CONDITION"))
    {
      return new CONDITION(node);
    }

    return null;
  }


  private void build()
  {
    // Only direct children named CONDITION are kept; text, whitespace and other elements return
    // null from parse and are skipped. Each child constructor builds its own children, so the
    // whole tree is built from here.
    NodeList nList = getNode().getChildNodes();

    for(int i = 0; i < nList.getLength(); i++)
    {
      CONDITION condition = parse(nList.item(i));

      if (condition != null)
      {
        _conditions.add(condition);
      }
    }
  }


  // members
  protected ArrayList<CONDITION> _conditions = new ArrayList<CONDITION>(0);
}
