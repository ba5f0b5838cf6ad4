package vision.controller;

import java.util.ArrayList;

/**
 * Tracks a hierarchical list of devices and their sub-tests.
 *
 */
public enum TestScope
{
   /** Singleton identifier. */
   LIST;


   public void add(String devices_and_tests_input)
   {
      // Null or empty input adds nothing. Repeated calls append, and duplicates are kept.
      if(devices_and_tests_input == null)
      {
         return;
      }
      if(devices_and_tests_input.isEmpty())
      {
         return;
      }

      // format: device1:test1:test2:...,device2:test1,..,...
      String[] device_list = devices_and_tests_input.split(",");
      for(int i = 0; i < device_list.length; i++)
      {
         // Each entry is trimmed. Entries with empty names, such as the gap in "DEV5,,all", are
         // dropped.
         DeviceScope device = new DeviceScope(device_list[i].trim());
         if(device.isValid())
         {
            devices.add(device);
         }
      }
   }


   public ArrayList<String> getDeviceList()
   {
      ArrayList<String> device_list = new ArrayList(0);
      for(DeviceScope device : devices)
      {
         device_list.add(device.name);
      }

      return device_list;
   }


   public ArrayList<String> getTests(String device_id)
   {
      if(devices.size() == 0)
      {
         // A new empty list is returned when no device is listed or none matches. A match returns
         // the device's own list.
         return new ArrayList(0);
      }

      for(DeviceScope device : devices)
      {
         // The first match wins, ignoring case.
         if(device.getDeviceId().equalsIgnoreCase(device_id))
         {
            return device.getTests();
         }
      }
      return new ArrayList(0);
   }


   /**
    * Checks if a device_id is an included test scope.
    * If devices is empty then there is no device restriction: all devices are
    * therefore in scope.
    *
    * @param 
    * device_id
    * @return
    */
   public boolean isInTestScope(String device_id)
   {
      if(devices.size() == 0)
      {
         return true;
      }

      for(DeviceScope device : devices)
      {
         if(device.getDeviceId().equalsIgnoreCase(device_id))
         {
            return true;
         }
      }

      return false;
   }


   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("test scope: ");
      if(devices.size() == 0)
      {
         return sb.toString() + "(no device restriction)";
      }
      else
      {
         for(DeviceScope device : devices)
         {
            sb.append(device.toString());
         }
      }
      return sb.toString();
   }


   /**
    * Associates a list of tests with a device_id.
    */
   public class DeviceScope
   {
      /**
       * Creates a new device scope object using a command line entry like:
       * device:test1:test2:...
       * The device name "all" is mapped to "dd".
       *
       * @param device
       */
      public DeviceScope(String device)
      {
         // split() drops trailing empty strings. "DEV3:" yields only the name, "DEV4: ::" a name
         // and one blank test, and "DEV2::test21 : test22" the tests test21 and test22.
         String[] test_list = device.split(":");
         name = test_list[0].trim();
         if(name.equalsIgnoreCase("all"))
         {
            // "all" in any case is stored as "dd".
            name = "dd";
         }
         int test_count = test_list.length;

         if(test_count <= 1)
         {
            // one name: no tests defined: all tests are in scope.
            return;
         }

         tests = new ArrayList(test_count - 1); // test_count - device name
         for(int j = 1; j < test_count; j++)
         {
            String test = test_list[j].trim();
            // Blank test names are skipped, so tests can end up empty, which means no test
            // restriction.
            if(!test.isEmpty())
            {
               tests.add(test);
            }
         }
      }


      public String getDeviceId()
      {
         return name;
      }


      public ArrayList<String> getTests()
      {
         return tests;
      }


      public boolean isValid()
      {
         return name != null && !name.isEmpty();
      }


      @Override
      public String toString()
      {
         StringBuilder sb = new StringBuilder();
         sb.append(System.getProperty("line.separator") + "  " + name + ": ");
         if(tests == null || tests.size() == 0)
         {
            sb.append("(no test restriction)");
         }
         else
         {
            for(String test : tests)
            {
               sb.append(test + ", ");
            }

         }
         return sb.toString();
      }


      private String name = null;
      /**
       * Never null: an entry without tests keeps this empty list.
       */
      private ArrayList<String> tests = new ArrayList(0);
   }

   
   // devices in scope; empty means no device restriction
   private ArrayList<DeviceScope> devices = new ArrayList();
   
   
   public static void main(String[] args)
   {
      LIST.add("DEV1:test1,DEV2::test21 : test22,DEV3:,DEV4: ::");
      LIST.add("DEV5,,all:deviceless_test");

      System.out.println(LIST);
   }
}
