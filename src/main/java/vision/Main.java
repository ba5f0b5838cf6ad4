/*
 * Starts the application in a fixed order. Trace output is buffered until the command-line context
 * exists, then redirected to trace.txt in the work directory. Two command-line shortcuts print a
 * result and exit without any GUI. After that a shutdown hook is registered, the single-instance
 * lock is taken and GUI startup is handed to the Swing event dispatch thread. Any failure in this
 * sequence lands in a catch block that exits with status 1, except GracefulExitException, which
 * exits with status 0.
 */
package vision;

import java.nio.channels.OverlappingFileLockException;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import vision.common.files.GracefulExitException;
import vision.common.files.InvalidIniFileException;
import vision.common.files.NoSuchDeviceException;
import vision.common.files.Trace;
import vision.common.files.WarrantyID;
import vision.controller.Context;
import vision.controller.Controller;
import vision.controller.DeviceDefinition;
import vision.controller.SingleInstanceLocker;
import vision.engine.Signal;
import vision.gui.MessageDialog;

public class Main {
  public static void main(String[] args) {
    try {
      // Trace lines are held in memory because the work directory that names the trace file is
      // only known after Context has parsed the arguments below.
      Trace.toBuffer();

      //
      // START printing message to trace
      //      
      Trace.println("_________________________________");
      Trace.println();
      Trace.printtimestamp("BEGIN HPVHD - ");

      Trace.println("OS: arch=" + System.getProperty("os.arch") + ", name=" + System.getProperty("os.name") + ", ver=" + System.getProperty("os.version") + ", patch=" + System.getProperty("sun.os.patch.level"));
      Trace.println("Java: ver=" + System.getProperty("java.version") + " jvm=" + System.getProperty("java.vm.version") + " runtime=" + System.getProperty("java.runtime.version") + ", home=" + System.getProperty("java.home"));
      Trace.println("Locale: lang=" + System.getProperty("user.language") + ", country=" + System.getProperty("user.country") + ", variant=" + System.getProperty("user.variant"));
      
      // Builds the Context from the command-line arguments; every later Context.instance() lookup
      // in this method (Workdir, decode-wid, list-devices-params, fullname) reads from it.
      Context.instance(args);

      // Switches the trace from the memory buffer to trace.txt under the work directory; the flag
      // passed is true only when debug mode is off.
      Trace.toFile(Context.instance().get("Workdir") + "trace.txt", !Context.instance().isModeDebug());

      // 
      // Shortcuts, performed without GUI
      //      
      String wid = Context.instance().get("decode-wid");
      // An empty decode-wid value means the option was not given; otherwise the decoded data is
      // printed and the GracefulExitException ends the program with status 0, before the hook,
      // look and feel or lock are set up.
      if(!wid.isEmpty()) {
        System.out.println(WarrantyID.INSTANCE.getData(wid));
        throw new GracefulExitException();        
      }
      // Same print-and-exit shortcut, listing devices and scripts for the -devices option.
      if(!Context.instance().get("list-devices-params").isEmpty()) {
        System.out.println("list of supported devices and scripts for -devices option:");
        System.out.println(DeviceDefinition.getCLIDevicesOptionList(null,0));
        throw new GracefulExitException();              
      }
    
      // set Shutdown hook to perform tear down activities    
      Runtime.getRuntime().addShutdownHook(
        new Thread() 
        {
          @Override
          public void run() {
            // Runs when the JVM shuts down, including through the System.exit calls in the catch
            // blocks below, but only once it is registered, so the two shortcuts above never reach
            // it.
            Trace.println("shutdown");
            Signal.terminate();
            SingleInstanceLocker.LOCK.unlock();
            Trace.printtimestamp("END HPVHD - ");
            System.out.println("end hpvhd");
          }
        }
      ); // end of shutdown hook setup

      // The look and feel is set before the single-instance lock is taken, so the error dialog
      // shown when locking fails already uses the system look.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
  
      // Ensure that another instance of program is not running - if so, show error msg and exit
      SingleInstanceLocker.LOCK.lock();          
    
      /*
       * Schedule a job for the Swing event dispatch thread: creating and showing
       * this application's GUI.
       */
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // Controller startup runs on the event dispatch thread; main returns right after
          // scheduling it.
          Controller.INSTANCE.start();
        }
      });
      
    } catch(GracefulExitException ex) {
        // A graceful exit only records its message in the trace and ends with status 0.
        Trace.println(ex.getMessage());    
        System.exit(0);
    } catch(OverlappingFileLockException ex) {
          // A failed lock is taken to mean another instance is running; the message names the
          // program by the fullname context value.
          String error_msg = "The " + Context.instance().get("fullname") +" are already running. Exiting.";
          System.err.println(error_msg);
          Trace.println(error_msg);
          MessageDialog.pop(error_msg, "error");
          System.exit(1);
    } catch(IllegalArgumentException ex) {
        // This handler and the two that follow are identical: the message goes to stderr, the
        // trace and an error dialog, then the program exits with status 1.
        System.err.println(ex.getMessage());
        Trace.println(ex.getMessage());
        MessageDialog.pop(ex.getMessage(), "error");
        System.exit(1);
    } catch(InvalidIniFileException ex) {
        System.err.println(ex.getMessage());
        Trace.println(ex.getMessage());
        MessageDialog.pop(ex.getMessage(), "error");
        System.exit(1);
    } catch(NoSuchDeviceException ex) {
        System.err.println(ex.getMessage());
        Trace.println(ex.getMessage());
        MessageDialog.pop(ex.getMessage(), "error");
        System.exit(1);        
    } catch(Exception ex) {
        // Any other exception gets the same handling, except that the trace receives the exception
        // object rather than only its message.
        System.err.println(ex.getMessage());
        Trace.println(ex);  // print full stack to trace
        MessageDialog.pop(ex.getMessage(), "error");
        System.exit(1);
    }
  }
}
