/*
 * Locates the uninstaller in the Uninstall subfolder of the install directory and publishes its
 * absolute path in the installer variable $UninstallFile$. The file name filter depends on $os$.
 * On windows it takes names containing "Uninstall " and ".exe". On linux or solaris it takes names
 * containing "Uninstall_" that are not .ico or .lax files. Exactly one match is required; any
 * other outcome only prints a message.
 */
package com.dranotia.green.uninstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FilenameFilter;

public class FindUninstaller extends CustomCodeAction {
	public void install(InstallerProxy installerProxy) throws InstallException {
		String installDir = installerProxy.substitute("$USER_INSTALL_DIR$");
		String os = installerProxy.substitute("$os$");

		File uninstallDir = new File(installDir + File.separator + "Uninstall");

		File uninstallFile = null;
		// Any other os value leaves uninstallFile null, so the variable is never set.
		if ("windows".equals(os)) {
			File[] files = uninstallDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.indexOf("Uninstall ") != -1 && name.indexOf(".exe") != -1;
				}
			});

			// listFiles returns null when the folder is missing or unreadable; zero or several
			// matches also leave uninstallFile null.
			if (files != null && files.length == 1) {
				uninstallFile = files[0]; 
			}
		} else if ("linux".equals(os) || "solaris".equals(os)) {
			File[] files = uninstallDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// For example, Uninstall_App matches, while Uninstall_App.lax and
					// Uninstall_App.ico are excluded.
					return name.indexOf("Uninstall_") != -1 && name.indexOf(".ico") == -1 && name.indexOf(".lax") == -1;
				}
			});

			if (files != null && files.length == 1) {
				uninstallFile = files[0]; 
			}
		}
		
		if (uninstallFile != null && uninstallFile.exists()) {
			System.out.println("Found uninstaller - " + uninstallFile.getAbsolutePath());
			installerProxy.setVariable("$UninstallFile$", uninstallFile.getAbsolutePath());
		} else {
			System.out.println("Could not find uninstaller.");
		}
	}
	
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {}
	public String getInstallStatusMessage() { return null; }
	public String getUninstallStatusMessage() { return null; }
}
