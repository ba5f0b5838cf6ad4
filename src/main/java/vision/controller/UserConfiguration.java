package vision.controller;

import java.io.File;
import java.util.HashMap;

import vision.common.files.INIFile;
import vision.common.files.InvalidIniFileException;
import vision.common.files.Trace;

/**
 * Parser/container class for the user configuration file
 */
public class UserConfiguration extends HashMap<String,String>
{
  /**
   * single existing UserConfiguration instance
   */
  private static UserConfiguration instance = null;


  /**
   * default user configuration  file name
   */
  private static final String default_user_configuration_filename = "hpvhd.ini";


  /**
   * default user configuration section
   */
  private static final String default_user_configuration_section = "HPVHD";


  /**
   * serial version UID
   */
  private static final long serialVersionUID = 1L;


  /**
   * create and return a new UserConfiguration instance, replacing the existing one
   * @param filename : name of the user configuration INI file
   * @param section : name of the INI file section to parse
   * @return new UserConfiguration instance
   */
  public static synchronized UserConfiguration instance(String filename, String section)
  {
    // Always replaces the shared instance, so a later instance() call returns this configuration
    // rather than the defaults.
    instance = new UserConfiguration(filename, section);
    return instance;
  }


  /**
   * return existing or new UserConfiguration instance for default/fixed INI file section e.g. default_user_configuration_section
   * @return existing or new UserConfiguration instance
   */
  public static synchronized UserConfiguration instance()
  {
    // If the constructor throws, instance stays null and the next call retries the parse.
    if (instance == null)
    {
      // Null filename and section make the constructor fall back to hpvhd.ini and section HPVHD.
      instance = instance(null,null);
    }

    return instance;
  }


  /**
   * private (singleton) constructor
   * @param filename : name of the user configuration INI file
   * @param section : name of the INI file section to parse
   */
  private UserConfiguration(String filename, String section)
  {
    // initialize filename
    if (filename == null)
    {
      filename = default_user_configuration_filename;
    }

    // initialize section
    if (section == null)
    {
      section = default_user_configuration_section;
    }
    
    // LOG trace
    Trace.println("parse ["+section+"] from "+filename+" user config file");
    
    // check INI file
    File file = new File(filename);
    if (!file.canRead())
    {
      // The constructor declares no checked exception, so this propagates out of instance()
      // unchecked.
      throw new InvalidIniFileException("ERROR: missing or unreadable user configuration file '"+file.getAbsolutePath()+"'");
    }
    
    // parse INI file
    INIFile user_config = new INIFile(filename,"US-ASCII");

    // check if section found
    boolean section_found = false;
    String[] sections = user_config.getAllSectionNames();
    if (sections == null)
    {
      throw new InvalidIniFileException("ERROR: missing section '"+section+"' in user configuration file '"+filename+"'");
    }

    for(String s : sections)
    {
      // Section names match ignoring case, so HPVHD and hpvhd both pass this check.
      if (s.equalsIgnoreCase(section))
      {
        section_found = true;
      }
    }
    if (!section_found)
    {
      throw new InvalidIniFileException("ERROR: missing section '"+section+"' in user configuration file '"+filename+"'");
    }
 
    // section found, parse properties
    String[] properties = user_config.getPropertyNames(section);
    if (properties == null)
    {
        Trace.println("WARNING: No properties found in ini file "+filename+", section "+section);
        // A section with no properties still yields a valid, empty configuration.
        return;
    }

    for(String property : properties)
    {
      String value = user_config.getStringProperty(section,property);

      // A repeated property name keeps only the last value read.
      put(property,value);
    }
  }
  
    
  /**
   * launch instance check
   */
  public static void main(String[] args)
  {
    try
    {
      System.out.println("defaults: "+UserConfiguration.instance());
      System.out.println("successful parsing: "+UserConfiguration.instance("hpvhd.ini","HPVHD"));
      System.out.println("case section parsing: "+UserConfiguration.instance("hpvhd.ini","hpvhd"));
      // This call throws, so the catch prints its message and the next line never runs.
      System.out.println("wrong section parsing: "+UserConfiguration.instance("hpvhd.ini","toto"));
      System.out.println("wrong file parsing: "+UserConfiguration.instance("toto.ini","toto"));
    }
    catch(Exception ex)
    {
      System.err.println(ex.getMessage());
    }
  }
}
