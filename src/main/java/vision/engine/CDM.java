/*
 * Collects the status output of a running test from an input stream on a background thread and
 * exposes it to the calling thread. The constructor starts a reader thread that appends every line
 * to a transcript and passes it to parseLine. parseLine recognises LogMessage, UpdatePercentage,
 * ReportFailure, TestFailed and EndOfTest lines and updates the volatile status fields. The caller
 * polls isEndOfTest or blocks in waitForEndOfTest, then reads the percentage, error codes, log
 * messages and transcript. End of test is reached on an EndOfTest line, at end of stream, or when
 * reading fails.
 */
package vision.engine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import vision.common.files.Trace;
import vision.common.localization.LogMessageDictionary;

public class CDM
{
  public CDM(InputStream is, String filename, boolean tee_to_stdout)
  {
    // initialize members
    _filename = filename;
    // Both fields are set before the thread is started, so the reader thread sees them.
    _tee_to_stdout = tee_to_stdout;

    // start CDM thread and return
    // this thread will pump cdm message from the given inputstream
    // and will fill various cdm informations e.g. update message,
    // error code and so on...
    Thread cdm_thread = new Thread("CDM thread")
    {
      public void run()
      {
        // try-with-resources closes the readers, and with them the given stream, when the thread
        // stops.
        try (InputStreamReader isr = new InputStreamReader(is);
             BufferedReader br = new BufferedReader(isr))
        {
          String line = null;

          do
          {
            line = br.readLine();

            if (line == null)
            {
              // end of stream: no more messages will come
              _EndOfTest = true;
              break;
            }

            // The raw line is stored, even for LogMessage lines whose echoed form is translated.
            _cdm_string += line + _newline;

            parseLine(line);
          }
          while (!isEndOfTest());
        }
        catch (Exception ex)
        {
          // the stream broke: no more messages will come
          Trace.println(ex);
          _EndOfTest = true;
        }
      }
    };

    cdm_thread.start();
  }


  public boolean getPassed()
  {
      // A test passes only when the last reported percentage is exactly 100 and neither failure
      // code was set; for example, 100 together with a TestFailed code still fails.
      return _UpdatePercentage == 100 && _ReportFailureErrorCode.length() == 0 && _TestFailedErrorCode.length() == 0;
  }
  
  public void waitForEndOfTest()
  {
    try
    {
      while (!isEndOfTest())
      {
        try
        {
          // Polls every 100 ms and returns only once the reader thread sets the end flag, so it
          // keeps waiting while the stream stays open without an EndOfTest line.
          Thread.sleep(100);
        }
        catch(Exception ex)
        {
          Trace.println(ex.getMessage());
        }
      }
    }
    catch(Exception ex)
    {
      Trace.println(ex.getMessage());
    }
  }


  public int getUpdatePercentage()
  {
    return _UpdatePercentage;
  }


  public boolean isEndOfTest()
  {
    return _EndOfTest;
  }


  public String getTestFailedErrorCode()
  {
    return _TestFailedErrorCode;
  }


  public String getReportFailureErrorCode()
  {
    return _ReportFailureErrorCode;
  }


  public String getErrorCode()
  {
    String error_code = getReportFailureErrorCode();

    // A ReportFailure code takes priority; the TestFailed code is returned only when no
    // ReportFailure code was seen.
    if (error_code.isEmpty())
    {
      error_code = getTestFailedErrorCode();
    }

    return error_code;
  }


