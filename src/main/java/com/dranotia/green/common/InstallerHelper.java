package com.dranotia.green.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static file helpers like those in FileHelper. Here deletion can fall back to delete-on-exit, and
 * findFile can stay in one folder.
 */
public class InstallerHelper {
    
    /** Copy from the source directories to the destination directory.
     *  If the writeOver parameter is set, any files in the destination directory with the same name
     *  as source files will be overritten.  If the recurse parameter is true, any directories
     *  in the source directory will be copied as well.
     **/
    public static void copyFile(String source, String destination, boolean writeOver, boolean recurse) throws IOException {
    	// Unlike the File overload, this ignores a missing source silently instead of throwing
    	// IOException.
    	File sourceFile = new File(source);
    	File destFile = new File(destination);
        if (sourceFile.exists()) {
        	copyFile(sourceFile, destFile, writeOver, recurse);
        }
    }

    /**
     * An existing destination file is kept unless writeOver is true. With recurse false,
     * subdirectories of a source directory are skipped while its files are copied.
     */
    public static void copyFile(File source, File destination, boolean writeOver, boolean recurse) throws IOException {
        if (!source.exists())
            throw new IOException("Source file: " + source.getAbsolutePath() + " not found");
        if (destination.exists()) {
            if (destination.isFile() && writeOver == false)
                return;
            else if (destination.canWrite() == false && writeOver == true)
                throw new IOException("Destination file: " + destination.getAbsolutePath() + " does not have write permission");
        }
        if (source.isDirectory()) {
            if (destination.isFile())
                throw new IOException("Destination is a file.  You can't copy a directory to a file");
            File[] filesToCopy = source.listFiles();
            for (File sourceFile : filesToCopy) {
               File destFile = new File(destination, sourceFile.getName());
                if (!sourceFile.isDirectory() || recurse == true) {
                    copyFile(sourceFile, destFile, writeOver, recurse);
                }
            }
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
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

    public static void streamCopy(InputStream in, OutputStream out) throws IOException {
        int bufferSize = 10000;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    public static void deleteFile(String fileToDelete, boolean deleteOnExit) throws IOException {
        deleteFile(new File(fileToDelete), deleteOnExit);
    }
    
    /**
     * Deletes children first, since a non-empty directory cannot be deleted. With deleteOnExit
     * true, each directory and anything that cannot be removed now is scheduled for removal when
     * the JVM exits. With false, failures are ignored.
     */
    public static void deleteFile(File fileToDelete, boolean deleteOnExit) throws IOException {
        if(fileToDelete.isDirectory()){
            // Registered before its children: delete on exit goes in reverse order, so the
            // children go first.
            if (deleteOnExit) fileToDelete.deleteOnExit();
            //if directory, we have files and second level directories to
            //delete below this point.
            String[] filesAndDirs = fileToDelete.list();
            int numberFiles = filesAndDirs.length;

            for(int i = 0; i < numberFiles; i++){
                //append files name to location string to get its path
                //shown first.  Then delete any files/second level dirs
                File currentFile = new File((fileToDelete.getPath() + File.separator + filesAndDirs[i]));

                //recursively delete files and 2nd level dirs
                deleteFile(currentFile, deleteOnExit);
            }
        }

        boolean deleted = fileToDelete.delete();  //when you get here, delete the current file or directory.
        if (!deleted && deleteOnExit) {
        	fileToDelete.deleteOnExit();
        	System.out.println("File marked for delete on exit: " + fileToDelete);
        }
    }

    /**
     * Each entry's result is ignored, so one failed entry does not stop the others.
     */
    public static void extractAllFilesFromZip(ZipFile zipFile, File destinationDirectory) {
        Enumeration fileEnumerator = zipFile.entries();
        while (fileEnumerator.hasMoreElements() == true) {
            ZipEntry file = (ZipEntry) fileEnumerator.nextElement();
            extractZipFile(zipFile, file, destinationDirectory);
        }
    }

    /**
     * An entry whose name resolves outside destinationDirectory, such as "../x", is refused with
     * false before its stream is opened. Any IOException also gives false.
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
                OutputStream streamOfOutput =  new BufferedOutputStream(new FileOutputStream(target));
                try {
                    streamCopy(streamOfInput, streamOfOutput);
                } finally {
                    // Closing the buffered stream flushes it; streamCopy never flushes.
                    streamOfOutput.close();
                }
            }
            streamOfInput.close();
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    private static boolean isInsideDirectory(File directory, File target) throws IOException {
        String base = directory.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    
    /**
     * Returns the first match, starting at startingFolder. With recurse true the search climbs
     * through each parent to the root; with false only startingFolder is checked. Returns null if
     * nothing is found or the folder does not exist.
     */
    public static File findFile(String startingFolder, String targetFilename, boolean recurse) {
        File searchFolder = new File(startingFolder);
        while (searchFolder != null && searchFolder.exists()) {
            File target = new File(searchFolder, targetFilename);
          	if (target.exists()) {
          		return target;
          	}
           	searchFolder = searchFolder.getParentFile();
           	if (!recurse) {
           		break;
           	}
        }
        return null;
    }
}
