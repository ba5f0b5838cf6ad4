/*
 * Base of the scenario nodes, built on XMLBase. getAllTests, getTests and getResults each create
 * an empty list and let the protected make* methods fill it by recursion through the tree. The
 * defaults here add nothing: preProcess returns null, so a node type that does not override it is
 * dropped from a preprocessed tree, and getNumberOfTests returns zero.
 */
package vision.engine;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Node;

import vision.common.files.XMLBase;

public class TestBase extends XMLBase
{
	public TestBase(Node node)
	{
		super(node);
	}

	public TestBase(String xml_string) throws Exception
	{
		super(xml_string);
	}

	public TestBase(File file, InputStream schema_input_stream) throws Exception
	{
		super(file, schema_input_stream);
	}

	public TestBase preProcess(boolean allow_normal_user, boolean allow_repairman, boolean allow_online, boolean allow_offline, ArrayList<String> requested_tests)
	{
		return null;
	}

	public ArrayList<TEST> getAllTests()
	{
		ArrayList<TEST> tests = new ArrayList<TEST>(0);
		
		makeAllTestList(tests);
		
		return tests;
	}

	public ArrayList<TEST> getTests()
	{
		ArrayList<TEST> tests = new ArrayList<TEST>(0);
		
		makeTestList(tests);
		
		return tests;
	}
	
	public ArrayList<Result> getResults()
	{
		ArrayList<Result> results = new ArrayList<Result>(0);
		
		makeResultList(results);
		
		return results;
	}
	
	public int getNumberOfTests()
	{
		return 0;
	}
		
	protected void makeAllTestList(ArrayList<TEST> tests)
	{
	}
	
	protected void makeTestList(ArrayList<TEST> tests)
	{
	}
	
	protected void makeResultList(ArrayList<Result> results)
	{
	}
}
