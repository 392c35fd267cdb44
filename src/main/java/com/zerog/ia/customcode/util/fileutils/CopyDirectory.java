/*
 * Copies a directory tree as an installer custom action, driven by installer variables for the
 * source, the destination and the status messages. install runs once per instance. It resolves the
 * source and destination variables and picks the install and uninstall messages, using defaults
 * when they are blank. It then either prints an error when a path is empty or copies through
 * copyDirectory. The four static copyDirectory overloads all end in InstallerHelper.copyFile with
 * both flags true. IO failures become NonfatalInstallException, and uninstall does nothing.
 */
package com.zerog.ia.customcode.util.fileutils;

import com.dranotia.green.common.InstallerHelper;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

public class CopyDirectory extends CustomCodeAction {
	// ///////////////////////////////////////////////////////////////////
	// // CONSTANTS //
	// ///////////////////////////////////////////////////////////////////
	private static final String DEFAULT_INSTALL_MESSAGE = "Copying directories";

	private static final String DEFAULT_UNINSTALL_MESSAGE = "";

	/**
	 * Stays empty until install runs, so getInstallStatusMessage returns "" before then.
	 */
	private String installMessage = "";

	private String uninstallMessage = "";

	// ///////////////////////////////////////////////////////////////////
	// // CONSTANTS //
	// ///////////////////////////////////////////////////////////////////
	private static final String ERR_MSG = "CopyDirectory: no source or destination specified.";

	// ///////////////////////////////////////////////////////////////////
	// // VARIABLES FROM THE CODE SNIPPET UI //
	// ///////////////////////////////////////////////////////////////////
	private static final String SOURCE_VAR_NAME = "$CopyDirectory_Source$";

	private static final String DEST_VAR_NAME = "$CopyDirectory_Destination$";

	private static final String INSTALL_MESSAGE = "$CopyDirectory_InstallMessage$";

	private static final String UNINSTALL_MESSAGE = "$CopyDirectory_UninstallMessage$";

	/**
	 * Guards install so that later calls on the same instance return at once.
	 */
	private boolean isLoaded = false;

	// ///////////////////////////////////////////////////////////////////
	// // INSTALL //
	// ///////////////////////////////////////////////////////////////////
	public void install(InstallerProxy installerProxy)
			throws com.zerog.ia.api.pub.InstallException {
		if (isLoaded)
			return;

		isLoaded = true;

		String source = installerProxy.substitute(SOURCE_VAR_NAME);
		String destination = installerProxy.substitute(DEST_VAR_NAME);

		// Messages are resolved before the path check, so the status messages are set even when
		// nothing is copied.
		installMessage = installerProxy.substitute(INSTALL_MESSAGE);
		

		// A null or empty substitution falls back; for example, an empty result gives "Copying
		// directories".
		if (installMessage == null || installMessage.length() == 0) {
			installMessage = DEFAULT_INSTALL_MESSAGE;
		}

		uninstallMessage = installerProxy.substitute(UNINSTALL_MESSAGE);

		if (uninstallMessage == null || uninstallMessage.length() == 0) {
			uninstallMessage = DEFAULT_UNINSTALL_MESSAGE;
		}

		// An empty path only prints diagnostics to standard error and returns normally, without
		// throwing.
		if (source.equals("") || destination.equals(""))
			error(source, destination);
		else {
			try {
				copyDirectory(source, destination);
			} catch (IOException ioe) {
				// Wraps the IO failure as a nonfatal install exception, keeping only its message
				// text.
				throw new NonfatalInstallException(ioe.getMessage());
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// // UNINSTALL //
	// ///////////////////////////////////////////////////////////////////
	public void uninstall(UninstallerProxy uninstallerProxy)
			throws com.zerog.ia.api.pub.InstallException {
	}

	// ///////////////////////////////////////////////////////////////////
	// // INSTALL STATUS MESSAGE //
	// ///////////////////////////////////////////////////////////////////
	public String getInstallStatusMessage() {
		return installMessage;
	}

	// ///////////////////////////////////////////////////////////////////
	// // install status message for the uninstall //
	// ///////////////////////////////////////////////////////////////////
	public String getUninstallStatusMessage() {
		return uninstallMessage;
	}

	/**
	 * The overloads reduce to the (File, String) form. A destination given as a File passes
	 * through getAbsolutePath, so a relative destination resolves against the current directory.
	 */
	public static void copyDirectory(final File originalDir, final File destDir)
			throws IOException {
		copyDirectory(originalDir, destDir.getAbsolutePath());
	}

	public static void copyDirectory(final String originalDirPath,
			final File destDir) throws IOException {
		copyDirectory(new File(originalDirPath), destDir.getAbsolutePath());
	}

	public static void copyDirectory(final String originalDirPath,
			final String destDirPath) throws IOException {
		copyDirectory(new File(originalDirPath), destDirPath);
	}

	public static void copyDirectory(final File originalDir,
			final String destDirPath) throws IOException {
		InstallerHelper.copyFile(originalDir, new File(destDirPath), true, true);
	}
	
	/**
	 * Prints both values, so a blank variable shows up as an empty Source or Destination line.
	 */
	private void error(String source, String destination) {
		System.err.println(ERR_MSG);
		System.err.println("Source: " + source);
		System.err.println("Destination: " + destination);
	}
}
