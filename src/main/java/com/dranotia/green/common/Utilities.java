/*
 * Helpers for installer custom code: numbered backups, subdirectory listing, reading one property,
 * locating the setup directory through the installer's variable substitution and searching upward
 * from it for a file, a Swing panel layout, turning errors into installer exceptions, default
 * Swing fonts, a temp folder path and detecting an earlier installation. findPropertiesFile chains
 * getSetupDirFromInstaller into findFile, and neither directory lookup rejects a path that is
 * missing or not a directory. The only shared value is the row height used by the panel builder.
 */
package com.dranotia.green.common;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Utilities {

	/**
	 * Row height for the maximum, minimum and preferred sizes set in
	 * getSideBySideComponentsWithHeaderPanel, in pixels as Swing Dimension values are.
	 */
	public static final int ID_DIALOG_JTEXTFIELD_HEIGHT = 25;


    /**
     * Renames an existing file to the first free name made from its path up to the first dot of
     * its own name plus a three-digit counter; dots in folder names are skipped because the search
     * starts after the last separator. On a system using /, /opt/v1.2/app.cfg.bak tries
     * /opt/v1.2/app.000, then /opt/v1.2/app.001 and so on. A missing file is left alone and the
     * rename result is not checked.
     */
    public static void backupFile(String fileNameToBackup) {
        File fileToBackup = new File(fileNameToBackup);
        if (fileToBackup.exists()) {
            DecimalFormat df = new DecimalFormat("000");
            int counter = 0;
            File backupFile = null;
            do {
                String fileName = fileToBackup.getPath();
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
     * Gives the absolute paths of the parent's immediate subdirectories only; a missing parent or
     * a plain file gives an empty array, and that empty array lets toArray size the result.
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
     * Returns defaultValue when the file is null or missing, or when the key is absent. If the
     * file exists but fails to load, the exception is dropped and defaultValue is returned too.
     */
    public static String getValueFromPropertyFile(File propertyFile, String propertyName, String defaultValue) {
        String value = defaultValue;
        if (propertyFile != null && propertyFile.exists()) {
            // Try-with-resources closes the stream even when load fails.
            try (FileInputStream in = new FileInputStream(propertyFile)) {
                Properties properties = new Properties();
                properties.load(in);
                value = properties.getProperty(propertyName, defaultValue);
            } catch (Exception e) {
            }
        } else {
            value = defaultValue;
        }
        return value;
    }

    /**
     * A null proxy gives a null setup directory, so findFile returns null at once.
     */
    public static File findPropertiesFile(InstallerProxy installerProxy, String filename){
    	File setupDir = getSetupDirFromInstaller(installerProxy);
        // Strip back to parent directory until the file is found
        return findFile(setupDir, filename, true);
    }

	/**
	 * Substitutes the installer variable $EXTRACTOR_DIR$ and makes the path canonical. The
	 * existence and directory checks throw into the catch just below, so the path is returned
	 * whether or not it exists or is a directory; if canonicalization fails, the path as
	 * substituted is returned. A null proxy gives null.
	 */
	private static File getSetupDirFromInstaller(InstallerProxy installerProxy) {
		File setupDir = null;
        if (installerProxy != null) {
        	setupDir = new File(installerProxy.substitute("$EXTRACTOR_DIR$"));
        	try {
                setupDir = setupDir.getCanonicalFile();
                if (!setupDir.exists()) {
                    throw new IOException("Setup location does not exist.");
                } else if (!setupDir.isDirectory()) {
                    throw new IOException("Setup location exists but is not a directory.");
                }
            } catch (IOException e) {
            }
        }
		return setupDir;
	}
	
    public static File findPropertiesFile(File setupDir, String filename){
        // Strip back to parent directory until the file is found
        return findFile(setupDir, filename, true);
    }


	/**
	 * Same steps as getSetupDirFromInstaller, for any installer variable string dir substituted
	 * through the panel proxy.
	 */
	public static File getDirectoryFromPanel(CustomCodePanelProxy customCodePanelProxy, String dir) {
    	File setupDir = null;
        if (customCodePanelProxy != null) {
        	setupDir = new File(customCodePanelProxy.substitute(dir));
            try {
                setupDir = setupDir.getCanonicalFile();
                if(!setupDir.exists()){
                    throw new IOException("Setup location does not exist.");
                } else if(!setupDir.isDirectory()){
                    throw new IOException("Setup location exists but is not a directory.");
                }
            } catch (IOException e) {
            }
        }
        return setupDir;
	}

	/**
	 * With recurse true, checks setupDir and then each parent up to the root; with false, only
	 * setupDir. The first match is returned in canonical form, and a null setupDir, no match or a
	 * failed canonicalization gives null. For /a/b and x.properties it tries /a/b/x.properties,
	 * /a/x.properties, then /x.properties.
	 */
	public static File findFile(File setupDir, String filename, boolean recurse) {
		try	{
			 // Strip back to parent directory until the file is found
			while(setupDir != null){
				File targetFile = new File(setupDir, filename);
				if(targetFile.exists()){
					return targetFile.getCanonicalFile();
				} else {
					if(recurse){
						setupDir = setupDir.getParentFile();
					} else {
						setupDir = null;
					}
				}
			}
			return null;
		} catch (IOException e){
			return null;
		}
	}
	
    /**
     * Builds a header label above one row: the left component sits in the row's CENTER and takes
     * the spare width, and the right one sits in EAST behind a 15-pixel left gap. Every part uses
     * LEFT_ALIGNMENT because BoxLayout lines children up by their alignmentX, and the maximum
     * heights keep the row from growing past the text-field height when the vertical box has extra
     * space.
     */
    public static JPanel getSideBySideComponentsWithHeaderPanel(String headerText, JComponent leftComponent, JComponent rightComponent, Color background) {
    	JPanel mainPanel = new JPanel();
    	mainPanel.setBackground(background);
    	JPanel panel = new JPanel();
    	panel.setBackground(background);
    	JPanel innerPanel = new JPanel();
    	innerPanel.setBackground(background);
    	JPanel rightInnerPanel = new JPanel();
    	rightInnerPanel.setBackground(background);
        JLabel header = new JLabel(headerText);
        header.setBackground(background);
 
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        innerPanel.setLayout(new BorderLayout());
        innerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        innerPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Utilities.ID_DIALOG_JTEXTFIELD_HEIGHT));
        rightInnerPanel.setLayout(new BoxLayout(rightInnerPanel, BoxLayout.X_AXIS));
        rightInnerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightInnerPanel.setBorder(BorderFactory.createEmptyBorder(0,15,0,0));
        rightInnerPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Utilities.ID_DIALOG_JTEXTFIELD_HEIGHT));
        panel.add(header);
        panel.add(innerPanel);
        innerPanel.add(leftComponent, BorderLayout.CENTER);
        innerPanel.add(rightInnerPanel, BorderLayout.EAST);
        rightInnerPanel.add(rightComponent);
        header.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The left component prefers and keeps at least 200 pixels of width, while the right one
        // may shrink to 10.
        leftComponent.setMaximumSize(new Dimension(Integer.MAX_VALUE, Utilities.ID_DIALOG_JTEXTFIELD_HEIGHT));
        leftComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
        leftComponent.setMinimumSize(new Dimension(200, Utilities.ID_DIALOG_JTEXTFIELD_HEIGHT));
        leftComponent.setPreferredSize(new Dimension(200, Utilities.ID_DIALOG_JTEXTFIELD_HEIGHT));
        rightComponent.setMaximumSize(new Dimension(Integer.MAX_VALUE, Utilities.ID_DIALOG_JTEXTFIELD_HEIGHT));
        rightComponent.setMinimumSize(new Dimension(10, Utilities.ID_DIALOG_JTEXTFIELD_HEIGHT));
        rightComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        mainPanel.add(panel);
        return mainPanel;
    }

    /**
     * Never returns normally: it prints the message to standard error, then throws the fatal or
     * nonfatal installer exception with the same text.
     */
    public static void error(String message, boolean fatal) throws InstallException {
    	System.err.println(message);
    	if (fatal) {
    		throw new FatalInstallException(message);
    	} else {
    		throw new NonfatalInstallException(message);
    	}
    }

    /**
     * Stores the font under the "<type>.font" key of 24 Swing component types in the UIManager
     * defaults; components created afterwards pick it up, while existing ones keep their font
     * until their UI is updated.
     */
    public static void setGlobalFonts(Font font) {
    	String[] properties = new String[]{"Button", "CheckBox", "CheckBoxMenuItem", "ColorChooser", "ComboBox", "MenuItem", "Menu",
    			                          "MenuBar", "Label", "List", "OptionPane", "Panel", "PasswordField", "RadioButton", "RadioButtonMenuItem",
    			                          "Spinner", "TabbedPane", "Table", "TableHeader", "TextField", "TextArea", "TitledBorder", "ToggleButton",
    			                          "ToolTip"};
    	for (int i = 0; i < properties.length; i++) {
    		String property = properties[i];
    		UIManager.put(property + ".font", font);
    	}
    }

   public static File findTempDir(CustomCodePanelProxy customCodePanelProxy) {
    	// Names a "controlj" subdirectory of the installer temp directory without creating it. A
    	// null proxy gives null, as in getDirectoryFromPanel.
    	File tempDir = customCodePanelProxy == null ? null : new File(customCodePanelProxy.substitute("$INSTALLER_TEMP_DIR$") + File.separator + "controlj");
    	return tempDir;
    }
    
    /**
     * Builds the same path as the panel overload, but calls substitute on the proxy directly, so
     * the proxy must not be null.
     */
    public static File findTempDir(InstallerProxy installerProxy) {
    	File tempDir = new File(installerProxy.substitute("$INSTALLER_TEMP_DIR$") + File.separator + "controlj");
    	return tempDir;
    }

    /**
     * True when dir exists and holds any of four jar files at release-specific paths, checked in
     * order; the first hit prints which release range it matched and returns. A missing dir gives
     * false.
     */
    public static boolean isPreviousInstallationPresent(String dir) {
        File installDir = new File(dir);
        if (installDir != null && installDir.exists()) {
            System.out.println("Install folder already exists");
            File cjGreenFile = new File(installDir, "bin" + File.separator + "cjgreen.jar");
            if (cjGreenFile.exists() == true) {
                System.out.println("Found WebCTRL version 1.0 to 1.7");
                return true;
            }
            cjGreenFile = new File(installDir, "webroot" + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + "cjgreen.jar");
            if (cjGreenFile.exists() == true) {
                System.out.println("Found WebCTRL 1.8 to 2.5");
                return true;
            }
            cjGreenFile = new File(installDir, "lib" + File.separator + "cjgreen.jar");
            if (cjGreenFile.exists() == true) {
                System.out.println("Found WebCTRL 3.0 or later");
                return true;
            }
            cjGreenFile = new File(installDir, "lib" + File.separator + "cjcommon.jar");
            if (cjGreenFile.exists() == true) {
                System.out.println("Found WebCTRL 3.1 or later");
                return true;
            }
        } 
        return false;
    }

}
