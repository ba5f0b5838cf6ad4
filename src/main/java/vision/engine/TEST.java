/*
 * Models a node of an XML test scenario: a TEST with a FileName is a leaf that names a program to
 * launch, one without is a group, and child TEST and IF elements become subtests when the node is
 * built. preProcess walks the tree against user mode, online or offline mode, debug mode,
 * device-table data and the requested subtests, and returns a new filtered tree with resolved
 * arguments. That tree is expanded into Result objects by makeResultList, which honours Loop
 * counts and selection. Each Result then calls run, which starts the program and attaches a CDM to
 * its output.
 */
package vision.engine;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vision.common.device_tables.ActualDeviceTables2;
import vision.common.files.Resources;
import vision.common.files.Trace;
import vision.common.localization.DiagnosticDictionary;
import vision.common.localization.Dictionary;
import vision.controller.Context;

public class TEST extends TestBase
{
	public TEST(Node node)
	{
		super(node);

		// build needs the node set by the superclass constructor; it parses only direct children,
		// and each TEST child builds its own subtree in its constructor.
		build();
	}

	public TEST(String xml_string) throws Exception
	{
		super(xml_string);

		build();
	}

	public TEST(File file) throws Exception
	{
		// The file is loaded by XMLBase together with the master test scenario XSD from Resources.
		super(file, Resources.getMasterTestScenarioXSD());

		build();
	}

	/**
	 * Counts leaves that can be reached without passing a Loop="0" node, and ignores other loop
	 * counts and selection. For example, a group with Loop="3" holding two leaves gives 2, while
	 * makeResultList would give 6.
	 */
	public int getNumberOfTests()
	{
		String Loop = getAttributeValue("Loop");

		if(Loop.equals("0"))
		{
			return 0;
		}

		int nb_tests = 0;

		if(!getAttributeValue("FileName").isEmpty())
		{
			nb_tests++;
		}

		for(TestBase test : _subtests)
		{
			nb_tests += test.getNumberOfTests();
		}

		return nb_tests;
	}
	
	/**
	 * The program runs in its own directory, and each argument is passed as a separate array
	 * element rather than as one command string. The method returns only after the process exits
	 * and the CDM reports end of test.
	 */
	public void run(Result result)
	{
		try
		{
			String filename = getAttributeValue("FileName");
			String arguments_string = getAttributeValue("Arguments");
			// Adds -locale=<current dictionary locale> unless the Arguments string already carries
			// one.
			arguments_string = appendLocale(arguments_string);
			Arguments arguments = new Arguments(arguments_string);
			
			File file = new File(filename);
			if(!file.exists())
			{
				result.setErrorCode("990510");
				result.setMessage("File " + filename + " not found");
				return;
			}
			
			String executable_dir = file.getParent();
			
			// This joined string is only written to the trace; the launch uses the list built
			// below.
			String command = file.getAbsolutePath() + " " + arguments.toString();
			
			Trace.println(command);
			
			ArrayList<String> command_line = new ArrayList<String>(0);
			command_line.add(file.getAbsolutePath());
			for(Argument argument : arguments.getArguments())
			{
				command_line.add(argument.toString());
			}
			
			Process process = Runtime.getRuntime().exec(command_line.toArray(new String[0]), null, new File(executable_dir));
			
			// The CDM is created and given to the result before waitFor, so the output is read
			// while the process runs and status queries can see progress.
			CDM cdm = new CDM(process.getInputStream(), filename, Context.instance().showCDMOutput());
			result.setCDM(cdm);
			
			process.waitFor();
			
			cdm.waitForEndOfTest();
		}
		catch(Exception ex)
		{
			Trace.println(ex);
			// the test could not run: it fails as if its program were missing
			result.setErrorCode("990510");
			result.setMessage(ex.getMessage());
		}
	}	

