package com.dranotia.green.installation;

import com.dranotia.green.common.InstallResource;
import com.dranotia.green.common.Utilities;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*******************************************************************
 *  Displays message to the user about a previous version being
 *  already installed, and requires them to acknowledge it before
 *  continuing.
 *
 *******************************************************************/
public class PreviousInstallPanel extends CustomCodePanel {
	/**
	 * setupUI runs on each display; this flag keeps the components from being added twice.
	 */
	private boolean panelHasBeenDisplayed = false;
	/**
	 * Created once with the panel, so the checkbox state survives leaving the panel and coming
	 * back.
	 */
	private JCheckBox continueInstallCheckBox = new JCheckBox();
	private JLabel continueInstallLabel = new JLabel(InstallResource.IDS_INSTALL_OVER_PREVIOUS_VERSION);
	private String userInstallDirectory;
	private GUIAccess gui;
	private String product;
	
	/*******************************************************************
	 *  Gets the product name and user install directory and builds
	 *  the warning and acknowledge panels
	 *  
	 *  @return true
	 */
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		if (panelHasBeenDisplayed){
	        return true;
	    }
		
		// Get the user install directory so that we can find the old version 
	    product = customCodePanelProxy.substitute("$PRODUCT_NAME$");
	    userInstallDirectory = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
	    // Must be set here, because panelIsDisplayed and the checkbox listener both use gui.
	    gui = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
	    
		// Set the fonts for all the components on this panel
		Utilities.setGlobalFonts(this.getFont());

		// Add my payload
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(getWarningMessagePanel());
		this.add(continueWithInstallPanel());
	    
	    panelHasBeenDisplayed = true;
		return true;
	}
	
	
	/*******************************************************************
	 *  Enables the next button only if the check box is checked.
	 *  
	 */
	public void panelIsDisplayed(){
		// Next is re-enabled on every display to match the checkbox, so a user who already checked
		// it is not blocked on returning.
		gui.setNextButtonEnabled(continueInstallCheckBox.isSelected());
		continueInstallCheckBox.requestFocus();
	}
	
	
	/*******************************************************************
	 *  Returns a title used by the InstallAnywhere GUI
	 *  
	 *  @return String containing the installer GUI title
	 */
	public String getTitle(){
		// An empty title.
		return "";
	}
	
	
	/*******************************************************************
	 *  Checks that the user acknowledged the warning
	 *  
	 *  @return true if okay to continue installation
	 */
	public boolean okToContinue(){
		// Continue only if the check box is checked
		if (continueInstallCheckBox.isSelected()){
			return true;
		} else {
			// A second gate besides the disabled Next button.
			JOptionPane.showMessageDialog(this, InstallResource.IDS_ACKNOWLEDGE_PREVIOUS_INSTALLATION);
			return false;
		}
	}
	
	
	/*******************************************************************
	 *  Utility method to build and return GUI panel with text only
	 *  
	 *  @return UI panel with text
	 */
	private JPanel getWarningMessagePanel(){
		// Start building the panel
		JLabel messageLabel = new JLabel();
		messageLabel.setText(getWarningText());
		messageLabel.setAlignmentX(LEFT_ALIGNMENT);

		// Set the preferred height of the label
		messageLabel.setPreferredSize(new Dimension(messageLabel.getWidth(), 150));
		
		// Build the panel, with some empty space on the edge to make it look nicer
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setAlignmentX(LEFT_ALIGNMENT);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		panel.add(messageLabel, BorderLayout.NORTH);

		return panel;
	}

	
	/*******************************************************************
	 *  Utility method to build text for warning label
	 *  
	 *  @return HTML formatted String containing text for warnings label
	 */
	private String getWarningText(){
		// Set the font now so it looks like the other text on the panel
		Font labelFont = new JLabel().getFont();
		int fontSize = labelFont.getSize();
		String fontName = labelFont.getFontName();
		String text = "<HTML><FONT face=\"" + fontName + "\" style=\"font-size:" + fontSize + "pt;\">";
		text += InstallResource.IDS_PREVIOUS_INSTALL_WARNING_LINE1 + userInstallDirectory + ".  ";
		// Products whose name contains "alarm" or "http", in any case, get only the uninstall
		// question; all others get the export and backup warning.
		if (product.toLowerCase().indexOf("alarm") == -1 && product.toLowerCase().indexOf("http") == -1){
			text += InstallResource.IDS_PREVIOUS_INSTALL_WARNING_LINE2 + " ";
			text += InstallResource.IDS_PREVIOUS_INSTALL_WARNING_LINE3 + "<BR><BR>";
			text += InstallResource.IDS_PREVIOUS_INSTALL_WARNING_LINE4;
		} else {
			text += "Do you wish to uninstall your previous version now?";
		}
		text += "</FONT></HTML>";
		
		return text; 
	}
	
	
	/*******************************************************************
	 *  Utility method to build continue panel and checkbox
	 *  
	 *  @return UI panel with checkbox
	 */
	private JPanel continueWithInstallPanel(){
		// Build the checkbox panel
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BorderLayout());
		checkBoxPanel.add(continueInstallCheckBox, BorderLayout.WEST);
		checkBoxPanel.add(continueInstallLabel, BorderLayout.EAST);
		checkBoxPanel.setBackground(getBackground());
		checkBoxPanel.setAlignmentX(LEFT_ALIGNMENT);
		continueInstallCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		continueInstallLabel.setAlignmentX(LEFT_ALIGNMENT);
	
	    ActionListener ContinueInstallAction = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
				// Keeps the Next button in step with every click on the checkbox.
				if (continueInstallCheckBox.isSelected()){
					gui.setNextButtonEnabled(true);
				} else {
					gui.setNextButtonEnabled(false);
				}
			}
	    };
	    continueInstallCheckBox.addActionListener(ContinueInstallAction);

	    // Add padding to make the panel look nicer
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(checkBoxPanel, BorderLayout.WEST);
		mainPanel.setAlignmentX(LEFT_ALIGNMENT);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
		
		return mainPanel;
	}
}
