package vision.engine;

import java.io.File;
import java.util.ArrayList;

import vision.common.files.Trace;

/**
 * The purpose of this class is to read a master test scenario and expand it into a simple test plan.
 * 
 */
public class TestGenerator
{
	/**
	 * Generates a test scenario from a master test scenario.
	 * @param master_test_scenario_file is the path to the master test scenario file
	 * @param allow_normal_user customer-only tests are kept only if true
	 * @param allow_repairman repair-only tests are kept only if true
	 * @param allow_online online-only tests are kept only if true
	 * @param allow_offline offline-only tests are kept only if true
	 * @param requested_tests only these tests will be included in the expanded test scenario
	 * @return the test scenario object, or null on error
	 */
	public static TestBase preProcess(
			File master_test_scenario_file,
			boolean allow_normal_user,
			boolean allow_repairman,
			boolean allow_online,
			boolean allow_offline,
			ArrayList<String> requested_tests)
	{
		// Failures while reading the file or pre-processing are traced rather than thrown, so
		// callers must handle a null result.
		try
		{
			TEST master_test_scenario = new TEST(master_test_scenario_file);
			return master_test_scenario.preProcess(allow_normal_user, allow_repairman, allow_online, allow_offline, requested_tests);
		}
		catch(Exception ex)
		{
			Trace.println(ex);
		}
		
		return null;
	}
	
	/**
	 * builds and returns a pre-processed test scenario based on the composite TEST object
	 * @param master_test_scenario is the composite TEST object where this pre-processor will start
	 * @param allow_normal_user customer-only tests are kept only if true
	 * @param allow_repairman repair-only tests are kept only if true
	 * @param allow_online online-only tests are kept only if true
	 * @param allow_offline offline-only tests are kept only if true
	 * @param requested_tests only these tests will be included in the expanded test scenario
	 * @return the test scenario object
	 */
	public static TestBase preProcess(
			TEST master_test_scenario,
			boolean allow_normal_user,
			boolean allow_repairman,
			boolean allow_online,
			boolean allow_offline,
			ArrayList<String> requested_tests)
	{
		// Unlike the File overload, this method catches nothing.
		return master_test_scenario.preProcess(allow_normal_user, allow_repairman, allow_online, allow_offline, requested_tests);
	}
	
	/**
	 * builds and returns a pre-processed test scenario based on the composite TEST object
	 * @param master_test_scenario is the composite TEST object where this pre-processor will start
	 * @param allow_normal_user customer-only tests are kept only if true
	 * @param allow_repairman repair-only tests are kept only if true
	 * @param allow_online online-only tests are kept only if true
	 * @param allow_offline offline-only tests are kept only if true
	 * @return the test scenario object
	 */
	public static TestBase preProcess(
			TEST master_test_scenario,
			boolean allow_normal_user,
			boolean allow_repairman,
			boolean allow_online,
			boolean allow_offline)
	{
		// Passes an empty requested-tests list. How an empty list is treated is decided by
		// TEST.preProcess.
		return master_test_scenario.preProcess(allow_normal_user, allow_repairman, allow_online, allow_offline, new ArrayList<String>(0));
	}

	// ***********************************************************************
	// ***  APPLICATION FOR TESTING PURPOSE ONLY BELOW THIS LINE
	// ***********************************************************************
	public static void main(String[] args)
	{
		try
		{
			TEST master_test_scenario = new TEST(new File("dd\\custom\\dummy1\\MasterTestScenario.xml"));

			System.out.println(master_test_scenario.toXML());
			
			// All four filters are false, so tests limited to a user type or to online/offline
			// mode are not kept.
			TestBase test_scenario = preProcess(master_test_scenario, false, false, false, false);
			
			if(test_scenario == null || test_scenario.getNumberOfTests() == 0)
			{
				System.out.println("There is nothing to run");
				return;
			}
			
			System.out.println(test_scenario.toXML());
			
			test_scenario.save("dd\\custom\\dummy1\\TestScenario.xml");
			
			System.out.println("This Test Scenario contains " + test_scenario.getNumberOfTests() + " tests.");
		}
		catch(Exception ex)
		{
			System.err.println(ex);
		}
	}
}
