/*
 * Tracks one scheduled run of a TEST leaf: run() records start and end times around TEST.run,
 * which either attaches a CDM that reads the launched program's output or sets an error code when
 * the program could not start. The status queries defer to the CDM once it is attached and fall
 * back to the stored error code otherwise, so a result with no CDM and an empty code reads as not
 * finished. toString turns this state into a localized report, adding defect-code details and the
 * translated CDM log when they exist.
 */
package vision.engine;

import java.util.Calendar;
import java.util.Date;

import vision.common.files.WarrantyID;
import vision.common.localization.DefectCodesDictionary;
import vision.common.localization.GUIDictionary;
import vision.common.localization.LogMessageDictionary;
import vision.controller.DeviceDefinition;

public class Result
{
	public Result(TEST test)
	{
		_test = test;
	}

	public boolean testExecutionIsComplete()
	{
		if(_cdm != null)
		{
			return _cdm.isEndOfTest();
		}

		// a test that got an error code without a CDM could not run: it is over
		return !_error_code.isEmpty();
	}
	
	/**
	 * Only a CDM that has reached end of test can report a pass, so a result that ended with only
	 * an error code counts as failed.
	 */
	public boolean testPassed()
	{
		if(_cdm != null)
		{
			if(_cdm.isEndOfTest())
			{
				return _cdm.getPassed();
			}
		}
		
		return false;
	}

	public void setErrorCode(String error_code)
	{
		_error_code = error_code;
	}
	
	/**
	 * Once a CDM is attached, each call overwrites the stored code with the CDM's, so a value
	 * given earlier to setErrorCode is replaced.
	 */
	public String getErrorCode()
	{
		if(_cdm != null)
		{
			_error_code = _cdm.getErrorCode();
		}
		
		return _error_code;
	}
		
	/**
	 * Zero without a CDM; toString shows an unfinished test at zero percent as waiting and at any
	 * other value as running.
	 */
	public int getUpdatePercentage()
	{
		if(_cdm != null)
		{
			return _cdm.getUpdatePercentage();
		}

		return 0;
	}

	public void setMessage(String message)
	{
		_message = message;
	}
	
	public String getMessage()
	{
		return _message;
	}

	public TEST getTEST()
	{
		return _test;
	}


	public void setCDM(CDM cdm)
	{
		_cdm = cdm;
	}

	public CDM getCDM()
	{
		return _cdm;
	}

	public Date getStartTime()
	{
		return _start_time;
	}

	public Date getEndTime()
	{
		return _end_time;
	}

	public void setTestCanceled(boolean canceled)
	{
		_cancel = canceled;
	}

	public boolean isCanceled()
	{
		return _cancel;
	}

	/**
	 * A finished test prints completion and status, and a failure with a non-empty code also
	 * prints the defect-code lookups keyed by that code. A finished test with both a CDM and a
	 * TEST also prints the CDM log, and messages that translate to an empty string are dropped.
	 */
	public String toString()
	{
		StringBuilder str = new StringBuilder();

		int update_percentage = getUpdatePercentage();
		GUIDictionary gui_dico = GUIDictionary.getInstance();

		if(testExecutionIsComplete())
		{
			str.append(gui_dico.getMessage("Completion: {0} %", new String[] {Integer.toString(update_percentage)}) + ln);

			if(testPassed())
			{
				str.append(gui_dico.getMessage("Status: {0}", new String[] {gui_dico.getMessage("PASSED")}) + ln);
			}
			else
			{
				str.append(gui_dico.getMessage("Status: {0}", new String[] {gui_dico.getMessage("FAILED")}) + ln);

				// Calling the getter here also refreshes _error_code from the CDM when one is
				// attached.
				String error_code = getErrorCode();

				if(!error_code.isEmpty())
				{
					str.append(gui_dico.getMessage("Error Code: {0}", new String[] {error_code}) + ln);

					DefectCodesDictionary defect_codes_dico = DefectCodesDictionary.getInstance();

					str.append(gui_dico.getMessage("Failure Code: {0}", new String[] {defect_codes_dico.getFailureCode(error_code)}) + ln);
					str.append(gui_dico.getMessage("Description: {0}", new String[] {defect_codes_dico.getDescription(error_code)}) + ln);
					str.append(gui_dico.getMessage("Reason: {0}", new String[] {defect_codes_dico.getReason(error_code)}) + ln);
					str.append(gui_dico.getMessage("Action: {0}", new String[] {defect_codes_dico.getAction(error_code)}) + ln);

					// The failure code is looked up again to find a warranty identifier, and an
					// empty identifier suppresses its line.
					String failure_id = WarrantyID.INSTANCE.getID(defect_codes_dico.getFailureCode(error_code));

					if(!failure_id.isEmpty())
					{
						str.append(gui_dico.getMessage("Failure Identifier: {0}", new String[] {failure_id}) + ln);
					}
				}
			}

			CDM cdm = getCDM();

			if(cdm != null)
			{
				TEST test = getTEST();

				if(test!=null)
				{
					str.append(gui_dico.getMessage("CDM Output:") + ln);

					// The log dictionary is chosen by the test's FileName, so each test program
					// has its own message catalog.
					LogMessageDictionary diagnostic_dico = LogMessageDictionary.getInstance(test.getAttributeValue("FileName"));

					for (CDM.LogMessage log_message : cdm.getLogMessages())
					{
						String message = diagnostic_dico.getMessage(log_message);

						if(!message.isEmpty())
						{
							str.append("\t" + message + ln);
						}
					}

					str.append("\t[end of cdm output]" + ln);
				}
			}
		}
		else
		{
			if(update_percentage==0)
			{
				str.append(gui_dico.getMessage("Status: {0}", new String[] {gui_dico.getMessage("WAITING")}) + ln);
			}
			else
			{
				str.append(gui_dico.getMessage("Status: {0}", new String[] {gui_dico.getMessage("RUNNING")}) + ln);
			}
		}

		return str.toString();
	}


	/**
	 * Blocks until TEST.run returns, which itself waits for the process and the CDM; with a null
	 * test neither time is set and both getters return null.
	 */
	public void run()
	{
		if(_test!=null)
		{
			_start_time = Calendar.getInstance().getTime();

			_test.run(this);

			_end_time = Calendar.getInstance().getTime();
		}
	}

	public void setDD(DeviceDefinition dd)
	{
		_dd = dd;
	}

	public DeviceDefinition getDD()
	{
		return _dd;
	}

	private DeviceDefinition _dd = null;
	private CDM _cdm = null;
	private TEST _test = null;
	/**
	 * Empty means no error; testExecutionIsComplete treats a non-empty code with no CDM as a
	 * finished run.
	 */
	private String _error_code = "";
	private String _message = "";
	private Date _start_time = null;
	private Date _end_time = null;
	private boolean _cancel = false;
	/**
	 * The platform line separator, appended after every report line.
	 */
	private static final String ln = System.getProperty("line.separator");
}
