package vision.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import vision.common.device_tables.ActualDeviceTables2;
import vision.common.device_tables.INSTANCE;
import vision.common.device_tables.PROPERTY;
import vision.common.device_tables.TABLE;
import vision.common.files.Trace;
import vision.common.files.Util;
import vision.engine.Result;
import vision.engine.Signal;
import vision.engine.TEST;
import vision.engine.TestBase;
import vision.engine.TestExecutive;
import vision.engine.TestGenerator;

/**
 * This class builds a device traversal tree by exploring the Device Definitions tree structure.
 *
 * This class is defined as a singleton class. To obtain a reference to this class, the
 * getInstance method is used.
 *
 */

public class DeviceDefinition
{
   /**
    * Returns an instance (a device_tree) for the current root Device Definition.
    * @return 
    */
   public static synchronized DeviceDefinition getInstance()
   {
      // Built on first access and cached. Synchronized so two callers cannot build two trees.
      // Every caller shares this tree until reset() clears it.
      if(root_device == null)
      {
         // The root has no parent and no requested tests. The constructor recurses through every
         // valid sub-folder.
         root_device = new DeviceDefinition(Context.instance().get("DeviceDefinitionsPath"), null, null);
         // root_device is already assigned here, so isRootDevice() marks this node as "(root)" in
         // the dump.
         Trace.println(ln + "device definitions:" + ln + root_device.toString());
         // toFile() writes to devices_filename, so it must be set before the debug dump below.
         devices_filename = Context.instance().get("workdir") + "devices.txt";
         if(Context.instance().isModeDebug())
         {
            // Only written in debug mode; main() writes it unconditionally.
            root_device.toFile(); // save device_tree in a file
         }
      }

      return root_device;
   }

   /**
    * Resets the device tree. A new instance will be created on the next getInstance access.
    */
   public static void reset()
   {
      root_device = null;
   }


   /**
    * Returns a string representation of this device definition.
    */
   public String toString(boolean full, boolean recursive)
   {
      // In full mode each field goes on its own line; otherwise each device takes one line.
      String sep = full ? ln : ", ";
      StringBuilder str = new StringBuilder();

      // Indentation is only added in the short form. The depth comes from the static indent
      // counter, which is raised around the recursion below.
      if(recursive && !full)
      {
         // add indentation
         for(int i = 0; i < indent; i++)
         {
            str.append("  ");
         }
      }

      str.append("device id " + device_id + (isRootDevice() ? " (root):" : ":"));
      str.append((full ? ln : " ") + "parent=" + (parent == null ? "(no parent)" : parent.device_id));
      str.append(sep + "device=" + device_type);
      str.append(sep + "index=" + device_index);
      str.append(sep + "name=" + device_name);
      str.append(sep + "inscope=" + in_scope);
      str.append(sep + "type=" + type);
      str.append(sep + "table=" + adt_table);
      str.append(sep + "instance=" + adt_instance);
      str.append(sep + "description=" + getDeviceDescription());
      str.append(sep + "path=" + path);
      str.append(sep + "icon=" + (absolute_icon_filename == null ? "(null)" : absolute_icon_filename));
      str.append(sep + "tests=" + getTestCount());

      str.append(sep + "mts=");
      if(master_test_scenario == null)
      {
         str.append("(null)");
      }
      else if(full)
      {
         str.append(ln + master_test_scenario.toXML());
      }
      else
      {
         str.append("(defined)");
      }

      str.append(sep + "scenario=");
      if(test_scenario == null)
      {
         str.append("(null)");
      }
      else if(full)
      {
         str.append(ln + test_scenario.toXML());
      }
      else
      {
         str.append("(defined)");
      }

      str.append(sep + "subdevs=" + sub_devices.size() + (sub_devices.size() > 0 ? ":" : ""));
      // The non-recursive form lists sub-device ids inline instead of expanding them.
      if(!recursive)
      {
         for(DeviceDefinition subdevice : sub_devices)
         {
            str.append(" " + subdevice.device_id);
         }
      }

      if(full)
      {
         str.append(ln);
      }
      str.append(ln);

      if(recursive)
      {
         // Children print one level deeper. The counter is lowered again so siblings start at the
         // same depth.
         indent++;
         for(DeviceDefinition subdevice : sub_devices)
         {
            str.append(subdevice.toString(full, recursive));
         }
         indent--;
      }

      return str.toString();
   }


