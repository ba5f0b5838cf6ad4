package vision.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import vision.common.files.Trace;

/**
 * A single-value enum used as a singleton. Each call opens, appends and closes the file, so
 * nothing stays open between calls.
 */
public enum ResultFile
{
   /** Result messages can be sent anywhere on the code by using out.println() */
   out;

   /**
    * Read once when the enum is first used; later changes to "Results" are not seen.
    */
   private static final String filename = Context.instance().get("Results");


   public void println(boolean val)
   {
      println(Boolean.toString(val));
   }


   public void println()
   {
      println("");
   }


   public void printSep()
   {
      println("--------------------------------------------------------");
   }


   /**
    * Appends a line to result filename.
    * @param message
    */
   public synchronized void println(String message)
   {
      try
      {
         // true as a second constructor argument appends to the file
         OutputStream fos = new FileOutputStream(filename, true);

         PrintStream ps = new PrintStream(fos);

         ps.println(message);

         ps.close();
         fos.close();
      }
      catch(Exception ex)
      {
         System.err.println(ex.getMessage());
      }
   }
   
   
   /**
    * Appends a message to result filename.
    * @param message
    */
   public synchronized void print(String message)
   {
      try
      {
         // true as a second constructor argument appends to the file
         OutputStream fos = new FileOutputStream(filename, true);

         PrintStream ps = new PrintStream(fos);

         ps.print(message);

         ps.close();
         fos.close();
      }
      catch(Exception ex)
      {
         System.err.println(ex.getMessage());
      }
   }


   public synchronized void trim()
   {
      // "MaxResultsSize" is in KB, so 512 gives 524288 bytes. A non-numeric value falls back to 1
      // MB.
      long size_threshold = 0;

      // set a new size_threshold in Bytes as specified in the configuration parameter
      try
      {
         // 'in KB'
         size_threshold = new Long(Context.instance().get("MaxResultsSize")) * 1024;
      }
      catch(NumberFormatException e)
      {
         // 1 MB
         size_threshold = 1048576;
      }

      // Zero or negative values also fall back to 1 MB.
      if(size_threshold <= 0)
      {
         // 1 MB
         size_threshold = 1048576;
      }

      File original_file = new File(filename);
      long file_length = original_file.length();
      long cut_len = 0;

      if(file_length <= size_threshold)
      {
         // the file is smaller than the size_thereshold
         return;
      }

      // Keeps about half the threshold. A threshold of 1048576 and a file of 1200000 give cut_len
      // 675712, leaving about 524288 bytes.
      cut_len = file_length - size_threshold / 2; // to reduce the file to half the threshold

      Trace.println("triming "
         + filename
         + ", size = "
         + file_length
         + ", threshold = "
         + size_threshold
         + ", shaving "
         + cut_len
         + " bytes");

      // The tail goes to a separate ".new" file first, so the original is untouched if copying
      // fails.
      File trimed_file = new File(filename + ".new");

      try (InputStream fis = new FileInputStream(original_file);
           OutputStream fos = new FileOutputStream(trimed_file))
      {
         long read_len = 0;
         boolean copy_data = false;
         byte[] buf = new byte[1024];

         int len;
         while((len = fis.read(buf)) > 0)
         {
            // Whole reads are skipped. The read that reaches cut_len is written in full, so the
            // kept tail starts up to one read before the cut.
            if(!copy_data)
            {
               read_len += len;

               if(read_len < cut_len)
               {
                  continue;
               }
               copy_data = true;
            }
            fos.write(buf, 0, len);

         }

      }
      catch(IOException e)
      {
         // On a copy failure the original is kept as it was.
         Trace.println(e);
         return;
      }

      try
      {
         // one move that replaces the original: a failed move leaves it whole
         Files.move(trimed_file.toPath(), original_file.toPath(), StandardCopyOption.REPLACE_EXISTING);

      }
      catch(Exception e)
      {
         Trace.println(e);
         return;
      }
   }


   /*
    * Sample code to test this class.
    */
   public static void main(String[] args)
   {
      out.println("BEFORE TEST ResultFile.trim()");
      out.trim();
      out.println("AFTER TEST ResultFile.trim()");
   }
}
