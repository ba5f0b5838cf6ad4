package vision.controller;

import javax.swing.SwingUtilities;

import vision.common.catalog.CATALOG;
import vision.common.device_tables.ActualDeviceTables2;
import vision.common.files.NoSuchDeviceException;
import vision.common.files.Trace;
import vision.common.localization.DefectCodesDictionary;
import vision.common.localization.GUIDictionary;
import vision.engine.Signal;
import vision.gui.EULAWindow;
import vision.gui.InitWindow;
import vision.gui.LocalizationWindow;
import vision.gui.MainFrame;
import vision.gui.MessageDialog;

/**
* Singleton Controller class responsible to launch tests and gather and distribute results.
* Implements a simple Singleton design pattern using a public static class field.
*/
public enum Controller
{
	/**
	 * The single enum constant is the only Controller instance.
	 */
	INSTANCE;
	
	/**
	* Starts the application.
	*/
	public void start()
	{
		System.out.println("start");
		
		// Done on every start, including restarts, before anything is written for this run.
		ResultFile.out.trim(); //trim at the beginning in case it hasn't been closed properly at the end.
		
		//Loads the localization and EULA dialogs at the very beginning
		if (is_intro_done)
			reset();
		else {
			Context.instance().setTitle(); //no localization here yet.
			
			if (Context.instance().isGUIFull()) {
				new LocalizationWindow();
				
				Context.instance().setTitle(); // localization has been set
				
				if (Context.instance().isModeCustomer()) {
					EULAWindow eula_window = new EULAWindow();
					if (!eula_window.isAccepted()) {
						Trace.println("EULA rejected by user");
						System.exit(0);
					}
				}
			}
			// Set even when the GUI is not full, so every later start() goes through reset() and
			// skips the localization and EULA windows.
			is_intro_done = true;
		}
		
		startInitWindow(); //shows something to entertain the user
		
		// init() runs off the event dispatch thread, so the init window can repaint while hardware
		// discovery runs. start() returns at once.
		Thread init_worker = new Thread()
		{
			public void run()
			{
				Controller.this.init();
			}
		};
		init_worker.start();
	}
	
	/**
	* Stops the application.
	*/
	public void close()
	{
		if (main_frame != null) {
			main_frame.dispose();
			// Fields are cleared so that a second close() does nothing.
			main_frame = null;
		}
		
		if (init_window != null) {
			init_window.stop();
			init_window = null;
		}
	}
	
