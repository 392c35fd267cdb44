/*
 * Static file utilities: recursive copy, delete and move, numbered backups, subdirectory listing,
 * rewriting a properties file in place, zip extraction and an upward file search. streamCopy does
 * the byte copying for both file copying and zip extraction, and the caller opens and closes its
 * streams. moveFile is copyFile followed by deleteFile, and updatePropertyFile writes a temporary
 * copy and puts it back with copyFile. Zip extraction checks each entry against the destination
 * through isInsideDirectory before anything is written.
 */
package com.dranotia.green.common;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileHelper {
    
    /** Copy from the source directories to the destination directory.
     *  If the writeOver parameter is set, any files in the destination directory with the same name
     *  as source files will be overritten.  If the recurse parameter is true, any directories
     *  in the source directory will be copied as well.
     **/
    public static void copyFile(String source, String destination, boolean writeOver, boolean recurse) throws IOException {
    	// Wraps both paths as File objects and defers to the File overload, so a missing source
    	// throws an IOException here as well.
    	copyFile(new File(source), new File(destination), writeOver, recurse);
    }

    public static void copyFile(File source, File destination, boolean writeOver, boolean recurse) throws IOException {
        // Checks run in order: a missing source fails, an existing destination file is kept
        // silently when writeOver is false, and an existing unwritable destination fails only when
        // writeOver is true.
        if (!source.exists())
            throw new IOException("Source file: " + source.getAbsolutePath() + " not found");
        if (destination.exists()) {
            if (destination.isFile() && writeOver == false)
                return;
            else if (destination.canWrite() == false && writeOver == true)
                throw new IOException("Destination file: " + destination.getAbsolutePath() + " does not have write permission");
        }
        // Children are copied into destination under the same names, and subdirectories are
        // followed only when recurse is true. The file branch creates parent folders, so the
        // destination directory need not exist beforehand.
        if (source.isDirectory()) {
            if (destination.isFile())
                throw new IOException("Destination is a file.  You can't copy a directory to a file");
            File[] filesToCopy = source.listFiles();
            for (int i = 0; i < filesToCopy.length; i++) {
                File sourceFile = filesToCopy[i];
                File destFile = new File(destination, sourceFile.getName());
                if (!sourceFile.isDirectory() || recurse == true) {
                    copyFile(sourceFile, destFile, writeOver, recurse);
                }
            }
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
                // For a new destination file, its parent directories are created first so that the
                // FileOutputStream below can open it.
                if (!destination.exists()) {
                    if (destination.isDirectory()) {
                        destination.mkdirs();  //make the directories for the path if it doesn't exist
                    } else {
                        File parentDir = destination.getAbsoluteFile().getParentFile();
                        parentDir.mkdirs();
                        destination.createNewFile();
                    }
                }
                in = new FileInputStream(source);
                out = new FileOutputStream(destination);
                streamCopy(in, out);
            } catch (IOException io) {
                throw new IOException("Cannot copy file streams - source=" + source + " dest=" + destination + " reason=" + io.getMessage());
            } finally {
                if (in != null) in.close();
                if (out != null) out.close();
            }
        }
    }

    /**
     * Reads in chunks of up to 10000 bytes until the input reports end of stream, and writes only
     * the len bytes actually read. Neither stream is flushed or closed here, so the caller owns
     * both.
     */
    public static void streamCopy(InputStream in, OutputStream out) throws IOException {
        int bufferSize = 10000;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    public static void deleteFile(String fileToDelete) throws IOException {
    	deleteFile(new File(fileToDelete));
    }
    
    /**
     * Deletes depth first: each child goes through a recursive call before its directory, because
     * File.delete only removes empty directories. The boolean result of delete is not checked, so
     * an item that cannot be deleted stays in place and no exception is thrown.
     */
    public static void deleteFile(File fileToDelete) throws IOException {
        String fileSep = System.getProperty("file.separator");  //use correct sep for OS of filesystem accessed
        if(fileToDelete.isDirectory()){
            //if directory, we have files and second level directories to
            //delete below this point.
            String[] filesAndDirs = fileToDelete.list();
            int numberFiles = filesAndDirs.length;

            for(int i = 0; i < numberFiles; i++){
                //append files name to location string to get its path
                //shown first.  Then delete any files/second level dirs
                File currentFile = new File(
                        (fileToDelete.getPath() + fileSep + filesAndDirs[i]));

                //recursively delete files and 2nd level dirs
                deleteFile(currentFile);
            }
        }

        fileToDelete.delete();  //when you get here, delete the current file or directory.
    }

    public static void moveFile(String source, String destination) throws IOException {
    	moveFile(new File(source), new File(destination));
    }

    /**
     * Copies with overwrite and recursion, then deletes the source, so a failed copy leaves the
     * source untouched; either failure is rethrown with both paths in the message.
     */
    public static void moveFile(File source, File destination) throws IOException {
        try {
            copyFile(source, destination, true, true);
            deleteFile(source);
        } catch (IOException io) {
            throw new IOException("Unable to move file " + source + " to " + destination + " - " + io.getMessage());
        }
    }

    /**
     * Renames the file to the first free name made of the path up to the first dot of its name
     * plus a three-digit counter. For example, "app.properties" becomes "app.000", or "app.001" if that
     * exists. A missing file is ignored, and the rename result is not checked.
     */
    public static void backupFile(String fileNameToBackup) {
        File fileToBackup = new File(fileNameToBackup);
        if (fileToBackup.exists()) {
            DecimalFormat df = new DecimalFormat("000");
            int counter = 0;
            File backupFile = null;
            // The counter goes up after each candidate, and the loop stops at the first name that
            // does not exist; with app.000 and app.001 present, app.properties becomes app.002.
            do {
                String fileName = fileToBackup.getPath();
                // The search starts at the file's own name, so dots in folder names are passed over.
                int extension = fileName.indexOf('.', fileName.lastIndexOf(File.separatorChar) + 1);
                if (extension != -1) {
                    fileName = fileName.substring(0, extension);
                }
                String backupFileName = fileName + "." + df.format(counter);
                backupFile = new File(backupFileName);
                counter++;
            } while(backupFile.exists());
            if (backupFile != null) {
                fileToBackup.renameTo(backupFile);
            }
        }
    }

    /**
     * Returns the absolute paths of the subdirectories only. A missing parent, or one that is a
     * plain file, gives an empty array.
     */
    public static String[] getAllChildDirectories(String strParentDirectory) {
        String[] childDirectories = new String[] {};
        File parentDirectory = new File(strParentDirectory);
         if (parentDirectory != null && parentDirectory.isDirectory()) {
            File[] children = parentDirectory.listFiles();
            List<String> directories = new ArrayList<String>();
            for (int i=0; i < children.length; i++) {
                File child = children[i];
                if (child != null && child.isDirectory()) {
                    directories.add(child.getAbsolutePath());
                }
            }
            childDirectories = directories.toArray(childDirectories);
        }
        return childDirectories;
    }
    
    /**
     * Each line with an '=' whose trimmed left side equals a name in newProperties becomes the
     * untrimmed left side, "= " and the new value, e.g. "  port =8080" with port=9090 gives "
     * port = 9090". Other lines, comments and order are kept, and names absent from the file are
     * not added. The result goes to tmp.properties beside the file, which then replaces the
     * original.
     */
    public static void updatePropertyFile(File propertyFile, Properties newProperties) throws IOException {
        File directory = propertyFile.getParentFile();
        File tmpFile = new File(directory, "tmp.properties");
        try (BufferedReader reader = new BufferedReader(new FileReader(propertyFile));
             BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile))) {
            // Pending names: each is removed on its first match, so a later line with the same key
            // keeps its old value, and once the list is empty every remaining line is copied
            // unchanged.
            List propsToChange = new ArrayList(newProperties.size());
            Enumeration e = newProperties.propertyNames();
            while (e.hasMoreElements() == true) {
                propsToChange.add(e.nextElement());
            }
            String aLine = null;
            while ((aLine = reader.readLine()) != null) {
                int index = aLine.indexOf('=');
                if (index != -1 && !propsToChange.isEmpty()) {
                    String lhs = aLine.substring(0, index);
                    String propertyName = lhs.trim();
                    for (Iterator it = propsToChange.iterator(); it.hasNext();) {
                        String name = (String) it.next();
                        if (propertyName.equals(name)) {
                            aLine = lhs + "= " + newProperties.getProperty(name);
                            it.remove();
                            break;
                        }
                    }
                }
                writer.write(aLine);
                writer.write(System.getProperty("line.separator"));
            }
        }
        // Runs after the try block has closed the writer, so tmp.properties is fully written
        // before it is copied over the original.
        copyFile(tmpFile, propertyFile, true, false);
        tmpFile.delete();
    }

    /**
     * The per-entry result is not checked, so an entry that fails or resolves outside the
     * destination is skipped and extraction goes on with the rest.
     */
    public static void extractAllFilesFromZip(ZipFile zipFile, File destinationDirectory) {
        Enumeration fileEnumerator = zipFile.entries();
        while (fileEnumerator.hasMoreElements() == true) {
            ZipEntry file = (ZipEntry) fileEnumerator.nextElement();
            extractZipFile(zipFile, file, destinationDirectory);
        }
    }

    /**
     * Returns false without writing when the entry's name resolves outside destinationDirectory,
     * and false on any IOException. Otherwise it creates the directory, or writes the file after
     * making missing parent folders, and returns true.
     */
    public static boolean extractZipFile(ZipFile zipFile, ZipEntry zippedEntry, File destinationDirectory) {
        try {
            if (!isInsideDirectory(destinationDirectory, new File(destinationDirectory, zippedEntry.getName())))
                return false;
            InputStream streamOfInput = zipFile.getInputStream(zippedEntry);
            if (zippedEntry.isDirectory() == true) {
                File zippedDir = new File(destinationDirectory, zippedEntry.getName());
                zippedDir.mkdirs();
            } else {
                File target = new File(destinationDirectory, zippedEntry.getName());
                File parentDir = target.getParentFile();
                if (!parentDir.exists())
                    parentDir.mkdirs();
                // The output is closed in finally even when the copy throws; the IOException then
                // reaches the outer catch and the method returns false.
                OutputStream streamOfOutput =  new BufferedOutputStream(new FileOutputStream(target));
                try {
                    streamCopy(streamOfInput, streamOfOutput);
                } finally {
                    streamOfOutput.close();
                }
            }
            streamOfInput.close();
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Compares canonical paths, so ".." parts are resolved first. The trailing separator keeps
     * sibling names from matching: with base /opt/app, /opt/app/x is inside but /opt/app2/x is
     * not.
     */
    private static boolean isInsideDirectory(File directory, File target) throws IOException {
        String base = directory.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    
    /**
     * Walks from startingFolder up through each parent to the root and returns the first existing
     * match, or null; the walk also stops at a folder that does not exist. For /a/b and x it
     * checks /a/b/x, /a/x, then /x, and prints each step to standard output.
     */
    public static File findFile(String startingFolder, String targetFilename) {
        System.out.println("FindFile: StartingFolder is " + startingFolder + " targetFilename is" + targetFilename);
        File parentFolder = new File(startingFolder);
        File target = null;
        while (parentFolder != null && parentFolder.exists() && target == null) {
            System.out.println("FindFile: Searching for file in " + parentFolder);
            target = new File(parentFolder, targetFilename);
            if (target.exists() == false) {
                target = null;
            }
            parentFolder = parentFolder.getParentFile();
        }
        return target;
    }
}
