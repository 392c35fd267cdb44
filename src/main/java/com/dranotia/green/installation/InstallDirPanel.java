/*
 * Shows a warning panel that blocks progress when the chosen install directory contains a space,
 * unless the product name mentions alarm or http. setupUI reads the product name and install
 * directory, and records whether a previous installation is present along with its core.version.
 * It then returns whether the panel should appear. When the panel does appear, panelIsDisplayed
 * disables Next, and okToContinue refuses to proceed while the stored directory still has a space.
 * gui is only obtained in the showing branch of setupUI, which therefore must run before
 * panelIsDisplayed.
 */
package com.dranotia.green.installation;

import com.dranotia.green.common.InstallResource;
import com.dranotia.green.common.Utilities;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InstallDirPanel extends CustomCodePanel
{
    /**
     * Guards the one-time build of the panel contents, so repeated setupUI calls do not add a
     * second message panel.
     */
    private boolean panelHasBeenDisplayed = false;
    private String userInstallDirectory;
    private GUIAccess gui;
    private String version = "";
    private String product = "";

	@Override
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		// Read the product name and the install directory
		product = customCodePanelProxy.substitute("$PRODUCT_NAME$");
	    userInstallDirectory = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");

	    // Make sure the previous installation version gets stored
	    if (Utilities.isPreviousInstallationPresent(userInstallDirectory)) {
	    	getVersion();
	    	customCodePanelProxy.setVariable("PreviousInstallVersion", version);
	    	customCodePanelProxy.setVariable("PreviousInstallPresent", "true");
	    }
	    else {
	    	customCodePanelProxy.setVariable("PreviousInstallVersion", "UNKNOWN");
	    	customCodePanelProxy.setVariable("PreviousInstallPresent", "false");
	    }

		// See if we should show the panel
	    if (stringHasSpaces(userInstallDirectory) && 
	    		!(product.toLowerCase().indexOf("alarm") != -1 ||
	    		product.toLowerCase().indexOf("http") != -1)) {
	    	gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);

	    	if(!panelHasBeenDisplayed) {
	    		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    		
	    		// Set the global fonts before rendering the gui
	    		Utilities.setGlobalFonts(getFont());
	    		
	    		// Create the main panel
	    		add(getMainPanel());
	    		
	    		// Store that the main panel has been displayed
	    		panelHasBeenDisplayed=true;
	    	}

	    	return true;
	    }
	    else {
	    	return false;
	    }
	}
    
    public void panelIsDisplayed()
    {
    	gui.setNextButtonEnabled(false);
    }

    public String getTitle() {
        return InstallResource.IDS_CHOOSE_INSTALL_FOLDER_TITLE;
    }

    /**
     * Uses the directory captured in setupUI, so the answer changes only when setupUI runs again
     * and reads a new value.
     */
    public boolean okToContinue()
    {
        // An install folder containing spaces is not allowed
    	if(stringHasSpaces(userInstallDirectory)) {
    		return false;
    	}
    	else {
    		return true;
    	}
    }

    private JPanel getMainPanel()
    {
        JPanel panel = new JPanel();
    	panel.setLayout(new BorderLayout());
    	panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        JLabel messageLabel = new JLabel();
        messageLabel.setText(getWarningText());
        messageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        messageLabel.setPreferredSize(new Dimension(messageLabel.getWidth(), 150));
        panel.add(messageLabel, BorderLayout.CENTER);

        return panel;
    }

    private String getWarningText() {
        // The font of a fresh JLabel supplies the HTML face and point size; for example, a
        // 12-point default yields font-size:12pt, so the bold warning matches ordinary label text.
        Font labelFont = new JLabel().getFont();
        int fontSize = labelFont.getSize();
        String fontName = labelFont.getFontName();

        String text = "<HTML><FONT face=\"" + fontName + "\" style=\"font-size:" + fontSize + "pt;\"><B>";
        text += InstallResource.IDS_CHOOSE_INSTALL_FOLDER_SPACE_ERROR + "<BR>";
        text += "</B></FONT></HTML>";

        return text;
    }
    
    private boolean stringHasSpaces(String text) {
    	// Only the space character counts, not tabs or other whitespace.
    	if(text.indexOf(" ")==-1) {
    		return false;
    	}
    	else {
    		return true;
    	}
    }
    
    private void getVersion() {
    	// Reads core.version from core.properties directly inside the install directory, falling
    	// back to UNKNOWN, and leaves the result in the version field for setupUI to store.
    	File installDir = new File(userInstallDirectory);
    	File core = new File(installDir,"core.properties");
    	version = Utilities.getValueFromPropertyFile(core, "core.version", "UNKNOWN");
    }
}
