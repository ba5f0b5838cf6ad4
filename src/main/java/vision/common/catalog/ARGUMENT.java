/*
 * Wraps one ARGUMENT XML element and reads its Name, Value, Type and List attributes through
 * XMLBase. toString renders it as a name=value pair. toHTML builds a localized help fragment
 * describing the argument, its possible values, its default and whether it is required. Display
 * texts are looked up in a diagnostic dictionary, with the raw attribute text as the fallback.
 */
package vision.common.catalog;

import java.io.File;

import org.w3c.dom.Node;

import vision.common.files.XMLBase;
import vision.common.localization.DiagnosticDictionary;
import vision.common.localization.GUIDictionary;

public class ARGUMENT extends XMLBase {
  public ARGUMENT() throws Exception {
    // Unlike the other constructors, this one does not call build, so no attributes are loaded
    // from the empty element.
    super("<ARGUMENT/>");
  }

  public ARGUMENT(String str) throws Exception {
    super(str);
    build();
  }

  public ARGUMENT(File file) throws Exception {
    super(file);
    build();
  }

  public ARGUMENT(Node node) {
    super(node);
    build();
  }

  public String get_name() {
    return (getAttributeValue("Name"));
  }

  public String get_value() {
    return (getAttributeValue("Value"));
  }

  public String get_type() {
    return (getAttributeValue("Type"));
  }
  
  public String get_list() {
    return (getAttributeValue("List"));
  }


  /**
   * An empty List attribute splits into one empty item, which toHTML skips.
   */
  public String[] getListItems() {
    return (getAttributeValue("List").split(","));
  }


  @Override
  public String toString() {
    // Embedded double quotes are escaped first so they survive the added quoting; for example
    // Name=mode and Value=a b give mode="a b".
    String value = get_value().replace("\"", "\\\"");
    if(value.contains(" ")) {
      value = "\"" + value + "\"";
    }
    return get_name() + "=" + value;
    
  }

  public String toHTML(DiagnosticDictionary diag_dic, String test_name) {
    // Arguments flagged Hidden or GUIHidden contribute no HTML at all.
    if(getAttributeValue("GUIHidden").equals("true") || getAttributeValue("Hidden").equals("true")) {
      return "";
    }
    StringBuilder str = new StringBuilder();
    // Dictionary keys take the form test_name/argument name/Name or /Description, with the
    // attribute's own text as the fallback.
    str.append("<h4>" + diag_dic.getMessage(test_name + "/" + getAttributeValue("Name") + "/Name" , getAttributeValue("Name")) + "</h4>");
    str.append("<p>" + diag_dic.getMessage(test_name + "/" + getAttributeValue("Name") + "/Description", getAttributeValue("Description")) + "\n"); 
    
    String list = getAttributeValue("List");
    String value = getAttributeValue("Value");
    if(!list.isEmpty()) {
      str.append(gui_dic.getMessage("Possible values:"));
      str.append("<ul>");        
      String[] items = list.split(",");
      for(String item : items) {
        // For string-typed lists each item is localized under the key test/argument/List/item.
        // When the default value matches an item ignoring case, it is replaced by that localized
        // text, so the default shown later uses the same wording as the list.
        if(getAttributeValue("Type").equalsIgnoreCase("string") && !item.isEmpty()) {
          if(value.equalsIgnoreCase(item)) {
            value = diag_dic.getMessage(test_name + "/" + getAttributeValue("Name") + "/List/" + item , item);
          }
          str.append("<li>" + diag_dic.getMessage(test_name + "/" + getAttributeValue("Name") + "/List/" + item , item) + "</li>");  
        } else if(!item.isEmpty()) {
          str.append("<li>" + item + "</li>");  
        }
      }
      str.append("</ul>");
    } else {
      // Without a list, a short type description is shown instead, but only for the string,
      // boolean and integer types.
      if(getAttributeValue("Type").equalsIgnoreCase("string")) {
        str.append(gui_dic.getMessage("Type: a character string."));
      } else if(getAttributeValue("Type").equalsIgnoreCase("boolean")) {
        str.append(gui_dic.getMessage("Type: true or false."));
      } else if(getAttributeValue("Type").equalsIgnoreCase("integer")) {
        str.append(gui_dic.getMessage("Type: a whole number."));
      }
    }
    str.append("\n");

    // A boolean always shows a default, and any value other than true is shown as false. Other
    // types show a default only when it is non-blank, with string defaults wrapped in tt.
    if(getAttributeValue("Type").equalsIgnoreCase("boolean")) {
      if(value.equalsIgnoreCase("true")) {
        str.append("<p>" + gui_dic.getMessage("Default value: {0}.", new String[] {"true"}));                     
      } else {
        str.append("<p>" + gui_dic.getMessage("Default value: {0}.", new String[] {"false"}));             
      }
    } else if(!value.trim().isEmpty()) {
      if(getAttributeValue("Type").equalsIgnoreCase("string")) {
        str.append("<p>" + gui_dic.getMessage("Default value: {0}.", new String[] {"<tt>" + value + "</tt>"}));        
      } else {
        str.append("<p>" + gui_dic.getMessage("Default value: {0}.", new String[] {value}));   
      }
    }     

    str.append(" \n");
    if(getAttributeValue("Required").equalsIgnoreCase("true")) {
      str.append("<p>" + gui_dic.getMessage("This parameter is mandatory."));   
    }      
    str.append("<br>\n");
    return str.toString();
  }

  private void build() {
    buildAttributes();
  }
  
  /**
   * The GUI dictionary is fetched once when the class is initialised and shared by all instances.
   */
  private static GUIDictionary gui_dic = GUIDictionary.getInstance();

}