   /**
    * Returns a short string representation of this device tree.
    */
   @Override
   public String toString()
   {
      return toString(false, true);
   }


   /**
    * Writes this class to a text file.
    */
   public void toFile()
   {
      try
      {
         // true as a second constructor argument appends to the file
         OutputStream fos = new FileOutputStream(devices_filename, false);

         PrintStream ps = new PrintStream(fos);

         ps.println("DEVICE DEFINITIONS");
         ps.println("");
         ps.println(toString(true, true));

         ps.close();
         fos.close();
      }
      catch(Exception ex)
      {
         // Failures only reach stderr; the caller is not told.
         System.err.println(ex.getMessage());
      }
   }


   /**
    * Returns a string of the icon file name if defined or null;
    * @return
    */
   public String getAbsoluteIconFilename()
   {
      return absolute_icon_filename;
   }

   /**
    * Returns the device with the given id in this subtree, or null.
    * @return
    */
   public DeviceDefinition getDevice(String deviceid)
   {
      // Ids match ignoring case. The search is depth-first and returns the first match in
      // sub-device order.
      if(device_id.equalsIgnoreCase(deviceid))
      {
         return this;
      }

      for(DeviceDefinition sub_device : sub_devices)
      {
         if(sub_device.getDevice(deviceid) != null)
         {
            return sub_device.getDevice(deviceid);
         }
      }
      return null;
   }


   /**
    * Returns either the device icon if it has been defined in the DDs or
    * the icon inherited from the parent device or null;
    * @return
    */
   public ImageIcon getIcon()
   {
      // Loaded on first call and then cached. An icon inherited from the parent at build time is
      // reused as is.
      if(icon == null && absolute_icon_filename != null)
      {
         icon = new ImageIcon(absolute_icon_filename);
      }
      return icon;
   }


   /**
    * Returns the sum of all defined unitary tests under this device node.
    * It recursively propagates down subdevices.
    * @return
    */
   public int getTestCount()
   {
      int test_count = 0;
      if(test_scenario != null)
      {
         // Only nodes with a scenario add tests, but sub-devices are summed even when this node
         // has one.
         test_count += test_scenario.getNumberOfTests();
      }

      for(DeviceDefinition sub_device : sub_devices)
      {
         test_count += sub_device.getTestCount();
      }
      return test_count;
   }


   /**
    * Returns the device id.
    * @return
    */
   public String getDeviceID()
   {
      return device_id;
   }


   /**
    * Returns the device type (the device id without index).
    * @return
    */
   public String getDeviceType()
   {
      return device_type;
   }

   /**
    * Returns device_name or, if not defined, the device type.
    * Example: disk, cpu
    * @return
    */
   public String getDeviceName()
   {
      // Both null and empty fall back to the device type.
      if(device_name == null)
      {
         return device_type;
      }
      if(device_name.isEmpty())
      {
         return device_type;
      }

      return device_name;
   }


   public File getDir()
   {
      return dir;
   }


   public String getCanonicalPath()
   {
      try
      {
         return dir.getCanonicalPath();
      }
      catch(Exception ex)
      {
         Trace.println(ex);
      }
      // Returns "" when the canonical path cannot be resolved; the error is traced.
      return "";
   }


   /**
    * Returns the device description from table or instance.
    * @return
    */
   public String getDeviceDescription()
   {
      // Without an instance, the Description of every table instance is joined, e.g. "Disk A, Disk
      // B". Instances without Description are skipped.
      if(adt_instance == null)
      {
         if(adt_table == null)
         {
            return "";
         }
         StringBuffer str_description = new StringBuffer();
         for(INSTANCE instance : adt_table.getInstances())
         {
            PROPERTY property = instance.getProperty("Description");
            if(property == null)
            {
               continue;
            }
            else
            {
               if(str_description.length() > 0)
               {
                  str_description.append(", ");
               }
               str_description.append( property.getFirstValueOfProperty());
            }
         } // for()
         return str_description.toString();
      }

      PROPERTY property = adt_instance.getProperty("Description");
      if(property == null)
      {
         return "";
      }

      return property.getFirstValueOfProperty();
   }


