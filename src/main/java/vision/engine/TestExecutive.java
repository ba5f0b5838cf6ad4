/*
 * Runs a single Result and writes a log block for it to ResultFile: the device name, then the test
 * name and diagnostic file with its catalog version when a TEST is present, the begin and end
 * times, the elapsed seconds, and finally the result's own text. On the console it prints one
 * short "executing ... passed/failed" line per run. The static cancel flag is set by cancel() and
 * read by canceled(), but run() itself does not read it. The main method loads a master scenario,
 * expands it through TestGenerator, runs every result and prints a pass or fail summary.
 */
package vision.engine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vision.common.catalog.CATALOG;
import vision.common.files.Trace;
import vision.common.localization.GUIDictionary;
import vision.common.localization.ScenarioDictionary;
import vision.controller.Context;
import vision.controller.ResultFile;

public class TestExecutive
{
	/**
	 * Returns the result's pass state after the run. Any exception, including one thrown by
	 * result.run(), is traced and yields false, so a crashed run and a failed run look the same to
	 * the caller.
	 */
	public static boolean run(Result result)
	{
		try
		{
			GUIDictionary gui_dico = GUIDictionary.getInstance();
			ScenarioDictionary scenario_dico = ScenarioDictionary.getInstance();
			
			ResultFile.out.printSep();
			
			String device_name = result.getDD().getDeviceName();
			ResultFile.out.println(gui_dico.getMessage("Device: {0}", new String[] {scenario_dico.getMessage(device_name)}));
			
			// log the test name and the diagnostic name
			TEST test = result.getTEST();
			// Without a TEST, the name and diagnostic lines are skipped, but the device line, the
			// times and the result text are still written.
			if(test != null)
			{
				System.out.print("executing " + device_name + ": " + test.getAttributeValue("Name") + "... ");
				
				// The "executing" prefix was printed without a newline, so this ends that line
				// before any output produced during the run.
				if(Context.instance().showCDMOutput()) System.out.println();
				
				ResultFile.out.println(gui_dico.getMessage("Executing Test: {0}", new String[] {scenario_dico.getMessage(test.getAttributeValue("Name"))}));
				
				// write diagnostic name to the log...
				String diag_filename = test.getAttributeValue("FileName");
				String diag_version = CATALOG.getInstance().getVersion(diag_filename);
				ResultFile.out.println(gui_dico.getMessage("Diagnostic: {0} {1}", new String[] {diag_filename, diag_version}));
			}
			
			// this is used for the test timer
			Date begin_time = Calendar.getInstance().getTime();
			
			// log the test begin time
			ResultFile.out.println(gui_dico.getMessage("Test begin time: {0}", new String[] {sdf.format(begin_time)}));
			
			// run the test!
			result.run();
			
			// Completes the console line started by the "executing ...: name... " prefix.
			System.out.println(result.testPassed() ? "passed" : "failed");
			
			// this is used for the test timer
			Date end_time = Calendar.getInstance().getTime();
			
			// log the test end time
			ResultFile.out.println(gui_dico.getMessage("Test end time: {0}", new String[] {sdf.format(end_time)}));
			
			// log the test run time
			long run_time = (end_time.getTime()-begin_time.getTime())/1000;
			// Integer division drops the fraction, so 2,999 ms logs as 2 seconds and anything
			// under one second logs as 0.
			ResultFile.out.println(gui_dico.getMessage("Test run time: {0} seconds", new String[] {""+run_time}));
			
			ResultFile.out.print(result.toString());
			
			return result.testPassed();
		}
		catch(Exception e)
		{
			Trace.println(e);
		}
		
		return false;
	}
	
	/**
	 * marks the test execution as canceled
	 */
	public static void cancel()
	{
		_canceled = true;
	}
	
	/**
	 * returns true if cancel() was called
	 */
	public static boolean canceled()
	{
		return _canceled;
	}
	
	/**
	 * Volatile, so a cancel() made on one thread is seen by canceled() on another thread without
	 * locking.
	 */
	private static volatile boolean _canceled = false;
	
	/**
	 * Shared formatter for the begin and end timestamps, using a 24-hour clock to the second.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// ***********************************************************************
	// ***  APPLICATION FOR TESTING PURPOSE ONLY BELOW THIS LINE
	// ***********************************************************************
	public static void main(String[] args)
	{
		try
		{
			TEST master_test_scenario = new TEST(new File("dd\\10-dummy1\\MasterTestScenario.xml"));

			// The five-argument overload passes an empty requested-tests list, and all four allow
			// flags are false here.
			TestBase test_scenario = TestGenerator.preProcess(master_test_scenario, false, false, false, false);
			
			// A null scenario covers the case where preProcess failed.
			if(test_scenario == null || test_scenario.getNumberOfTests() == 0)
			{
				System.out.println("There is nothing to run");
				return;
			}
			
			ArrayList<TEST> tests = test_scenario.getTests();
			if(tests.isEmpty())
			{
				System.out.println("There is nothing to run");
				return;
			}
			
			ArrayList<Result> results = test_scenario.getResults();
			if(results.isEmpty()) return;
			
			Trace.println("TestExecutive up and running");
			
			Signal.cleanup();
			
			for(Result test_result : results)
			{
				test_result.run();
				System.out.println(test_result.toString());
			}
			
			Signal.cleanup();
			
			System.out.println();
			
			// Stops at the first failing result, so the failure message prints once and the
			// success message is reached only if every result passed.
			for(Result test_result : results)
			{
				if(test_result.testPassed()) continue;
				System.out.println("AT LEAST ONE TEST FAILED");
				return;
			}
			
			System.out.println("ALL TESTS PASSED");
		}
		catch(Exception ex)
		{
			System.err.println(ex.getMessage());
		}
	}
}