  public String toString()
  {
    return _cdm_string;
  }

  
  private void parseLine(String line)
  {
    try
    {
      String output_line = line;

      if (line == null)
      {
        _EndOfTest = true;
      }
      else if (line.startsWith("LogMessage"))
      {
        // Offset 11 skips the keyword plus the one separator after it; the keywords below follow
        // the same rule, for example 16 plus 1 for UpdatePercentage.
        LogMessage log_message = new LogMessage(line.substring(11));//cut out LogMessage_

        _log_messages.add(log_message);

        // When a dictionary file name was given, the message is looked up there and, if found,
        // replaces the line only in the stdout echo.
        if (!_filename.isEmpty())
        {
          LogMessageDictionary diagnostic_dico = LogMessageDictionary.getInstance(_filename);
          String message = diagnostic_dico.getMessage(log_message);
          
          if (!message.isEmpty())
          {
            output_line = "LogMessage "+message;
          }
        }
      }
      else if (line.startsWith("UpdatePercentage"))
      {
        // Example: UpdatePercentage 45 stores 45; a non-numeric value throws, the catch traces it,
        // and the previous percentage is kept.
        _UpdatePercentage = Integer.parseInt(line.substring(17));//cut out UpdatePercentage_
      }
      else if (line.startsWith("ReportFailure"))
      {
        _ReportFailureErrorCode = parseReportFailure(line.substring(14));//cut out ReportFailure_
      }
      else if (line.startsWith("TestFailed"))
      {
        _TestFailedErrorCode = parseTestFailed(line.substring(11));//cut out TestFailed_
      }
      else if (line.startsWith("EndOfTest"))
      {
        _EndOfTest = true;
      }
      else
      {
        Trace.println("CDM parse: cannot parse line: "+line);
      }

      // The echo is skipped for any line whose parsing threw, since it sits inside the same try.
      if (_tee_to_stdout)
      {
        System.out.println("cdm: "+output_line);
      }
    }
    catch(Exception ex)
    {
      Trace.println(ex.getMessage());
    }
  }


  private String parseReportFailure(String line)
  {
    // Keeps the first whitespace-separated word with its double quotes removed, so "E42" detail
    // gives E42. A remainder that starts with a space yields an empty first word and therefore an
    // empty code.
    String[] words = line.split("\\s");
    String str = "";

    if (words.length > 0)
    {
      str = words[0];
      str = str.replace("\"", "");
      str = str.trim();
    }

    return str;
  }


  private String parseTestFailed(String line)
  {
    String[] words = line.split("\\s");
    String str = "";

    if (words.length > 0)
    {
      str = words[0];
      str = str.replace("\"", "");
      str = str.trim();
    }

    return str;
  }

  
  public ArrayList<LogMessage> getLogMessages()
  {
  	return _log_messages;
  }


  // line is of the form:
  // ERROR 12345 "parameter_using_double_quote_char" "parameter1" "parameter2"
  public class LogMessage
  {
    /**
     * Parses the level, the id and the quoted parameters. Example: ERROR 12345 "a" "b" gives level
     * ERROR and id 12345. The loop then strips a leading quote, takes a up to the next quote, and
     * jumps to the next " " separator while keeping the following opening quote, then takes b. A
     * missing space or quote stops parsing early and leaves the remaining fields empty.
     */
    LogMessage(String line)
    {
      String ln = line;
      int index = ln.indexOf(" ");

      if (index == -1) return;
      
      level = ln.substring(0,index);// "ERROR"
      ln = ln.substring(index+1);
      
      if (ln.isEmpty()) return;
      
      index = ln.indexOf(" ");
      
      if (index == -1) return;
      
      id = ln.substring(0,index);
      ln = ln.substring(index+1);
      
      if (ln.isEmpty()) return;
      
      while(!ln.isEmpty())
      {
      	ln = ln.substring(1);//skip first "
      	if (ln.isEmpty()) break;
      	index = ln.indexOf("\"");
      	if (index == -1) break;
      	parameters.add(ln.substring(0,index));
      	index = ln.indexOf("\" \"");
	    if (index == -1) break;
	    ln = ln.substring(index+2);
      }
    }
    
    public String getLevel()
    {
      return level;
    }
    
    public String getID()
    {
      return id;
    }
    
    public ArrayList<String> getParameters()
    {
      return parameters;
    }
    
    public String toString()
    {
      String str = level+" "+id;
      for(String parameter : parameters)
      {
      	str+=" "+parameter;
      }
      return str;
    }
    
    /**
     * Field initializers run before the constructor body, so its early returns leave these empty,
     * never null.
     */
    private String level = "";
    private String id = "";
    private ArrayList<String> parameters = new ArrayList<String>(0);
  }


  // members
  private boolean _tee_to_stdout = false;
  private String _filename = "";
  private volatile String _cdm_string = "";
  private volatile int _UpdatePercentage = 0;
  private volatile boolean _EndOfTest = false;
  private volatile String _ReportFailureErrorCode = "";
  private volatile String _TestFailedErrorCode = "";
  private ArrayList<LogMessage> _log_messages = new ArrayList<LogMessage>(0);
  /**
   * Platform line separator appended after each transcript line.
   */
  static final String _newline = System.getProperty("line.separator");
}
