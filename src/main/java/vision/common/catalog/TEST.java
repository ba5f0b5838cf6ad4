/*
 * Wraps a TEST XML element, collecting its ARGUMENT elements into a list at construction and
 * rendering the test as an HTML fragment for the GUI. The constructors that take XML text, a file
 * or a DOM node call build, which loads the arguments before calling buildAttributes. toHTML gets
 * the test's name and description from a DiagnosticDictionary for the folder of the file named by
 * the FileName attribute, then appends each argument's own HTML.
 */
package vision.common.catalog;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vision.common.files.XMLBase;
import vision.common.localization.DiagnosticDictionary;
import vision.common.localization.GUIDictionary;

public class TEST extends XMLBase
{
	/**
	 * Does not call build, so the argument list stays empty.
	 */
	public TEST() throws Exception
	{
		super("<TEST/>");
	}
	public TEST(String xml_string) throws Exception
	{
		super(xml_string);
		build();
	}
	public TEST(File file) throws Exception
	{
		super(file);
		build();
	}
	public TEST(Node node) throws Exception
	{
		super(node);
		build();
	}
	public ArrayList<ARGUMENT> getArguments()
	{
		return _arguments;
	}
	// display this asset (to the GUI) as HTML text
	public String toHTML()
	{
		StringBuilder str = new StringBuilder();
		// The anchor joins FileName and Name with spaces turned into %20; e.g. FileName "a b.xml"
		// and Name "T 1" give "a%20b.xml-T%201".
		str.append("<a name=\"" + getAttributeValue("FileName").replace(" ","%20") + "-" + getAttributeValue("Name").replace(" ","%20") + "\" />");
		String test_name = getAttributeValue("Name");
		String diag_absname = getAttributeValue("FileName");
		File diag_file = new File(diag_absname);
		DiagnosticDictionary diag_dic = DiagnosticDictionary.getInstance(diag_file.getParent());
		String diag_name = diag_file.getName();
		// Keys are built as "<test>/Name" and "<test>/Description"; the raw name, then the
		// looked-up name, are passed as second arguments.
		String lo_test_name = diag_dic.getMessage(test_name + "/Name", test_name);
		String lo_description = diag_dic.getMessage(test_name + "/Description", lo_test_name);
		str.append("<a name=\"" + diag_name + test_name + "\" />");

		str.append("<h3>" + lo_test_name + "</h3>\n");
		str.append("<p>" + lo_description + "\n");
		
		// display parameters
		int number_of_params = getNumberOfVisibleArguments();
		// The wording depends only on the count of visible arguments, while the loop below passes
		// every argument to its own toHTML.
		if (number_of_params > 1)
			str.append("<p>"  + gui_dic.getMessage("The parameters of this test are the following:") + "\n");
		else if (number_of_params == 1)
			str.append("<p>"  + gui_dic.getMessage("This test has only one parameter:") + "\n");
		else
			str.append("<p>"  + gui_dic.getMessage("This test has no parameters.") + "\n");

		for (ARGUMENT argument : _arguments)
			str.append(argument.toHTML(diag_dic, test_name));
		str.append("</p>\n");
		return str.toString();
	}
	/**
	 * Counts an argument unless its GUIHidden or Hidden attribute is exactly "true"; the match is
	 * case-sensitive, so "TRUE" still counts as visible.
	 */
	public int getNumberOfVisibleArguments()
	{
		int number_of_arguments = 0;
		for (ARGUMENT argument : _arguments)
			if (    !argument.getAttributeValue("GUIHidden").equals("true") &&
					!argument.getAttributeValue("Hidden").equals("true"))
				number_of_arguments++;
		return number_of_arguments;
	}
	private void build() throws Exception
	{
		Element element = (Element)getNode();
		// getElementsByTagName matches every descendant ARGUMENT element, not only direct
		// children, in document order.
		NodeList nList = element.getElementsByTagName("ARGUMENT");
		if ((nList != null) && (nList.getLength() > 0))
			for (int i=0; i<nList.getLength(); i++)
				_arguments.add(new ARGUMENT(nList.item(i)));

		buildAttributes();
	}

	protected ArrayList<ARGUMENT> _arguments = new ArrayList<ARGUMENT>(0);
	/**
	 * One dictionary, fetched at class load, is shared by all TEST objects.
	 */
	private static GUIDictionary gui_dic = GUIDictionary.getInstance();
}
