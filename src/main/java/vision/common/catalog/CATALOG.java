/*
 * Builds the singleton catalog of all diagnostics. Each executable listed by Diagnostics.LIST is
 * run with -catalog=true and its standard output is parsed as a DIAGNOSTIC element. If that fails,
 * the XML file named after the executable is parsed instead. Each parsed element is moved into the
 * CATALOG document and also kept in _diagnostics, which lookups, version listing and both HTML
 * renderers walk in executable order. toHTML gives a table of contents followed by each
 * diagnostic's HTML, and toVersionHTML gives a version table headed by the GUI version.
 */
package vision.common.catalog;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vision.common.files.About;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.common.files.XMLBase;
import vision.common.localization.DiagnosticDictionary;
import vision.common.localization.GUIDictionary;
import vision.controller.Context;
import vision.gui.HelpContents;

public class CATALOG extends XMLBase {
  
  /**
   * The first call builds the catalog and later calls return the cached instance. A failure for
   * one executable only skips that executable, but an exception escaping the loop resets _instance
   * to null, so that call returns null and the next call rebuilds from scratch.
   */
  public static synchronized CATALOG getInstance() {
    try {
      if(_instance == null) {
        _instance = new CATALOG();
        _instance.setAttributeValue("Name", "Vision Diagnostics");
        // Nodes parsed into separate documents must be adopted by this owner document before
        // appendChild will accept them.
        Document doc = _instance.getNode().getOwnerDocument();
        Node node = _instance.getNode();
        for(String executable : Diagnostics.LIST.getExecutables()) {
          try {
            String command = executable + " -catalog=true";
            Trace.println("Executing " + command);

            // The array form passes the executable path as one argument, so paths with spaces are
            // not split; null environment and directory make the child inherit this process's.
            Process process = Runtime.getRuntime().exec(new String[] {executable, "-catalog=true"}, null, null);
            InputStream is = process.getInputStream();
            // The output is consumed by parsing before waitFor, so the child is not left blocked
            // on a full output pipe while this thread waits.
            DIAGNOSTIC diagnostic = new DIAGNOSTIC(is);
            process.waitFor();
            
            // if the executable produced its catalog, add it to the <CATALOG> object,
            // otherwise fall back to parsing the XML file next to the executable
            Node diagnostic_node = diagnostic.getNode();
            // A null node means the executable's output yielded no DIAGNOSTIC element.
            if(diagnostic_node != null) {
              doc.adoptNode(diagnostic_node);
              node.appendChild(diagnostic_node);
              
              // add diagnostic also to array to have quick references to all compiled bins
              _instance._diagnostics.add(diagnostic);
            } else {
              try {
                // For example, dd/x/tool.exe becomes dd/x/tool.xml. String.replace changes every
                // ".exe" in the path, and the File constructor validates the file against the
                // catalog schema.
                String diagnostic_xml = executable.replace(".exe", ".xml");
                Trace.println("fallback to parsing " + diagnostic_xml);
                diagnostic = new DIAGNOSTIC(new File(diagnostic_xml));
                doc.adoptNode(diagnostic.getNode());
                node.appendChild(diagnostic.getNode());
                _instance._diagnostics.add(diagnostic);
              } catch (Exception fx) {
                Trace.println(fx);
              }
            } 
          } catch (Exception ex) {
            // If running or parsing the executable throws, the same XML-file fallback is tried,
            // and its failure is traced and skipped.
            Trace.println(ex.getMessage());
            try {
              String diagnostic_xml = executable.replace(".exe", ".xml");
              Trace.println("fallback to parsing " + diagnostic_xml);
              DIAGNOSTIC diagnostic = new DIAGNOSTIC(new File(diagnostic_xml));
              doc.adoptNode(diagnostic.getNode());
              node.appendChild(diagnostic.getNode());
              _instance._diagnostics.add(diagnostic);
            } catch (Exception fx) {
              Trace.println(fx.getMessage());
            }
          }
        }
      }
    } catch (Exception ex) {
      _instance = null;
      Trace.println(ex);
    }
    return (_instance);
  }

  private CATALOG() throws Exception {
    super("<CATALOG/>");
  }

  private CATALOG(String str) throws Exception {
    super(str);
    build();
  }

  public void build() throws Exception {
    // Collects DIAGNOSTIC elements at any depth, in document order; of the constructors here, only
    // the String one calls it.
    Element element = (Element) getNode();
    NodeList childNodes = element.getElementsByTagName("DIAGNOSTIC");
    if(childNodes != null && childNodes.getLength() > 0) {
      for(int i = 0; i < childNodes.getLength(); i++) {
        _diagnostics.add(new DIAGNOSTIC(childNodes.item(i)));
      }
    }
  }

  public Vector<DIAGNOSTIC> getDiagnostics() {
    return (_diagnostics);
  }

  /**
   * Absolute paths are compared ignoring case, so relative and absolute spellings of the same file
   * match; the first match wins, and null is returned if none matches.
   */
  public DIAGNOSTIC getDiagnostic(String filename) {
    File filename_file = new File(filename);
    for(DIAGNOSTIC diagnostic : _diagnostics) {
      String diagnostic_filename = diagnostic.getAttributeValue("FileName");
      File diagnostic_filename_file = new File(diagnostic_filename);
      if(diagnostic_filename_file.getAbsolutePath().equalsIgnoreCase(filename_file.getAbsolutePath())) {
        return (diagnostic);
      }
    }
    return (null);
  }
  

