/*
 * Finds a zip archive under the extracted setup folder, copies it into a destination folder,
 * extracts it there and deletes the copy. The archive name, source subfolder, destination and
 * status message each come from installer variables. install runs once per instance via isLoaded.
 * An archive that is not found ends the action silently, and an IOException in any step goes to
 * Utilities.error with its message. uninstall does nothing.
 */
package com.dranotia.green.installation;

import com.dranotia.green.common.InstallerHelper;
import com.dranotia.green.common.Utilities;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class InstallZipFile extends CustomCodeAction
{
    private static final String SETUP_FOLDER = "$EXTRACTOR_DIR$";
    private static final String ZIP_NAME = "$InstallZipFile_ZipName$";
    private static final String FROM_FOLDER = "$InstallZipFile_FromFolder$";
    private static final String DESTINATION_FOLDER = "$InstallZipFile_DestinationFolder$";
    private static final String INSTALL_MESSAGE = "$InstallZipFile_InstallMessage$";

    // Set once the action has run, so that it runs only once.
    private boolean isLoaded = false;

    public void install(InstallerProxy installerProxy) throws InstallException
    {
      	if (isLoaded) { return; }
        isLoaded = true;

        String setupFolder = installerProxy.substitute(SETUP_FOLDER);
        String zipFilename = installerProxy.substitute(ZIP_NAME);
        String fromFolder = installerProxy.substitute(FROM_FOLDER);
        String destinationFolder = installerProxy.substitute(DESTINATION_FOLDER);

        // Locate the zip file
        File installerFile = InstallerHelper.findFile(setupFolder, fromFolder+File.separator+zipFilename, true);
	    
        if (installerFile != null) {
            System.out.println("InstallZipFile: Found zip file at " + installerFile);

	        try {
	            // Copy the zip file to the destination folder
	            String localZipFile = destinationFolder+File.separator+zipFilename;
	            System.out.println("InstallZipFile: Copying the zip file down to " + destinationFolder);
	            InstallerHelper.copyFile(installerFile, new File(localZipFile), true, true);
	            
	            // Unzip the local copied file
	            System.out.println("InstallZipFile: Extracting zip file " + localZipFile + " to " + destinationFolder);
	            // Extraction reads the local copy rather than the original. The archive is closed
	            // before the copy is deleted.
	            ZipFile zipFile = new ZipFile(localZipFile);
	            InstallerHelper.extractAllFilesFromZip(zipFile, new File(destinationFolder));
	            zipFile.close();
	            
	            // Delete the local copy file
	            System.out.println("InstallZipFile:  Deleting local zip copy " + localZipFile);
	            InstallerHelper.deleteFile(localZipFile, false);
	            
	        }
	        catch (IOException io) {
	            Utilities.error(io.getMessage(), false);
	        }
        }
    }

   public String getInstallStatusMessage()
    {
        String message = installerProxy.substitute(INSTALL_MESSAGE);
        return message;
    }

    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
        // Does NOTHING
    }

    public String getUninstallStatusMessage()
    {
        // Does NOTHING
        return "";
    }

}
