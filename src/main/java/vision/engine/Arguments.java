/*
 * Splits one command-line style string of name=value pairs into a list of Argument objects and
 * looks them up by exact name. The constructor consumes the string from left to right, cutting one
 * name and one value per pass until nothing is left. getArgument and toString only read the
 * resulting list. Names keep whatever precedes the equals sign, so a leading dash is part of the
 * name.
 */
package vision.engine;

import java.util.ArrayList;

import vision.common.files.Trace;

public class Arguments
{
    /**
     * Parsed pairs in input order; set to an empty list before parsing starts, so it is never null
     * after construction, even when the input is null or malformed.
     */
    private ArrayList<Argument> _arguments;


    public Arguments(String arguments)
    {
        try
        {
            _arguments = new ArrayList<Argument>(0);

            String arguments_string = arguments.trim();

            // Each pass removes one name=value pair from the front of arguments_string; the loop
            // ends once the trimmed remainder is empty.
            while (!arguments_string.isEmpty())
            {
                // get argument name
                int name_end = arguments_string.indexOf("=");
                // The name is everything before the first equals sign; with no equals sign left,
                // indexOf gives -1, substring throws, and the catch below keeps only the pairs
                // parsed so far.
                String name = arguments_string.substring(0, name_end);
                arguments_string = arguments_string.substring(name_end + 1);

                // check argument type and extract argument value
                String value = "";
                if (arguments_string.startsWith("\""))
                {// value surrounded by a quoted string
                    // Searches for the closing quote starting just after the opening one, and
                    // quotes cannot be escaped. Example: for "PC x" -a=1 the closing quote sits at
                    // 4 in the shortened string, so the value is characters 1 to 4, PC x, and the
                    // remainder restarts at 6, giving -a=1.
                    int value_end = arguments_string.substring(1).indexOf("\"");
                    value = arguments_string.substring(1, value_end + 1);
                    arguments_string = arguments_string.substring(value_end + 2).trim();
                }
                else
                {// value not surrounded by a quoted string
                    // An unquoted value runs to the next space, or to the end of the string when
                    // it is the last pair.
                    int value_end = arguments_string.indexOf(" ");
                    if (value_end == -1)
                    {
                        value = arguments_string;
                        arguments_string = "";
                    }
                    else
                    {
                        value = arguments_string.substring(0, value_end);
                        arguments_string = arguments_string.substring(value_end).trim();
                    }
                }

                // A pair with nothing before the equals sign is dropped, though its value has
                // already been consumed.
                if (!name.isEmpty() )
                {
                    Argument argument = new Argument(name, value);
    
                    _arguments.add(argument);
                }
            }
        }
        catch(Exception ex)
        {
            // Any parse error ends parsing here; earlier pairs stay in the list and the raw input
            // is traced.
            Trace.println(ex);
            Trace.println("Error: Cannot parse TEST Arguments: " + arguments);
        }
    }


    public ArrayList<Argument> getArguments()
    {
        return _arguments;
    }


    /**
     * Linear search returning the first argument whose name equals the given one exactly:
     * case-sensitive and including any leading dash, such as -subtest. Returns null when none
     * matches.
     */
    public Argument getArgument(String name)
    {
        for(Argument argument : _arguments)
        {
            String Name = argument.getName();
            
            if (Name != null)
            {
              if (Name.equals(name))
              {
                return argument;
              }
            }
        }

        return null;
    }


    public String toString()
    {
        String str = "";

        for(Argument argument : _arguments)
        {
            // Joins each argument's own text with single spaces; trim removes the trailing one,
            // giving an empty string when there are no arguments.
            str += argument.toString() + " ";
        }

        return str.trim();
    }


    /**
     * launch Argument class checks
     */
    public static void main(String[] args)
    {
        try
        {
            // Sample input mixing quoted and unquoted values; the long -dev value holds
            // dash-prefixed text that stays inside one value because it lies between real quote
            // characters.
            Arguments arguments = new Arguments(" -xxxx=\"xxxx -xxxx\" -quick=false -percent=100 -extendedMode=true -diagpromodulename=LAN -diagpromoduleindex=15 -dev=\"PC -QT/LAN_UNIT_07/AVL0/DestinationIP=10.141.29.40 -QT/LAN_UNIT_07/AVL0/Description0=&quot;Broadcom NetXtreme Gigabit Ethernet #2 - Packet Scheduler Miniport -QT/LAN_UNIT_07/AVL0/DUTAmount=1 -CT/LAN_UNIT_07/AVL0/DestinationIP=10.160.50.86 -CT/LAN_UNIT_07/AVL0/Description0=&quot;Broadcom NetXtreme Gigabit Ethernet #2 - Packet Scheduler Miniport -CT/LAN_UNIT_07/AVL0/DUTAmount=1\" -subtest=\"UNIT07(00000040)\"");

            System.out.println(arguments.toString());

            System.out.println("\n\n--------------------------------------------\n\n");

            ArrayList<Argument> test_parameters = arguments.getArguments();
            for(int i = 0; i < test_parameters.size(); ++i)
            {

                Argument test_parameters_argument = test_parameters.get(i);
                
                System.out.println(test_parameters_argument.toString());
            }

            System.out.println("\n\n--------------------------------------------\n\n");

            // Lookups use the full dashed names as the parser stored them.
            Argument argument = arguments.getArgument("-subtest");
            System.out.println("\n-subtest");
            System.out.println(argument.toString());
            argument = arguments.getArgument("-xxxx");
            System.out.println("\n-xxxx");
            System.out.println(argument.toString());
            argument = arguments.getArgument("-percent");
            System.out.println("\n-percent");
            System.out.println(argument.toString());
            argument = arguments.getArgument("-dev");
            System.out.println("\n-dev");
            System.out.println(argument.toString());

        }
        catch(Exception ex)
        {
            System.out.println(ex);
        }
    }
}