	public TestBase preProcess(boolean allow_normal_user, boolean allow_repairman, boolean allow_online,
														boolean allow_offline, ArrayList<String> requested_tests)
	{
		// Exists holds a device-table path; an empty lookup drops this node together with its
		// whole subtree.
		String exist = getAttributeValue("Exists");
		if(!exist.isEmpty())
		{
			String exists_value = getXpathValue(exist);
			if(exists_value.isEmpty())
			{
				Trace.println("test '" + getAttributeValue("Name") + "' filtered out: '" + exist + "' doesn't exist");
				return null;
			}
		}
		
		if(getAttributeValue("FileName").isEmpty())
		{
			return preProcessGroup(allow_normal_user, allow_repairman, allow_online, allow_offline, requested_tests);
		}

		return preProcessLeaf(allow_normal_user, allow_repairman, allow_online, allow_offline, requested_tests);
	}
	
	/**
	 * Builds a fresh group node that copies only Name and Loop, then adds each child's
	 * preprocessed form. Children that are filtered out are skipped, but the group is kept even
	 * when it ends up empty; an exception returns null.
	 */
	private TestBase preProcessGroup(boolean allow_normal_user, boolean allow_repairman, boolean allow_online,
																	 boolean allow_offline, ArrayList<String> requested_tests)
	{
		try
		{
			if(!runTestModeFiltering(allow_normal_user, allow_repairman, allow_online, allow_offline))
			{
				return null;
			}
			
			// A new DOM is built from scratch so the filtered tree shares no nodes with the source
			// scenario; add moves the children into its document.
			TEST test = new TEST("<TEST/>");
			
			copyAttribute(test, "Name");
			copyAttribute(test, "Loop");					
		
			for (TestBase subtest : _subtests)
			{
				TestBase preprocessed_subtest = subtest.preProcess(allow_normal_user, allow_repairman, allow_online, allow_offline, requested_tests);
				if(preprocessed_subtest != null)
				{
					test.add(preprocessed_subtest);
				}
			}
			
			return test;
		}
		catch(Exception ex)
		{
			Trace.println(ex);
		}
		return null;
	}
	
	/**
	 * A leaf survives the mode filters only if its program file exists and, when requested_tests
	 * is non-empty, only if its -subtest value matches one entry. A null or empty list accepts
	 * every leaf. The copy keeps Name, Loop and FileName, and gets its Arguments only through
	 * resolution.
	 */
	private TestBase preProcessLeaf(boolean allow_normal_user, boolean allow_repairman, boolean allow_online, boolean allow_offline, ArrayList<String> requested_tests)
	{
		try
		{
			if(!runTestModeFiltering(allow_normal_user, allow_repairman, allow_online, allow_offline))
			{
				return null;
			}
			
			String filename = getAttributeValue("FileName");
			File file = new File(filename);
			if (!file.exists())
			{
				Trace.println("test '" + getAttributeValue("Name") + "' filtered out: missing exe " + filename);
				return null;
			}
		
			boolean is_test_requested = true;
			
			// Matching ignores case: a requested "test1" accepts Arguments "-subtest=Test1".
			if(requested_tests!=null && requested_tests.size()>0)
			{				
				is_test_requested = false;
				String test_name = getSubtest();
				
				for (String requested_test : requested_tests)
				{
					if(test_name.equalsIgnoreCase(requested_test))
					{
						is_test_requested=true;
						break;
					}
				}
			}
			
			if(!is_test_requested)
			{
				Trace.println("test '" + getAttributeValue("Name") + "' filtered out: test is not requested");
				return null;
			}
			
			TEST test = new TEST("<TEST/>");
			
			copyAttribute(test, "Name");
			copyAttribute(test, "Loop");					
			copyAttribute(test, "FileName");
			
			if(resolveVariablesAndCopy(test, "Arguments"))
			{
				return test;
			}
		}
		catch(Exception ex)
		{
			Trace.println(ex);
		}
		return null;
	}
	
