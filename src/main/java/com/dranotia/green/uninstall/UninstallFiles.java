/*
 * Deletes files whose relative paths are listed, one per line, in class path resources. install
 * reads resources/clean.properties and deletes with deleteOnExit false. uninstall reads
 * resources/uninstall.properties and passes true. Both resolve $USER_INSTALL_DIR$ through their
 * proxy, build the list with buildFileList and hand it to deleteFiles. deleteFiles looks up each
 * path under that folder with InstallerHelper.findFile.
 */
package com.dranotia.green.uninstall;

import com.dranotia.green.common.InstallerHelper;
import com.dranotia.green.common.Utilities;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UninstallFiles extends CustomCodeAction {
	private final String installDir = "$USER_INSTALL_DIR$";

	private final String clean = "resources/clean.properties";
	private final String uninstall = "resources/uninstall.properties";

	public void install(InstallerProxy installerProxy) throws InstallException {
		System.out.println("Cleaning install directory...");
		String setupFolder = installerProxy.substitute(installDir);
		List<String> files = buildFileList(clean);
		deleteFiles(files, setupFolder, false);
	}
	
	public String getInstallStatusMessage() {
		return "";
	}
	
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
		System.out.println("Starting custom uninstaller...");
		
		String setupFolder = uninstallerProxy.substitute(installDir);
		List<String> files = buildFileList(uninstall);
		deleteFiles(files, setupFolder, true);
	}
	
	public String getUninstallStatusMessage() {
		return uninstallerProxy.substitute("$InstallFiles_UninstallMessage$");
	}

	/**
	 * Build a list of files from a control properties file
	 * @param fileOfFiles - location of the paths to uninstall.
	 * @return the list of paths read, one per line.
	 */
	private List<String> buildFileList(String fileOfFiles) {
		List<String> files = new ArrayList<String>();

		ClassLoader cl = this.getClass().getClassLoader();
		// The resource is looked up through this class's own loader, so the properties files must
		// be packaged beside the class.
		URL resource = cl.getResource(fileOfFiles);
		System.out.println("Found resource: " + resource);
		try (InputStream in = resource.openStream()) {
			Reader reader = new InputStreamReader(in);
			BufferedReader bufReader = new BufferedReader(reader);

			// Each line is added as is, with no trimming and no skipping of comment lines; blank
			// lines are dropped later in deleteFiles.
			for (String line = bufReader.readLine(); line != null; line = bufReader.readLine()) {
				files.add(line);
			}
		} catch (FileNotFoundException e) {
			System.out.println("Failed to uninstall previous product. Couldn't find resource file: " + fileOfFiles);
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("Failed to uninstall previous product. Problem reading resource file: " + fileOfFiles);
			e.printStackTrace();
		}

		return files;
	}

	/**
	 * Skips empty lines and paths that findFile cannot resolve or that no longer exist, and
	 * reports any file still present after deleteFile returns. An IOException from the helpers
	 * ends the loop and is passed to Utilities.error.
	 */
	private void deleteFiles(List<String> files, String setupFolder, boolean deleteOnExit) throws InstallException {
		try {
			for (String path : files) {
				if (!path.equals("")) {
					File file = InstallerHelper.findFile(setupFolder, path, false);
					
					if (file != null && file.exists()) {
						InstallerHelper.deleteFile(file, deleteOnExit);
						if (file.exists()) {
							System.out.println("File was not deleted: " + file);
						}
					}
				}
			}
		} catch (IOException io) {
			Utilities.error(io.getMessage(), false);
		}
	}
}
