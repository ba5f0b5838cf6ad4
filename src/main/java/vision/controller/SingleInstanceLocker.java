package vision.controller;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import vision.common.files.Trace;

/**
 * Keeps a single running instance by holding a lock on the file named by
 * the "LockFile" parameter.
 */
public enum SingleInstanceLocker
{
   LOCK; // singleton

   /**
    * Locks a file named with the content defined by "LockFile" parameter.
    *
    * @return true if the lock holds
    * @throws java.nio.channels.OverlappingFileLockException if the lock is
    * already held, either within this JVM or by another process.
    */
   public boolean lock() throws OverlappingFileLockException
   {
      String lock_filename = Context.instance().get("LockFile");
      File file = new File(lock_filename);
      FileChannel file_channel = null;

      try
      {
         // Mode "rw" creates the file if it is absent. Failing to open it returns false instead of
         // throwing.
         file_channel = new RandomAccessFile(file, "rw").getChannel();
      }
      catch(FileNotFoundException ex)
      {
         Trace.println(ex);
         return false;
      }

      try
      {
         // tryLock() returns null when another process holds the lock. It throws
         // OverlappingFileLockException when this JVM already holds one on the file.
         FileLock file_lock = file_channel.tryLock();
         Trace.println("lock = " + file_lock);
         if(file_lock == null)
         {
            throw new OverlappingFileLockException(); // another process holds the lock
         }
         lock = file_lock;
         channel = file_channel;
      }
      catch(IOException ex)
      {
         Trace.println(ex);
         return false;
      }
      finally
      {
         // Runs on every exit, including a thrown exception. The new channel is closed unless it
         // was stored, so a failed attempt leaves no open handle.
         if(channel != file_channel)
         {
            // the lock is not ours: let the file go
            try
            {
               file_channel.close();
            }
            catch(IOException ex)
            {
               Trace.println(ex);
            }
         }
      }

      Trace.println("lock on");
      // Set only after the lock and channel are stored.
      owns_lock = true;
      return true;
   }


   /**
    * Unlocks the file.
    */
   public void unlock()
   {
      if(!owns_lock)
      {
         return;
      }

      try
      {
         if(lock != null)
         {
            // The lock is released before its channel is closed.
            lock.release();
         }
         if(channel != null)
         {
            channel.close();
         }

         Trace.println("lock off");
         // Stays true if release or close throws, so a later unlock() tries again.
         owns_lock = false;
      }
      catch(IOException ex)
      {
         Trace.println(ex);
      }
   }

   /**
    * owns_lock is set only after a successful lock(); unlock() does nothing
    * while it is false.
    */
   private boolean owns_lock = false;
   private FileLock lock = null;
   private FileChannel channel = null;

   
   /**
    * Sample code to test this class:
    *
    */
   public static void main(String[] args)
   {
      try
      {
         System.out.println("locking");
         LOCK.lock();
         System.out.println("locked");
         System.out.println("locking");
         // A second call in the same JVM throws and lands in the catch.
         LOCK.lock();
         System.out.println("locked");
      }
      catch(OverlappingFileLockException ex)
      {
         System.out.println("The Acme Probe Tools are already running.");
      }
      System.out.println("unlocking");
      LOCK.unlock();
      System.out.println("unlocked");
   }
}