	/**
	 * Each *Only flag takes effect only when it is exactly "true". CustomerOnly and NormalUserOnly
	 * both depend on allow_normal_user, RepairOnly and RepairmanOnly on allow_repairman, and
	 * DebugOnly on the context's debug mode. The first failing check rejects the test.
	 */
	private boolean runTestModeFiltering(boolean allow_normal_user, boolean allow_repairman, boolean allow_online, boolean allow_offline)
	{
		if(getAttributeValue("CustomerOnly").equals("true") && !allow_normal_user)
		{
			Trace.println("test '" + getAttributeValue("Name") + "' filtered out: customer only test");
			return false;
		}
		
		if(getAttributeValue("NormalUserOnly").equals("true") && !allow_normal_user)
		{
			Trace.println("test '" + getAttributeValue("Name") + "' filtered out: customer only test");
			return false;
		}
		
		if(getAttributeValue("RepairOnly").equals("true") && !allow_repairman)
		{
			Trace.println("test '" + getAttributeValue("Name") + "' filtered out: repair only test");
			return false;
		}
		
		if(getAttributeValue("RepairmanOnly").equals("true") && !allow_repairman)
		{
			Trace.println("test '" + getAttributeValue("Name") + "' filtered out: repair only test");
			return false;
		}
		
		if(getAttributeValue("OfflineOnly").equals("true") && !allow_offline)
		{
			Trace.println("test '" + getAttributeValue("Name") + "' filtered out: offline only test");
			return false;
		}
		
		if(getAttributeValue("OnlineOnly").equals("true") && !allow_online)
		{
			Trace.println("test '" + getAttributeValue("Name") + "' filtered out: online only test");
			return false;
		}

		if(getAttributeValue("DebugOnly").equals("true") && !Context.instance().isModeDebug())
		{
			Trace.println("test '" + getAttributeValue("Name") + "' filtered out: debug only test");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Splits Arguments on single spaces and returns the trimmed value after '=' in the first token
	 * named -subtest, ignoring case. For example, " -subtest=Test1 -toto=1" gives "Test1"; a
	 * missing token gives "".
	 */
	public String getSubtest()
	{
		String arguments_attribute = getAttributeValue("Arguments");
		if(arguments_attribute.isEmpty())
		{
			return "";
		}
		
		String[] params = arguments_attribute.split(" ");
		
		for (String param : params)
		{
			String[] pair =  param.split("=");
			if(pair[0].trim().equalsIgnoreCase("-subtest"))
			{
				return pair[1].trim();
			}
		}
		
		return "";
	}
		
	/**
	 * Collects every leaf, whatever its Loop value or selection.
	 */
	public void makeAllTestList(ArrayList<TEST> tests)
	{
		if(!(getAttributeValue("FileName").isEmpty()))
		{
			tests.add(this);
		}

		for(TestBase test : _subtests)
		{
			test.makeAllTestList(tests);
		}
	}

	/**
	 * Stops at Loop="0" but ignores other counts, so a leaf appears once however many times it
	 * loops.
	 */
	protected void makeTestList(ArrayList<TEST> tests)
	{
		String Loop = getAttributeValue("Loop");
		
		if( Loop.equals("0") )
		{
			return;
		}

		if( !getAttributeValue("FileName").isEmpty() )
		{
			tests.add(this);
		}

		for(TestBase test : _subtests)
		{
			test.makeTestList(tests);
		}		
	}

	
	/**
	 * Loop repeats this node's own result and its whole subtree, so nested counts multiply: a
	 * group with Loop="2" around a leaf with Loop="3" gives 6 results. A non-numeric Loop is
	 * traced and treated as 1, and a negative one gives none. An unselected node excludes its
	 * subtree.
	 */
	protected void makeResultList(ArrayList<Result> results)
	{
		if(!isSelected())
		{
			return;
		}
		
		String Loop = getAttributeValue("Loop");

		if( Loop.equals("0") )
		{
			return;
		}

		int loop = 1;
		if( !Loop.isEmpty() )
		{
			try
			{
				loop = Integer.parseInt(Loop);
			}
			catch (Exception ex)
			{
				Trace.println(ex);
			}
		}
		
		for(int i=0; i<loop; i++)
		{
			if(!getAttributeValue("FileName").isEmpty())
			{
				results.add(new Result(this));
			}

			for(TestBase test : _subtests)
			{
				test.makeResultList(results);
			}
		}
	}
	private String appendLocale(String arguments)
	{
		if(arguments.contains("-locale="))
		{
			return arguments;
		}
		
		return arguments + " -locale=" + Dictionary.getLocale();
	}

	/**
	 * Empty values are not copied, so an absent attribute and an empty one end up the same in the
	 * copy.
	 */
	private void copyAttribute(TEST test, String name)
	{
		String value = getAttributeValue(name);
		if(!value.isEmpty())
		{
			test.setAttributeValue(name, value);
		}
	}
	
	/**
	 * Any lookup failure becomes "", which callers treat as missing data and use to filter the
	 * test out.
	 */
	private String getXpathValue(String value)
	{
		try
		{
			return ActualDeviceTables2.getInstance().getData(value);
		}
		catch (Exception ex)
		{
			Trace.println(ex);
		}
		
		return "";
	}
	
	// Replaces each $VAR{name}$ marker with the matching context value
	private String resolveContextVariable(String input)
	{
		if(input == null || input.isEmpty())
		{
			return "";
		}
		
		String output = input;
		
		String marker_begin = "$VAR{";
		String marker_end = "}$";
		
		try
		{
			// Each pass takes the first marker. An unterminated marker stops the loop and returns
			// what has been replaced so far, an unset variable is replaced by "" with a warning
			// trace, and any exception returns the untouched input.
			while(output.contains(marker_begin))
			{
				String variable = output.substring(output.indexOf(marker_begin) + marker_begin.length());
				
				if(!variable.contains(marker_end))
				{
					return output;
				}
				
				variable = variable.substring(0, variable.indexOf(marker_end));
				
				String value = Context.instance().get(variable);
								
				if(value.isEmpty())
				{
					Trace.println((value.isEmpty() ? "WARNING: " : "") + "intepreted '" + getAttributeValue("Name") + "' test variable: " + variable + " = '" + value + "'");
				}
				
				// String.replace substitutes every occurrence of this marker, so a variable used
				// twice is resolved in one pass.
				output = output.replace(marker_begin + variable + marker_end, value);
			}
		}
		catch (Exception ex)
		{
			Trace.println(ex);
			return input;
		}
		
		return output;
	}
	
	// Resolves #XPATH#...#XPATH# markers, then context variables; false filters the test out
	private boolean resolveVariablesAndCopy(TEST test, String name)
	{
		try
		{
			String value = getAttributeValue(name);
			if(value.isEmpty())
			{
				return true;
			}
			
			String xpath_marker_begin = "#XPATH#";
			String xpath_marker_end = "#XPATH#";
			
			// The begin and end markers are the same text, so "-p=#XPATH#x#XPATH#" with x mapped
			// to "5" becomes "-p=5". An unpaired marker or an empty lookup filters the test out.
			while(value.contains(xpath_marker_begin))
			{
				String xpath = value.substring(value.indexOf(xpath_marker_begin) + xpath_marker_begin.length());
				
				if(!xpath.contains(xpath_marker_end))
				{
					Trace.println("test '" + getAttributeValue("Name") + "' filtered out: invalid xpath");
					return false;
				}
			
				xpath = xpath.substring(0, xpath.indexOf(xpath_marker_end));
					
				String xpath_value = getXpathValue(xpath);
				
				if(xpath_value.isEmpty())
				{
					Trace.println("test '" + getAttributeValue("Name") + "' filtered out: xpath '" + xpath + "'");
					return false;
				}
					
				value = value.replace(xpath_marker_begin + xpath + xpath_marker_end, xpath_value);
			}
			
			// Context variables are resolved only after every XPath marker is gone, so text
			// inserted from a context value is never scanned for XPath markers.
			test.setAttributeValue(name, resolveContextVariable(value));
			
			return true;
		}
		catch(Exception ex)
		{
			Trace.println(ex);
			Trace.println("WARNING: test '" + getAttributeValue("Name") + "' filtered out: xpath resolver failed");
		}
		return false;
	}
	
	/**
	 * Selection is read only by makeResultList; an unselected node still counts in getTests,
	 * getAllTests and getNumberOfTests.
	 */
	public void select(boolean select)
	{
		execute_test = select;
	}
	
	public boolean isSelected()
	{
		return execute_test;
	}

	/**
	 * The child's node is adopted into this document before being appended, because a DOM node
	 * cannot be appended across documents; this keeps the DOM and _subtests in step.
	 */
	private void add(TestBase test)
	{
		if(test != null)
		{
			getDoc().adoptNode(test.getNode());
			getNode().appendChild(test.getNode());

			_subtests.add(test);
		}
	}
	
	/**
	 * Only TEST and IF elements map to nodes; text, comments and other elements give null, which
	 * build skips.
	 */
	public static TestBase parse(Node node) 
	{
		TestBase test = null;
		
		String node_name = node.getNodeName();
		
		if(node_name.equals("TEST"))
		{
			test = new TEST(node);
		}
		else if(node_name.equals("IF"))
		{
			test = new IF(node);
		}
		return test;
	}
	

	/**
	 * Each call appends the parsed direct children to _subtests.
	 */
	public void build()
	{
		NodeList nList = getNode().getChildNodes();

		for (int i=0; i<nList.getLength(); i++)
		{
			TestBase test = parse( nList.item(i) );

			if(test != null)
			{
				_subtests.add(test);
			}
		}
	}

	/**
	 * Looks up "<subtest>/<attribute>" in the program's catalog; for example, -subtest=Test1 and
	 * "Description" give the key "Test1/Description". Without a -subtest value the result is "".
	 */
	public String getDiagnosticDictionaryTestMessage(String attribute_name)
	{
			Arguments arguments = new Arguments(getAttributeValue("Arguments"));

			Argument argument = arguments.getArgument("-subtest");
			if(argument != null)
			{
				String subtest_name = argument.getValue();

				if(!subtest_name.isEmpty())
				{
					return getCatalogDiagnosticMessage(subtest_name+"/"+attribute_name);
				}
			}

			return "";
	}

	/**
	 * The diagnostic dictionary is chosen by the program's parent directory; a missing program
	 * file or dictionary gives "".
	 */
	public String getCatalogDiagnosticMessage(String attribute_name)
	{
		String filename = getAttributeValue("FileName");

		File file = new File(filename);

		if(file.exists())
		{
			DiagnosticDictionary diag_dic = DiagnosticDictionary.getInstance(file.getParent());

			if(diag_dic!=null)
			{
				return diag_dic.getMessage(attribute_name, "");
			}
		}

		return "";
	}


	/**
	 * Children in document order; in a preprocessed tree only surviving children are held.
	 */
	protected ArrayList<TestBase> _subtests = new ArrayList<TestBase>();
	/**
	 * Starts out true, so every node produces results until it is deselected.
	 */
	protected boolean execute_test = true;

	/**
	 * Builds an in-memory scenario and prints it, then prints the tree that preProcess returns
	 * with every mode disallowed and no requested tests. Finally it prints the report of each
	 * Result expanded from that tree.
	 */
	public static void main(String[] args)
	{
		try
		{
			TEST element = new TEST(
				"<TEST Loop=\"10\">"+
					"<IF><CONDITION FileExists=\"\\vision\\PT\\flags\\odd.flg\"></CONDITION>"+
					"<THEN><TEST Name=\"T1\"/></THEN>"+
					"<ELSE><TEST Name=\"T2\" Loop=\"10\" FileName=\"DL\\dummy-diags\\dummy-diags.exe\" Arguments=\" -subtest=Test1 -x$VAR{totovar}$ -toto=1\"/></ELSE>"+
		            "</IF>"+
            "</TEST>"
      );

			System.out.println( element.toXML() );

			TestBase test_scenario = element.preProcess(false, false, false, false, new ArrayList<String>(0));
			
			System.out.println( test_scenario.toXML() );

			ArrayList<Result> results = new ArrayList<Result>(0);
			test_scenario.makeResultList(results);

			int index = 0;
			for (Result result : results)
			{
				System.out.println(index++ + ":  " + result.toString());
			}
		}
		catch(Exception ex)
		{
			System.err.println(ex);
		}
	}
}
