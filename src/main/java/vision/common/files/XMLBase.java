/*
 * Wraps one DOM node and offers attribute access, XPath queries on the whole document and
 * serialisation back to text. The node is normally the root element of a document parsed by one of
 * the constructors. Every parsing constructor builds a fresh DocumentBuilder through newBuilder,
 * whose error handler makes parse errors throw out of the constructor. The parsed document then
 * goes to the private constructor, which keeps its root element.
 */
package vision.common.files;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Base of every XML-backed class: wraps one element of a DOM document.
 */
public class XMLBase
{
	/**
	 * Wraps a node of an existing document.
	 */
	public XMLBase(Node node)
	{
		_node = node;
	}

	public XMLBase(String xml_string) throws Exception
	{
		this(newBuilder().parse(new InputSource(new StringReader(xml_string))));
	}

	public XMLBase(File file) throws Exception
	{
		this(newBuilder().parse(file));
		// Set after parsing, so only this constructor and the validating one that delegates to it
		// record a path; the others leave the empty string.
		_filename = file.getPath();
	}

	public XMLBase(InputStream is) throws Exception
	{
		this(newBuilder().parse(is));
	}

	/**
	 * Reads the file and validates it against the given XSD.
	 */
	public XMLBase(File file, InputStream schema_input_stream) throws Exception
	{
		// Parsing happens first and validation then runs on the parsed DOM, so a document that
		// does not conform throws to the caller. A null schema skips validation.
		this(file);
		if (schema_input_stream != null)
		{
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			factory.newSchema(new StreamSource(schema_input_stream)).newValidator().validate(new DOMSource(getDoc()));
		}
	}

	private XMLBase(Document doc)
	{
		this(doc.getDocumentElement());
	}

	public Node getNode()
	{
		return _node;
	}

	public Document getDoc()
	{
		return _node.getOwnerDocument();
	}

	public String getFilename()
	{
		return _filename;
	}

	/**
	 * @return the attribute's value, "" when absent
	 */
	public String getAttributeValue(String name)
	{
		// Element.getAttribute already returns the empty string for an absent attribute, so absent
		// and empty cannot be told apart.
		if (!(_node instanceof Element))
			return "";
		return ((Element)_node).getAttribute(name);
	}

	/**
	 * Precondition: the wrapped node must be an Element, or the cast throws.
	 */
	public void setAttributeValue(String name, String value)
	{
		((Element)_node).setAttribute(name, value);
	}

	/**
	 * @return the names of the element's attributes
	 */
	public ArrayList<String> getAttributeList()
	{
		// The list is rebuilt and the field replaced on every call, so a list returned earlier
		// does not reflect later changes.
		buildAttributes();
		return _attributes;
	}

	/**
	 * Reads the names of the element's attributes.
	 */
	protected void buildAttributes()
	{
		_attributes = new ArrayList<String>(0);
		NamedNodeMap attributes = (_node == null) ? null : _node.getAttributes();
		if (attributes != null)
			for (int i = 0; i < attributes.getLength(); i++)
				_attributes.add(attributes.item(i).getNodeName());
	}

	/**
	 * @return the string value of an XPath evaluated on the whole document, "" when nothing matches
	 */
	public String getData(String xpath)
	{
		try
		{
			// Evaluated against the document, not the wrapped node, so a relative path starts at
			// the document root even when this wraps an inner element.
			return XPathFactory.newInstance().newXPath().evaluate(xpath, getDoc());
		}
		catch (Exception ex)
		{
			Trace.println("invalid xpath '" + xpath + "'");
			Trace.println(ex);
			// An invalid expression returns the same empty string as a query that matches nothing.
			return "";
		}
	}

	public String toXML()
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter writer = new StringWriter();
			// Serialises only the wrapped node's subtree, indented and without the XML
			// declaration, which save adds.
			transformer.transform(new DOMSource(_node), new StreamResult(writer));
			return writer.toString();
		}
		catch (Exception ex)
		{
			Trace.println(ex);
			return "";
		}
	}

	public void save(String filename)
	{
		// If toXML fails, the file holds only the declaration; the declared encoding matches the
		// charset passed to fileSave.
		Util.fileSave(filename, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.getProperty("line.separator") + toXML(), "UTF-8");
	}

	public String toHTML()
	{
		return "";
	}

	@Override
	public String toString()
	{
		return toXML();
	}

	private static DocumentBuilder newBuilder() throws Exception
	{
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// parse errors are thrown to the caller, not printed on stderr
		builder.setErrorHandler(new ErrorHandler()
		{
			// Warnings alone are ignored, so a document that only raises warnings still loads.
			public void warning(SAXParseException ex) {}
			public void error(SAXParseException ex) throws SAXParseException { throw ex; }
			public void fatalError(SAXParseException ex) throws SAXParseException { throw ex; }
		});
		return builder;
	}

	private Node _node = null;
	private String _filename = "";
	private ArrayList<String> _attributes = new ArrayList<String>(0);
}