   /**
    * Returns true if the device is enabled or no ADT information is available
    * for this device.
    * A device is disabled when Enabled is "false", in any letter case.
    * @return
    */
   public boolean isDeviceEnabled()
   {
      if(adt_instance != null)
      {
         // instance information is available for this device
         // inspect its Enabled property
         PROPERTY property = adt_instance.getProperty("Enabled");
         if(property == null)
         {
            // if the Enabled property is not present, it is enabled
            return true;
         }

         if(property.getFirstValueOfProperty().equalsIgnoreCase("false"))
         {
            // an instance has Enabled=False/false
            return false;
         }
         else
         {
            // an instance has any other Enabled value
            return true;
         }

      }
      else if(adt_table != null)
      {
         // One instance without Enabled, or with any value other than false, enables the device. A
         // table with no instances gives false.
         for(INSTANCE instance : adt_table.getInstances())
         {
            PROPERTY property = instance.getProperty("Enabled");
            if(property == null)
            {
               // if the Enabled property is not present, it is enabled
               return true;
            }
            else if(property.getFirstValueOfProperty().equalsIgnoreCase("false"))
            {
               // check next instance
               continue;
            }
            else
            {
               // an instance has any other Enabled value
               return true;
            }
         }
         // all instances have Enabled=False/false
         return false;
      }

      // if ADT information is not available, it is enabled
      return true;
   }


   /**
    * Returns true if there is an instance information available or
    * visible ADT tables exist in this subtree.
    * @return 
    */
   public boolean isInformationAvailable()
   {
      return adt_instance != null || getADTTables().size() > 0;
   }


   public boolean isDevice()
   {
      // type is only set by setType(); null means neither "device" nor "script".
      return type == null ? false : type.equals("device");
   }


   public boolean isActualDevice()
   {
      // An actual device is a leaf of type "device". The constructor's table lookup depends on
      // this.
      return isDevice() && sub_devices.size() <= 0;
   }


   /**
    *
    * @return Test Scenario for this device definition node.
    */
   public TestBase getTestScenario()
   {
      return test_scenario;
   }


   /**
    *
    * @return Sub-devices.
    */
   public ArrayList<DeviceDefinition> getSubDevices()
   {
      return sub_devices;
   }


   /**
    *
    * @return Parent device.
    */
   public DeviceDefinition getParentDevice()
   {
      return parent;
   }


   /**
    *
    * @return True if this is the root of the tree.
    */
   public boolean isRootDevice()
   {
      // Compared by identity with the static root. While the tree is being built root_device is
      // still null, so this is false for every node.
      return this == root_device;
   }


   /**
    *
    * @return A list of the visible ADT tables of this device and its sub-devices.
    */
   public ArrayList<TABLE> getADTTables()
   {
      ArrayList<TABLE> tables = new ArrayList(0);

      // Indexed siblings share one table, so only an unindexed node or index 1 adds it. With gpu.1
      // and gpu.2, the gpu table is listed once.
      if(adt_table != null && device_index <= 1 && !adt_table.isTableHidden())
      {
         tables.add(adt_table);
      }

      for(DeviceDefinition sub_device : sub_devices)
      {
         tables.addAll(sub_device.getADTTables());
      }
      return tables;
   }


   /**
    * Returns true if all executed tests pass.
    * @return
    */
   public boolean run()
   {
      boolean pass = true;

      // A disabled device counts as passing, so it never fails the run.
      if(!isDeviceEnabled())
      {
         // device is disabled
         System.out.println("executing " + getDeviceName() + ": device is disabled");
         return true;
      }

      // A node with a scenario runs only its own tests; its sub-devices are not run.
      if(test_scenario != null)
      {
         // in here we reached an actual device with test scenario defined
         ArrayList<Result> results = test_scenario.getResults();
         if(results.isEmpty())
         {
            // this is the case of a device with a scenario without tests, i.e. <Scenario></Scenario>
            return true;
         }
         else
         {
            // execute only the elegible tests
            for(Result result : results)
            {
               result.setDD(this);
               // run() comes first so every test runs even after an earlier failure; "&& pass"
               // keeps the failure.
               pass = TestExecutive.run(result) && pass;
            }
         }
      }
      else
      {
         for(DeviceDefinition subdevice : sub_devices)
         {
            // Same order: every sub-device runs regardless of earlier results.
            pass = subdevice.run() && pass;
         }
      }

      return pass;
   }


