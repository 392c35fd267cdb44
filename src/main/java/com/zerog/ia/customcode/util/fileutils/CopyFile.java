/*
 * Copies a file or directory tree as an installer custom action and deletes the copy on uninstall.
 * install runs once per instance, resolves $CopyFile_Source$ and $CopyFile_Destination$ and copies
 * through copyFile. It then writes the destination path to the installer's log output. uninstall
 * reads that one path back from the log input and deletes it. The static copyFile overloads
 * converge on fileCopy with overwriting and recursion on; fileCopy walks directories and streams
 * each file through streamCopy.
 */
package com.zerog.ia.customcode.util.fileutils;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFile extends CustomCodeAction
{
   private static final String INSTALL_MESSAGE = "Copying files";
   
   private static final String UNINSTALL_MESSAGE = "Deleting copied files";

   
   private static final String ERR_MSG = "CopyFile: no source or destination specified.";
   
   
   ///////////////////////////////////////////////////////////////////
   //               VARIABLES FROM THE CODE SNIPPET UI              //
   ///////////////////////////////////////////////////////////////////
   private static final String SOURCE_VAR_NAME = "$CopyFile_Source$";
   
   private static final String DEST_VAR_NAME = "$CopyFile_Destination$";

   /**
    * Guards install so that later calls on the same instance return at once.
    */
   private boolean isLoaded = false;
   
   
   public void install(InstallerProxy installerProxy)throws com.zerog.ia.api.pub.InstallException
   {
      if ( isLoaded )
         return;

      isLoaded = true;

      String source = installerProxy.substitute(SOURCE_VAR_NAME);
      String destination = installerProxy.substitute(DEST_VAR_NAME);
      
      // With an empty path nothing is copied or logged, so that run writes no entry for uninstall
      // to read.
      if (source.equals("") || destination.equals(""))
         error(source, destination);
      else {
         try {
            System.err.println(source + " -> " + destination);

            copyFile(source, destination);

            // The destination is logged only after a successful copy, as the single writeUTF entry
            // that uninstall reads back.
            DataOutput dout = installerProxy.getLogOutput();

            dout.writeUTF(destination);
         }    
         catch(IOException ioe) {
            throw new com.zerog.ia.api.pub.NonfatalInstallException(ioe.getMessage());
         }
      }
   }

   public void uninstall(UninstallerProxy uninstallerProxy)throws com.zerog.ia.api.pub.InstallException
   {
      try
      {
         DataInput din = uninstallerProxy.getLogInput();
         // Reads one UTF string, matching the single writeUTF in install.
         String theDestinationPath = din.readUTF();
         File f = new File(theDestinationPath);
         // File.delete removes only a file or an empty directory, and its boolean result is not
         // checked here.
         f.delete();
      }
      catch(IOException ioe)
      {
         ioe.printStackTrace();
      }
   }

   ///////////////////////////////////////////////////////////////////
   //                        INSTALL STATUS MESSAGE                                 //
   ///////////////////////////////////////////////////////////////////
   public String getInstallStatusMessage()
   {
      return INSTALL_MESSAGE;
   }

   ///////////////////////////////////////////////////////////////////
   //                        INSTALL STATUS MESSAGE FOR THE UNINSTALL                //
   ///////////////////////////////////////////////////////////////////
   public String getUninstallStatusMessage()
   {
      return UNINSTALL_MESSAGE;
   }

   public static void copyFile(final String source, final String destination) throws IOException {
      copyFile(new File(source), new File(destination));
   }

   public static void copyFile(final File source, final String destination) throws IOException {
      copyFile(source, new File(destination));
   }

   public static void copyFile(final String source, final File destination) throws IOException {
      copyFile(new File(source), destination);
   }

   public static void copyFile(final File source, final File destination) throws IOException {
      fileCopy(source, destination, true, true);
   }

   /**
    * A missing source throws. An existing destination file is kept when writeOver is false, and an
    * existing unwritable destination throws when writeOver is true. Otherwise the destination
    * directory is created for a directory source, or the parent directory for a file source.
    * Directory sources recurse over their children, and subdirectories are entered only when
    * recurse is true.
    */
   public static void fileCopy(final File source, final File destination, final boolean writeOver, final boolean recurse) throws IOException
   {
      if ( !source.exists() )
         throw new IOException("Source file :" + source.getAbsolutePath() + " not found");

      if ( destination.exists() )
      {
         // Only an existing file returns early; an existing directory is still copied into when
         // writeOver is false, and its children are checked one by one.
         if ( destination.isFile() && !writeOver )
            return;

         if ( !destination.canWrite() && writeOver )
            throw new IOException("Destination file :" + destination.getAbsolutePath() + " does not have write permission");
      }
      else if ( source.isDirectory() )
         destination.mkdirs();
      else if ( destination.getParentFile() != null )
         destination.getParentFile().mkdirs();

      if ( source.isDirectory() )
      {
         File filesToCopy[] = source.listFiles();
         for (int i = 0; i < filesToCopy.length; i++)
         {
            File sourceFile = filesToCopy[i];
            File destFile = new File(destination, sourceFile.getName());

            if ( !sourceFile.isDirectory() || recurse )
               fileCopy(sourceFile, destFile, writeOver, recurse);
         }
      }
      else
      {
         InputStream in = null;
         OutputStream out = null;

         try
         {
            in = new FileInputStream(source);

            // createNewFile does nothing when the file already exists; FileOutputStream then
            // truncates it, so old content is replaced rather than appended to.
            destination.createNewFile();
            out = new FileOutputStream(destination);

            streamCopy(in, out);
         }
         catch (IOException io)
         {
            // Rethrows with the message prefixed; the original exception is not attached as a
            // cause.
            throw new IOException("Cannot copy file streams - " + io.getMessage());
         }
         finally
         {
            // Each stream is closed only if it was opened, input before output.
            if ( in != null )
               in.close();
            if ( out != null )
               out.close();
         }
      }
   }

   public static void streamCopy(final InputStream in, final OutputStream out) throws IOException
   {
      // Each read writes only bytesRead bytes, so a final partial chunk is not padded; for
      // example, a 25000-byte file may arrive as 10000, 10000 and 5000 bytes before -1. The caller
      // owns both streams, which are neither flushed nor closed here.
      int bufferSize = 10000;
      byte buffer[] = new byte[bufferSize];

      while ( true )
      {
         int bytesRead = in.read(buffer);
         if ( bytesRead == -1 )
            break; // end of file
         out.write(buffer, 0, bytesRead);
      }
   }

   /**
    * Prints to standard error, so empty values show as blank Source or Destination lines.
    */
   private void error(String source, String destination)
   {
      System.err.println(ERR_MSG);
      System.err.println("Source: " + source);
      System.err.println("Destination: " + destination);
   }
}