	/**
	* Restarts the application.
	*/
	public void reset()
	{
		System.out.println("reset");
		
		close();
		
		// The static tables and device definitions are cleared so that the next init() rebuilds
		// them.
		ActualDeviceTables2.reset();
		
		DeviceDefinition.reset();
		
		// reset percentages
		dd_progress = 0;
		invalid_devices_progress = 0;
		catalog_progress = 0;
		defect_codes_progress = 0;
		full_gui_specific_progress = 0;
		
	}
	
	
	/**
	* Initializes the application.
	* It triggers the controller facade to initialize all its delegates.
	*/
	public void init()
	{
		// Triggering lazy creation of all singleton objects we'll need later
		try {
			System.out.println("discover system hardware");
			ActualDeviceTables2.getInstance();
			dd_progress = 0;
			
			System.out.println("gather device definitions");
			DeviceDefinition.getInstance();
			if (DeviceDefinition.getInstance() == null) {
				throw new NoSuchDeviceException("ERROR: Could not create device definitions.");
			}
			dd_progress = 100;
			
			// verify all selected (or all) devices
			invalid_devices_progress = 0;
			boolean found_invalid_devices = false;
			String invalid_devices_list = "";
			// All unknown ids are collected first, so one error lists every invalid device.
			for (final String device_id : TestScope.LIST.getDeviceList()) {
				if (DeviceDefinition.getInstance().getDevice(device_id) == null) {
					invalid_devices_list += (" '" + device_id + "'");
					found_invalid_devices = true;
				}
			}
			if (found_invalid_devices) {
				throw new NoSuchDeviceException("ERROR: The following devices are invalid:" + invalid_devices_list);
			}
			
			// If no scheduled tests are present, stop execution and warn the user
			if (DeviceDefinition.getInstance().getTestCount() == 0) {
				String message = "No testable devices found on the system.";
				System.out.println(message);
				Trace.println(message);
				message = GUIDictionary.getInstance().getMessage(message);
				MessageDialog.pop(message, "info");
				// No tests is not an error. The process ends with status 0 after the info message.
				System.exit(0);
			}
			invalid_devices_progress = 100;
			
			catalog_progress = 0;
			CATALOG.getInstance();
			catalog_progress = 100;
			
			defect_codes_progress = 0;
			DefectCodesDictionary.getInstance();
			defect_codes_progress = 100;
			
			full_gui_specific_progress = 0;
			if (Context.instance().isGUIFull())
				{}; // reserved
			full_gui_specific_progress = 100;
			
			// the init window is created on the event dispatch thread: stop it there, after its creation
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// invokeLater runs tasks in order, so this runs after the task queued in
					// startInitWindow() that assigns init_window.
					if (init_window != null) {
						init_window.stop();
						init_window = null;
					}
				}
			});
			
			// Without a visible GUI, the tests run on this worker thread and the process exits
			// with 0 whether or not they passed.
			if (!startGUI()) {
				executeTests();
				
				System.exit(0);
			}
		}
		catch (Exception ex) {
			// Any failure during initialization ends the process with status 1 after showing the
			// message.
			System.err.println(ex.getMessage());
			Trace.println(ex);
			MessageDialog.pop(ex.getMessage(), "error");
			System.exit(1);
		}
	}
	
	/**
	* Initializes the startup GUI. It can be a window to show that stuff is happening.
	* @return false if it doesn't launch the window due to the current context settings,
	* true if it does.
	*/
	public boolean startInitWindow()
	{
		if (!Context.instance().isGUIVisible())
			return (false); //it is not a GUI application, nothing to show
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				init_window = new InitWindow();
			}
		});
		return (true);
	}
	
	/**
	* Initializes the main GUI, main window or frame is a more appropriate name.
	* @return false if it doesn't launch the GUI due to the current context settings,
	* true if it does.
	*/
	public boolean startGUI()
	{
		if (!Context.instance().isGUIVisible())
			return false; //it is not a GUI application, no GUI to start
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				main_frame = new MainFrame();
			}
		});
		return true;
	}
	
	/**
	* Returns the overall progress of the initialization procedures as a
	* percentage from 0 to 100.
	* The indicated percentages are weighted as:
	* 70% devices
	* 10% catalog
	*  5% defect codes
	*  5% device definitions
	*  5% invalid devices
	*  5% full GUI specific initializations
	* @return the current progress in %.
	*/
	public int getProgress()
	{
		// Weights sum to 100, so component values of 0 to 100 give a total of 0 to 100. For
		// example, devices at 50 and device definitions at 100 give (3500 + 500) / 100 = 40.
		// Integer division truncates.
		return (ActualDeviceTables2.getUpdatePercentage() * 70 +
						catalog_progress * 10 +
						defect_codes_progress * 5 +
						dd_progress * 5 +
						invalid_devices_progress * 5 +
						full_gui_specific_progress * 5) / 100;
	}
	
	
	/**
	* Executes the testing operation, defined by loops and devices or scripts settings.
	*/
	public void executeTests()
	{
		ResultFile.out.println("========================================================");
		ResultFile.out.println("Initiating tests");
		ResultFile.out.println(TestScope.LIST.toString());
		
		Signal.cleanup(); //remove stale files.
		
		int loops = Context.instance().getLoop();
		// A loop count of 0 runs no loop. The first failing loop stops the remaining ones.
		for (int loop = 1; loop <= loops; loop++) {
			System.out.println("execute tests, loop " + loop + "/" + loops);
			ResultFile.out.printSep();
			ResultFile.out.println("Loop: " + loop + "/" + loops);
			
			boolean pass = DeviceDefinition.getInstance().run();
			if (!pass)
				break;
		}
	}
	
	private MainFrame main_frame = null;
	private InitWindow init_window = null; //Ok to use them both as long as they aren't relatives in some way.
	private boolean is_intro_done = false;
	
	private int dd_progress = 0;
	private int invalid_devices_progress = 0;
	private int catalog_progress = 0;
	private int defect_codes_progress = 0;
	private int full_gui_specific_progress = 0;
	
	
	
	/**
	* Main method: starts the controller.
	*/
	public static void main(String[] args)
	{
		INSTANCE.start();
	}
}