   /**
    * Returns a recursive list of device definitions files
    * @return
    */
   public static String getCLIDevicesOptionList(String dd_path, int indent)
   {
      // here, in command line arguments, the root path is a full canconical
      // folder name.
      if(dd_path == null)
      {
         // A null path starts at the configured root folder.
         dd_path = Context.instance().get("DeviceDefinitionsPath");
      }

      File dd_file = new File(dd_path);

      StringBuilder device_list = new StringBuilder("");

      // indent + 1 levels of two spaces, so even the root is indented once.
      for(int i = 0; i < indent + 1; i ++)
      {
         device_list.append("  ");
      }

      // add en device entry in the option list
      String this_device = dd_file.getName().replaceFirst("^[0-9][0-9]*-", "");
      // The leading digits-and-dash prefix is removed as for device ids, so "03-gpu.2" is listed
      // as "gpu.2".
      device_list.append(this_device);

      // Only the root adds "all"; TestScope.DeviceScope maps "all" to "dd".
      if(indent == 0)
      {
         // root device has an additional option to force a full test execution
         device_list.append(", all");
      }
      device_list.append(ln);

      // recursively proceed to the end of file tree.
      for(File subdir : dd_file.listFiles())
      {
         if(subdir.isDirectory())
         {
            // These skips mirror isValidFile(). Keep both in step so the listed options match the
            // built tree.
            if(subdir.getName().startsWith("."))
            {
               continue;
            }
            if(subdir.getName().equalsIgnoreCase("dictionaries"))
            {
               continue;
            }

            device_list.append(getCLIDevicesOptionList(subdir.getAbsolutePath(), indent + 1));
         }
      }

      return device_list.toString();
   }


