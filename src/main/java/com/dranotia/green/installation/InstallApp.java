/*
 * Runs a setup.exe found under common/databases/msde in the extracted setup folder. It passes the
 * InstallerArgs variable as the program's arguments and blocks until the process exits. install
 * does the work once per instance, guarded by isLoaded. The install status message comes from the
 * InstallApp_InstallMessage variable, and uninstall does nothing.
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
import java.util.StringTokenizer;

public class InstallApp extends CustomCodeAction
{
    private static final String INSTALL_MESSAGE = "$InstallApp_InstallMessage$";
    private static final String SETUP_FOLDER = "$EXTRACTOR_DIR$";
    private static final String InstallerArgs = "$InstallerArgs$";

    // Set once the action has run, so that it runs only once.
    private boolean isLoaded = false;

    public void install(InstallerProxy installerProxy) throws InstallException
    {
      	// isLoaded is set before any work, so a second call returns at once even if the search or
      	// launch failed the first time.
      	if (isLoaded) { return; }
        isLoaded = true;
    	System.out.println("InstallApp: Starting Custom Code ");

        String setupFolder = installerProxy.substitute(SETUP_FOLDER);
        String args = installerProxy.substitute(InstallerArgs);

        // Locate the setup executable
        File appFile = InstallerHelper.findFile(setupFolder, "common"+File.separator+"databases"+File.separator+"msde"+File.separator+"setup.exe", true);
	    
        // When no setup.exe is found, the action ends without any message or error.
        if (appFile != null) {
            System.out.println("InstallApp: Found App files at " + appFile.getPath());

	        try {
	            // Run the setup application and wait for it to finish
	            Process app;
	            System.out.println("InstallApp: Executing application ");
	            // The path stays one argument, even with spaces; the arguments are split at
	            // whitespace.
	            StringTokenizer argTokens = new StringTokenizer(args);
	            // The array has one slot for the executable plus one per whitespace-separated
	            // token. For example, args "/q /s" gives {path, "/q", "/s"}, and an empty string
	            // gives just {path}.
	            String[] command = new String[argTokens.countTokens() + 1];
	            command[0] = appFile.getCanonicalPath();
	            for (int i = 1; i < command.length; i++) {
	                command[i] = argTokens.nextToken();
	            }
	            app = Runtime.getRuntime().exec(command);
	            
	            try {
					// Blocks the installer until setup exits, and the exit code is not read. On
					// interruption, the thread's interrupt flag is restored and install returns
					// normally.
					app.waitFor();
				} catch (InterruptedException e) {
				    Thread.currentThread().interrupt();
				}
	        }
	        catch (IOException io) {
	            io.printStackTrace();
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
