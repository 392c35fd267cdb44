// Stand-in of the installer API, written from this project's calls alone; the real one ships with the installer.
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel {
	protected CustomCodePanelProxy customCodePanelProxy;

	/** false means the installer skips the panel. */
	public abstract boolean setupUI(CustomCodePanelProxy customCodePanelProxy);

	public void panelIsDisplayed() {
	}

	public String getTitle() {
		return "";
	}

	public boolean okToContinue() {
		return true;
	}
}
