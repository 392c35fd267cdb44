/*
 * Installer action that hands files from $SourceDir$ to $DestinationDir$ through
 * InstallerHelper.copyFile. When $Pattern$ is empty, the whole source path goes in one call.
 * Otherwise each source entry whose lowercased name contains the pattern is handled separately. It
 * runs at most once per instance, and uninstall does nothing.
 */
package com.dranotia.green.installation;

import com.dranotia.green.common.InstallerHelper;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

public class MoveFiles extends CustomCodeAction {
	private boolean isLoaded = false;	
	
	public void install(InstallerProxy installerProxy)
    	throws InstallException {
		
		// Only run this action once
		if (isLoaded) {
			return;
		}
		// Set before the work starts, so any later call on this instance returns at once.
		isLoaded = true;

		System.out.println("Starting MoveFiles custom code");
		String sourceDir = installerProxy.substitute("$SourceDir$");
		String destDir = installerProxy.substitute("$DestinationDir$");
		String pattern = installerProxy.substitute("$Pattern$");
		move(sourceDir, destDir, pattern);
    } 
	
	private void move(String srcDir, String destDir, String pattern) {
		File source = new File(srcDir);
		// A missing source path makes the action do nothing.
		if (source.exists()) {
			if (pattern.length() > 0) {
				File file;
				for (int i=0; i<source.listFiles().length; i++) {
					file = source.listFiles()[i];
					// Only the name is lowercased, not the pattern: pattern "log" matches
					// "Server.LOG".
					if (file.getName().toLowerCase().indexOf(pattern) != -1) {
						try {
							System.out.println("Moving " + file.getName() + " from " + srcDir + " to " + destDir + ".");
							InstallerHelper.copyFile(srcDir + File.separator + file.getName(), destDir + File.separator + file.getName(), true, true);
						} catch (IOException e) {
							// A failed copy is only logged, and the loop goes on with the next
							// entry.
							System.out.println("An error occurred moving file " + file.getName() + " from " + srcDir + " to " + destDir + ".");
						}
					}
				}
			} else {
				try {
					InstallerHelper.copyFile(srcDir, destDir, true, true);
				} catch (IOException e) {
					System.out.println("An error occurred moving " + srcDir + " to " + destDir + ".");
				}
			}
		}
	}
	
	public void uninstall(UninstallerProxy uninstallerProxy)
		throws InstallException {
	}
	
	public String getInstallStatusMessage(){	
		return null;
	}
	
	public String getUninstallStatusMessage(){
		return null;
	}
}
