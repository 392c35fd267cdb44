/*
 * Fixed English text for the install wizard: the install-folder chooser, the warning about an
 * existing installation, license checks, a progress status and dialog titles. Each constant is a
 * compile-time constant String, so it is inlined where used and classes that use it must be
 * recompiled after a change.
 */
package com.dranotia.green.common;

public class InstallResource {

	public static final String IDS_CHOOSE_INSTALL_FOLDER_TITLE = "Choose Install Folder";
	public static final String IDS_CHOOSE_INSTALL_FOLDER_PROMPT = "Where would you like to install?";
	public static final String IDS_CHOOSE_INSTALL_FOLDER_DEFAULT_BUTTON = "Restore Default Location";
	public static final String IDS_CHOOSE_INSTALL_FOLDER_CHOOSE_BUTTON = "Choose...";
	public static final String IDS_CHOOSE_INSTALL_FOLDER_SPACE_ERROR = "The install folder cannot contain spaces.  Please use the back button, remove the spaces from the install folder, and continue.";
	public static final String IDS_CHOOSE_INSTALL_FOLDER_EMPTY_PATH = "Please enter a path where the software will be installed.";
	
	/**
	 * LINE1 ends with a space so that a path can be appended directly after it; LINE1 to LINE4 are
	 * four separate strings of one warning.
	 */
	public static final String IDS_PREVIOUS_INSTALL_WARNING_LINE1 = "An exisiting installation of the software has been found at ";
	public static final String IDS_PREVIOUS_INSTALL_WARNING_LINE2 = "If you are installing over version 1.9 or earlier, you must export all existing systems using the currently installed version, before performing this installation.";
	public static final String IDS_PREVIOUS_INSTALL_WARNING_LINE3 = "It is recommended that you back up all your existing systems.";
	public static final String IDS_PREVIOUS_INSTALL_WARNING_LINE4 = "This installation will uninstall the existing version.  No user files will be removed by the uninstall program.";
	public static final String IDS_PREVIOUS_INSTALL_PANEL_TITLE = "Previous Installation Detected";
	public static final String IDS_INSTALL_OVER_PREVIOUS_VERSION = "Check here to acknowledge and continue.";
	public static final String IDS_ACKNOWLEDGE_PREVIOUS_INSTALLATION = "Before you can continue, you must acknowledge this by checking the box.";
	
	public static final String IDS_INVALID_LICENSE = "The file you have chosen is not a valid license.";
	public static final String IDS_LICENSE_DOES_NOT_MATCH_PRODUCT = "The license you have chosen does not match the product type you are installing.";
	
	public static final String IDS_SETUPFRONTPAGE_INSTALL_STATUS = "Setting up FrontPage Components";

	
	public static final String IDS_LICENSE_FILE = "License File";
	/**
	 * Same text as IDS_SEARCHING_FOR_HELP_FILES below; the two constants can be changed
	 * independently.
	 */
	public static final String IDS_HELP_FILES = "Help Files";
	/**
	 * String Resource for title of property pages file dialog, requesting location of the help files.
	 */
	public static final String IDS_SEARCHING_FOR_HELP_FILES = "Help Files";

}
