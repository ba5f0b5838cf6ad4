/*
 * Enum singleton that, on first use, walks the dd directory under the working directory. It
 * gathers executable file names from the MasterTestScenario.xml files found in leaf directories,
 * then sorts them. CATALOG runs each listed executable to build its catalog.
 */
package vision.common.catalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import vision.common.files.Trace;

public enum Diagnostics {
  LIST;

  public ArrayList<String> getExecutables() {
    return (_executables);
  }

  private Diagnostics() {
    try {
      collectExecutables(new File("dd"));
      Collections.sort(_executables);
    } catch (Exception ex) {
      Trace.println(ex);
    }
  }

  private boolean isValidDirectory(File file) {
    // Dot-directories and directories named dictionaries, in any case, are neither descended into
    // nor counted as subdirectories.
    return (file.isDirectory() && !file.getName().startsWith(".") && !file.getName().equalsIgnoreCase("dictionaries"));
  }

    private void collectExecutablesInMasterTestScenario(File file) {
        try {
            vision.engine.TEST master_test_scenario = new vision.engine.TEST(file);
            ArrayList<vision.engine.TEST> tests = master_test_scenario.getAllTests();
            for (vision.engine.TEST test : tests) {
                // FileName values are de-duplicated across all scenario files.
                if (!_executables.contains(test.getAttributeValue("FileName"))) {
                    _executables.add(test.getAttributeValue("FileName"));
                }
            }
        } catch (Exception ex) {
            Trace.println(ex.getMessage());
        }
    }
    
  public void collectExecutables(File dir) {
    try {
      if(!isValidDirectory(dir)) 
        return;
      File[] subdirs = dir.listFiles();
      
      // count valid sub-directories
      int nb_valid_dirs = 0;
      for(File subdir : subdirs) {
        if(isValidDirectory(subdir)) {
          nb_valid_dirs++;
        } 
      }

      // if current dir has no valid subdir, look for MTS file
      if(nb_valid_dirs == 0) {
        File master_test_scenario_file = new File(dir + File.separator + "MasterTestScenario.xml");
        if(master_test_scenario_file.exists()) {        
          collectExecutablesInMasterTestScenario(master_test_scenario_file); 
        }
      }
      

        // Every entry is passed on, and plain files and excluded directories return at once
        // through the isValidDirectory check.
        for (File subdir : subdirs) {
            collectExecutables(subdir);
        }
    } catch (Exception ex) {
      Trace.println(ex.getMessage());
    }
  }

  private ArrayList<String> _executables = new ArrayList<String>(0);

  public static void main(String[] args) {
    try {
      for(String executable : Diagnostics.LIST.getExecutables()) {
        System.out.println(executable);
      }
    } catch (Exception e) {
      System.err.println(e);
    }
  }
}
