/*
 * Represents one DIAGNOSTIC element and its TEST children. Each constructor except the no-argument
 * one parses its source and runs build, which wraps every TEST element in a TEST object and then
 * loads the element's attributes. toHTML renders the diagnostic header, a linked table of its
 * tests and each test's own HTML. toHTMLCode wraps that output in the help page start and end
 * code.
 */
package vision.common.catalog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.files.XMLBase;
import vision.common.localization.DiagnosticDictionary;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;
import vision.gui.HelpContents;

public class DIAGNOSTIC extends XMLBase {

  public DIAGNOSTIC() throws Exception {
    super("<DIAGNOSTIC/>");
  }

  public DIAGNOSTIC(InputStream is) throws Exception {
    super(is);
    build();
  }
  
  public DIAGNOSTIC(File file) throws Exception {
    // Only the File constructor passes the catalog schema to XMLBase; stream and node inputs are
    // parsed without it.
    super(file, Resources.getCatalogXSD());

    build();
  }
  
  public DIAGNOSTIC(Node node) throws Exception {
    super(node);
    build();
  }
  
  public ArrayList<TEST> getTests() {
    return (_tests);
  }

  /**
   * Returns the first test whose Name matches exactly, case included, or null if none matches or
   * the search throws.
   */
  public TEST getTest(String test_name) {
    try {
      for(TEST test : _tests) {
        if(test.getAttributeValue("Name").equals(test_name)) {
          return (test);
        }
      }
    } catch(Exception ex) {
      Trace.println(ex);
    }
    return (null);
  }
  
  public String toHTMLCode() {
    StringBuffer str = new StringBuffer();
    str.append(HelpContents.HTMLStartCode());
    str.append(toHTML());    
    str.append(HelpContents.HTMLEndCode());
    return (str.toString());
  }


  @Override
  public String toHTML() {
    StringBuilder str = new StringBuilder();
    String diagnostic_filename = getAttributeValue("FileName");
    File diag_file = new File(diagnostic_filename);
    DiagnosticDictionary diag_dic = DiagnosticDictionary.getInstance(diag_file.getParent());
    GUIDictionary gui_dico = GUIDictionary.getInstance();
    String diag_name = diag_file.getName();
    // This anchor is the target of the matching link in the CATALOG table of contents.
    str.append("<a name=\"" + diagnostic_filename.replace(" ", "%20") + "\" />");
    str.append("<h2>" + diag_dic.getMessage("Name", diag_name) + "</h2>\n");
    str.append("<p>" + gui_dico.getMessage("Version: {0}", new String[] {getAttributeValue("Version")})+ "\n");
    str.append("<p>" + gui_dico.getMessage("Executable: {0}", new String[] {diagnostic_filename})+ "\n");
    str.append("<p><b>" + gui_dico.getMessage("Some of the tests listed below may not be available or applicable to your system.") + "</b>");
    str.append("<blockquote>\n");
    str.append("<table>\n");
    for(TEST test : _tests) {
      String test_name = test.getAttributeValue("Name");
      str.append("<tr>");
      // Links point to FileName-testname with spaces as %20; for example, FileName a b.exe and
      // test Disk give #a%20b.exe-Disk.
      str.append("<td><a href=\"#" + test.getAttributeValue("FileName").replace(" ", "%20") + "-" + test_name.replace(" ", "%20") + "\">" + diag_dic.getMessage(test_name + "/Name", test_name) + "</a></td>");
      str.append("</tr>");
    }
    str.append("</table>\n");
    str.append("</blockquote>\n");
    for(TEST test : _tests) {
      str.append(test.toHTML());
    }
    str.append("\n");
    return (str.toString());
  }

  private void build() throws Exception {
    Node node = getNode();
    // A null node returns early with no tests and no attributes loaded; CATALOG checks getNode for
    // null to detect this case.
    if(node == null)
      return;
    
    Element element = (Element) node;
    // TEST elements are collected at any depth below this element, in document order.
    NodeList nList = element.getElementsByTagName("TEST");
    if(nList != null) {
      for(int i = 0; i < nList.getLength(); i++) {
        _tests.add(new TEST(nList.item(i)));
      }
    }
    buildAttributes();
  }
  
  private ArrayList<TEST> _tests = new ArrayList<TEST>(0);

  public static void main(String[] args) {
    try {
      // With no argument or -help, prints the usage line and does nothing else.
      if(args.length == 0 || (args.length > 0 && args[0].equalsIgnoreCase("-help"))) {
        System.out.println("Usage: java -classpath VisionField.jar vision.common.catalog.DIAGNOSTIC diagnostic.xml");
        return;
      }
      DIAGNOSTIC diagnostic = new DIAGNOSTIC(new File(args[0]));
      String filename = Context.instance().get("workdir") + "diagnostic.html";
      Util.fileSave(filename, diagnostic.toHTML(), "UTF-8");
    } catch(Exception ex) {
      System.err.println(ex.getMessage());
    }
  }
}