   /**
    * Builds the device tree.
    * @param dd_path
    */
   private DeviceDefinition(String dd_path, DeviceDefinition dd_parent, ArrayList<String> requested_tests)
   {
      File[] subdirs;

      // parent is set first because setIcon(), setType() and the scope check read it.
      parent = dd_parent;
      try
      {
         dir = new File(dd_path);

         // extract and store a device id (no number part of the folder name)
         device_id = dir.getName().replaceFirst("^[0-9][0-9]*-", "");
         // to allow several similar devices with the same parent device
         // split an ID with points uising the syntax: type.index
         // for instance, gpu.2 (this allows to identify which gpu information to use)
         device_type = device_id;
         // "03-gpu.2" gives id "gpu.2", type "gpu" and index 2. Without a dot the index stays 0.
         device_index = 0;

         int dot_index = device_id.lastIndexOf(".");
         // "> 0" stops a leading dot from producing an empty type. The last dot splits, so "a.b.3"
         // gives type "a.b".
         if(dot_index > 0)
         {
            device_type = device_id.substring(0, dot_index);
            String index_str = device_id.substring(dot_index + 1);
            device_index = Util.toInteger(index_str);
         }

         path = dir.getPath();

         // setName() falls back to device_type, so the type must be parsed before it.
         setName(dd_path);
         setIcon(dd_path);
         setType(dd_path);

         // With no device restriction, isInTestScope() is true for every id.
         boolean dev_explicitely_in_scope = Context.instance().isGUIFull() || TestScope.LIST.isInTestScope(this.device_id);
         
         // find if the parent device is in scope
         if(parent != null && parent.in_scope)
         {
            // Scope is inherited: once a node is in scope, its whole subtree is.
            this.in_scope = true;
         }
         else
         {
            this.in_scope = dev_explicitely_in_scope;
         }
         
         if(dev_explicitely_in_scope)
         {
            if(requested_tests == null)
            {
               // device tree root
               requested_tests = new ArrayList<String>(0);
            }

            requested_tests = TestScope.LIST.getTests(this.device_id);
         }
         
         File master_test_scenario_file = new File(dd_path + File.separator + "MasterTestScenario.xml");
         // master_test_scenario is loaded for every node with the file. The run scenario is only
         // built for in-scope nodes, so out-of-scope nodes keep a null test_scenario and count no
         // tests.
         if(master_test_scenario_file.exists())
         {
            master_test_scenario = new TEST(master_test_scenario_file);
            if(this.in_scope)
            {
               test_scenario = TestGenerator.preProcess(   master_test_scenario_file,
                                                           Context.instance().isModeCustomer(),
                                                           Context.instance().isModeRepair(),
                                                           Context.instance().isModeOnline(),
                                                           Context.instance().isModeOffline(),
                                                           requested_tests);
            }
         }

         // Sub-devices are built before the table lookup below, because isActualDevice() depends
         // on sub_devices being filled.
         subdirs = dir.listFiles();

         for(File subdir : subdirs)
         {
            if(subdir.isDirectory())
            {
               if(isValidFile(subdir))
               {
                  DeviceDefinition sub_device = new DeviceDefinition(subdir.getPath(), this, requested_tests);
                  // A sub-device whose constructor threw stays out of the tree, and so does
                  // everything beneath it.
                  if(sub_device.built)
                  {
                     sub_devices.add(sub_device);
                  }
               }
            }
         }

         // only if this is an "actual device"
         if(isActualDevice())
         {
            // link test with GUI table
            try
            {
               // A lookup that throws is treated like a missing table.
               adt_table = ActualDeviceTables2.getInstance().getTable(device_type);
            }
            catch(Exception e)
            {
               adt_table = null;
            }

            if(adt_table != null)
            {
               // Index 0 means no index, so only the table is linked. "gpu.2" also links the
               // instance looked up with index 2.
               if(device_index > 0)
               {
                  adt_instance = adt_table.getInstance(device_index);
               }
            }

            if(adt_table == null && test_scenario != null)
            {
               if(isDevice())
               {
                  Trace.println("WARNING: No ADT TABLE or INSTANCE found for " + this.device_id + " device");
               }
            }
         }

         // built is set last, so any exception above leaves it false.
         dd_count++;
         built = true;
      }

      catch(Exception ex)
      {
         // Build errors only reach stderr; the node is simply left out by its parent.
         System.err.println(ex.getMessage());
      }
   }


   /**
    *
    * Sets the name for this device. It looks for a text file named name.txt
    * in the device definition folder, otherwise the device type is used.
    */
   protected void setName(String dd_path)
   {
      // name.txt is matched ignoring case.
      for(File file : new File(dd_path).listFiles())
      {
         if(file.isFile())
         {
            if(file.getName().equalsIgnoreCase("name.txt"))
            {
               device_name = Util.fileReadLine(file);
               // An empty line falls back to the device type. The break stops the search at the
               // first name.txt.
               if(!device_name.isEmpty())
               {
                  // assign the name found
                  return;
               }
               break;
            }
         }
      }

      device_name = device_type;
   }


   /**
    *
    * Sets the icon for this device. It looks for a png file in the device
    * definition folder, otherwise the parent icon is inherited.
    */
   protected void setIcon(String dd_path)
   {
      boolean icon_found = false;
      // The first ".png" in listing order wins. File.listFiles() has no guaranteed order, and the
      // suffix match is case-sensitive.
      for(File file : new File(dd_path).listFiles())
      {
         if(file.isFile())
         {
            if(file.getName().endsWith(".png"))
            {
               try
               {
                  absolute_icon_filename = file.getCanonicalPath();
               }
               catch(IOException e)
               {
                  // The absolute path is used when the canonical path cannot be resolved.
                  absolute_icon_filename = file.getAbsolutePath();
               }
               icon_found = true;
               break;
            }
         }
      }

      // Without its own png a node inherits the parent's icon. A root without one keeps null.
      if(!icon_found && parent != null)
      {
         absolute_icon_filename = parent.absolute_icon_filename;
         icon = parent.icon;
      }
   }


