/*
 * Copies a folder to the directory named by InstallFolder_DestinationFolder. The folder is named
 * by the InstallFolder_FolderName variable and searched for under the extracted setup folder.
 * install runs once per instance because isLoaded is set before any work. A folder that is not
 * found ends the action silently, and a copy failure is passed to Utilities.error with its
 * message. The install status text comes from InstallFolder_InstallMessage, and uninstall does
 * nothing.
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

public class InstallFolder extends CustomCodeAction
{
    private static final String SETUP_FOLDER = "$EXTRACTOR_DIR$";
    private static final String FOLDER_NAME = "$InstallFolder_FolderName$";
    private static final String DESTINATION_FOLDER = "$InstallFolder_DestinationFolder$";
    private static final String INSTALL_MESSAGE = "$InstallFolder_InstallMessage$";

    // Set once the action has run, so that it runs only once.
    private boolean isLoaded = false;

    public void install(InstallerProxy installerProxy) throws InstallException
    {
      // The flag is set even if the search or copy then fails, so calling install again on the
      // same instance does nothing.
      if (isLoaded) { return; }
        isLoaded = true;

        String setupFolder = installerProxy.substitute(SETUP_FOLDER);
        String folderName = installerProxy.substitute(FOLDER_NAME);
        String destinationFolder = installerProxy.substitute(DESTINATION_FOLDER);

        // Locate the folder to install
        File installFolder = InstallerHelper.findFile(setupFolder, folderName, true);
	    
        if (installFolder != null) {
            System.out.println("InstallFolder: Found folder at " + installFolder);

	        try {
	            // Copy the folder to the destination
	            System.out.println("InstallFolder: Copying the folder down to " + destinationFolder);
	            // The found folder is copied to a File built from the destination string exactly
	            // as substituted, without canonicalizing it first.
	            InstallerHelper.copyFile(installFolder, new File(destinationFolder), true, true);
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