  /**
   * Keyed by FileName, so a later diagnostic with the same FileName overwrites an earlier one.
   */
  public HashMap<String, String> getVersions() {
    HashMap<String, String> versions = new HashMap<String, String>(0);
    for(DIAGNOSTIC diag : _diagnostics) {
      versions.put(diag.getAttributeValue("FileName"),diag.getAttributeValue("Version"));
    }
    return versions;
  }

  /**
   * Unknown files yield an empty string rather than null.
   */
  public String getVersion(String filename) {
    DIAGNOSTIC diag = getDiagnostic(filename);
    if(diag == null) {
      return "";
    }
    return diag.getAttributeValue("Version");
  }
  
  public String toVersionHTML() {
    GUIDictionary gui_dico = GUIDictionary.getInstance();        
    StringBuffer str = new StringBuffer();
    str.append(HelpContents.HTMLStartCode());
    str.append("<h1>" + gui_dico.getMessage("Test Component Versions") + "</h1>\n");
    
    str.append("<table><tr>\n"
         + "<th>" + gui_dico.getMessage("Component") + "</th>\n"
         + "<th>" + gui_dico.getMessage("Version") + "</th>\n"
         + "</tr>\n");

    str.append("<tr>");
   
    str.append("<td class=col1>" + gui_dico.getMessage("GUI") + "</td>"
        + "<td class=col2>" + About.getGUIInstance().getFullVersion() + "</td>\n");
    str.append("</tr>\n");
    
    for(DIAGNOSTIC diagnostic : _diagnostics) {
      String diagnostic_filename = diagnostic.getAttributeValue("FileName");

      File diag_file = new File(diagnostic_filename);
      // Each diagnostic's dictionary is loaded from its executable's directory; its Name entry is
      // the display name, with the file name as the fallback.
      DiagnosticDictionary diag_dic = DiagnosticDictionary.getInstance(diag_file.getParent());
      String diag_name = diag_file.getName();
      str.append("<tr>");
      str.append("<td class=col1>" + diag_dic.getMessage("Name", diag_name) + "</td>"
          + "<td class=col2>" + gui_dico.getMessage("{0}", new String[] {diagnostic.getAttributeValue("Version")})+ "</td>\n");
      str.append("</tr>\n");    
    }
    
    str.append("</table>\n");        
    str.append(HelpContents.HTMLEndCode());
    return (str.toString());
  }

  @Override
  public String toHTML() {

    GUIDictionary gui_dico = GUIDictionary.getInstance();        
    StringBuilder str = new StringBuilder();
    str.append(HelpContents.HTMLStartCode());
    str.append("<h1>" + Context.instance().get("fullname")+ "</h1>\n");

    str.append("<a name=\"table_of_contents\"><h2>" + gui_dico.getMessage("Table of contents") + "</h2></a>\n");
    str.append("<b>" + gui_dico.getMessage("Some of the diagnostics listed below may not be available or applicable to your system.") + "</b>");
    str.append("<blockquote>\n");
    str.append("<table>\n");
    for(DIAGNOSTIC diagnostic : _diagnostics) {
      String diagnostic_filename = diagnostic.getAttributeValue("FileName");
      File diag_file = new File(diagnostic_filename);
      DiagnosticDictionary diag_dic = DiagnosticDictionary.getInstance(diag_file.getParent());
      String diag_name = diag_file.getName();
      str.append("<tr>");
      // The link target is the FileName with spaces encoded as %20, matching the anchor that
      // DIAGNOSTIC.toHTML writes.
      str.append("<td><a href=\"#" + diagnostic_filename.replace(" ", "%20") + "\">" + diag_dic.getMessage("Name", diag_name) + "</a></td>");
      str.append("</tr>\n");
    }
    str.append("</table>\n");
    str.append("</blockquote>\n");
    for(DIAGNOSTIC diagnostic : _diagnostics) {
      str.append(diagnostic.toHTML());
    }
    str.append("\n");
    
    str.append(HelpContents.HTMLEndCode());
    return (str.toString());
  }

  protected Vector<DIAGNOSTIC> _diagnostics = new Vector<DIAGNOSTIC>(0);
  private static CATALOG _instance = null;


  /**
   * Builds the catalog, writes catalog.xml and catalog.html into the work directory and prints
   * each FileName and version separated by tabs; any exception is printed to stderr.
   */
  public static void main(String[] args) {
    try {
      CATALOG catalog = CATALOG.getInstance();
      String filename = Context.instance().get("workdir") + "catalog.xml";
      Util.fileSave(filename, CATALOG.getInstance().toXML(), "UTF-8");
      
      HashMap<String, String> versions = catalog.getVersions(); 
      for(Map.Entry<String, String> v : versions.entrySet()) {
        System.out.println(v.getKey() + "\t\t" + v.getValue());
      }
      filename = Context.instance().get("workdir") + "catalog.html";
      Util.fileSave(filename, catalog.toHTML(), "UTF-8");
    } catch (Exception e) {
      System.err.println(e);
    }
  }
}