   /**
    *
    * Sets the type for this device. The type is inherited by sub-devices;
    * otherwise it is derived from the "alldevices" and "allscripts" parameters.
    */
   protected void setType(String dd_path)
   {
      // The parent's type wins, so everything below the matching folder shares its type. Otherwise
      // only an exact, case-sensitive match sets it, and type stays null.
      if(parent != null && parent.type != null)
      {
         type = parent.type;
         return;
      }

      if(device_type.equals(Context.instance().get("alldevices")))
      {
         type = "device";
         return;
      }
      
      if(device_type.equals(Context.instance().get("allscripts")))
      {
         type = "script";
         return;
      }
   }
   
   
   /**
    * Discards file starting with '.' or dictionaries
    * @param subfile
    * @return
    */
   private boolean isValidFile(File subfile)
   {
      // Hidden folders and "dictionaries" (any case) never become devices.
      if(subfile.getName().startsWith("."))
      {
         return false;
      }

      if(subfile.getName().equalsIgnoreCase("dictionaries"))
      {
         return false;
      }
      return true;
   }


   /**
    * Returns a list of devices that contains test definitions.
    * If filter_disabled_device is true, disabled devices and their
    * sub-devices are left out.
    * @return 
    */
   public ArrayList<DeviceDefinition> getDDList(boolean filter_disabled_device)
   {
      ArrayList<DeviceDefinition> list_dds = new ArrayList<DeviceDefinition>(0);

      // do not expand the device tree with disabled devices.
      if(filter_disabled_device && !isDeviceEnabled())
      {
         // When filtering, a disabled node hides its whole subtree.
         return list_dds;
      }

      // A scenario node ends the branch for this list even if it has sub-devices.
      if(test_scenario != null)
      {
         // this is the last node of the tree since test scenario is defined here.
         list_dds.add(this);
         return list_dds;
      }

      for(DeviceDefinition sub_device : sub_devices)
      {
         list_dds.addAll(sub_device.getDDList(filter_disabled_device));
      }
      
      return list_dds;
   }


   /**
    * Returns a list of devices that contains test definitions.
    * Note: this is a query funciton. Disabled devices are not discarded
    * from the list.
    * @return
    */
   public ArrayList<DeviceDefinition> getDDList()
   {
      return getDDList(false);
   }


   /**
    *
    * @return The table in Actual Device Tables that matches device_type.
    */
   public TABLE getADTTable()
   {
      return adt_table;
   }

   
   /**
    *
    * @return The instance in Actual Device Tables matching device_type and index.
    */
   public INSTANCE getADTInstance()
   {
      return adt_instance;
   }


   // properties
   protected String device_id = null;
   protected String device_type = null; // without any index
   protected int device_index = 0; // 0 by default (no index defined)
   protected String device_name = null;
   protected String path = null;
   protected File dir = null;
   protected String absolute_icon_filename = null;
   protected ImageIcon icon = null;
   protected TEST master_test_scenario = null;
   protected TestBase test_scenario = null;
   protected boolean in_scope = false;
   protected DeviceDefinition parent = null;

   protected String type = null;

   protected TABLE adt_table = null; // matching table in the table definitions, or null
   protected INSTANCE adt_instance = null; // next table level if present in the table definitions

   protected ArrayList<DeviceDefinition> sub_devices = new ArrayList<DeviceDefinition>(0);
   private boolean built = false; // false when the node failed to build: it stays out of the tree

   private static DeviceDefinition root_device = null;
   private static String devices_filename = null;
   private static final String ln = System.getProperty("line.separator");
   /**
    * A static depth counter used only by toString(), shared by all nodes.
    */
   private static int indent = 0;
   /**
    * Counts nodes built since startup; reset() does not clear it.
    */
   private static int dd_count = 0;
   

   public static void main(String[] args)
   {
      System.out.println(getInstance().toString(false, true)); // prints device_tree to the console
      getInstance().toFile(); // save device_tree in a file
      // Drops the tree so the next getInstance() builds a new one.
      reset();

      Signal.cleanup();
   }
}
