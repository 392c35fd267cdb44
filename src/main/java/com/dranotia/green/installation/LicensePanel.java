package com.dranotia.green.installation;

import com.dranotia.green.common.InstallerHelper;
import com.dranotia.green.common.Utilities;
import com.callazo.green.common.CJServerRevision;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * LicensePanel is an Installation Anywhere panel for choosing the license of 
 * the installation: either "Server and Design Tools" with a license file, or 
 * "Design Tools Only".
 *
 */
public class LicensePanel extends CustomCodePanel {
	/**
	 * Starts as the license.properties found in the setup directory; okToContinue replaces it with
	 * the path typed in the field, so later checks read the user's choice.
	 */
	private File licenseFile = null;
	private File productFile = null;
	/**
	 * setupUI runs on every display of the panel; this flag keeps the components from being built
	 * and added twice.
	 */
	private boolean panelHasBeenDisplayed = false;
	
	/**
	 * Initializes the panel.  If this is the panel's first time being displayed, it 
	 * finds the license and product files and runs fillInLicenseFromSetupDirectory().
	 * On later displays the license field is filled in again only if it is empty.
	 * 
	 * @return true
	 * */
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy){
		// Set the fonts for all the components on this panel
		Utilities.setGlobalFonts(this.getFont());

		// On a later display the components already exist, so only an empty license field is
		// refilled and setup stops here.
		if (panelHasBeenDisplayed) {
			if (fullLicenseFileTextField.getText().trim().equals("")){
				fillInLicenseFromSetupDirectory(fullLicenseFileTextField, false);
			}
			return true;
		}
		
		// Find temp dir and set license file
		File setupDir = Utilities.getDirectoryFromPanel(customCodePanelProxy, "$EXTRACTOR_DIR$");
		// The license is looked for in the extractor directory, while product.properties comes
		// from the installer temp directory.
		licenseFile = Utilities.findPropertiesFile(setupDir, "license.properties");
		File tempDir = Utilities.findTempDir(customCodePanelProxy);
		productFile = Utilities.findPropertiesFile(tempDir, "product.properties");
		
		// Add my payload
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Must run before fillInLicenseFromSetupDirectory, because getLicensePanel creates the
		// text field that gets filled.
		this.add(getLicensePanel());
		
		// Import the license file
		fillInLicenseFromSetupDirectory(fullLicenseFileTextField, false);

		// Set only after the components are built, so a failure above leaves the next display
		// building them again.
		panelHasBeenDisplayed = true;
		return true;
	}
	
	/**
	 * Verifies that the information entered was correct.  For a full install the 
	 * chosen license file is validated and copied to the temp directory.  For a 
	 * tools install only the installer variables are set.
	 * 
	 * @return true if it is ok to continue and false if not
	 */
	public boolean okToContinue(){
		if (fullInstall.isSelected()) {
			// The typed text is used as is; an empty field is caught by the first check in
			// isLicenseValid.
			licenseFile = new File(fullLicenseFileTextField.getText());
			// false means a "WebCTRL Tools" license is rejected for a full install.
			if (isLicenseValid(false)){
				// Store the properties and return
				if (!copyPropertiesFile("license.properties", licenseFile)){
					return false;
				}
				setVariables();
				// Read from the chosen license, after it was validated and copied.
				customCodePanelProxy.setVariable("AdvReporting", hasAdvReporting());
				return true;
			}
		} else if (toolsInstall.isSelected()) {
			// A tools install neither checks nor copies any license file.
			setVariables();
			return true;
		}
		// Reached after a failed check, which has already shown its dialog, or when neither button
		// is selected.
		return false;
	}
	
// START SWING AND ACTIONLISTENER SECTION - WHERE ALL THE SCARY GUI STUFF BEGINS
	private JTextField fullLicenseFileTextField;
	private JRadioButton fullInstall;
	private JRadioButton toolsInstall;
	private JButton browseButton;
	
	/**
	 * Creates the fields fullInstall, toolsInstall, fullLicenseFileTextField, browseButton,
	 * devPanel and panel; none of them exist before this runs.
	 */
	protected JPanel getLicensePanel(){
		// Question Label
		JLabel title = new JLabel("Select a license:");
		title.setFont(title.getFont().deriveFont(Font.BOLD));
	    
		// Buttons for choosing a full or a tools only install
		fullInstall = new JRadioButton("Server and Design Tools");
		fullInstall.setBackground(getBackground());
		toolsInstall = new JRadioButton("Design Tools Only");
		toolsInstall.setBackground(getBackground());
	    ButtonGroup installOptions = new ButtonGroup();
	    installOptions.add(fullInstall);
	    installOptions.add(toolsInstall);
	    // Full install is the default, which matches the field and Browse button starting out
	    // enabled.
	    fullInstall.setSelected(true);
	    ActionListener FullInstallAction = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		fullLicenseFileTextField.setEditable(true);
	    		fullLicenseFileTextField.setEnabled(true);
	    		browseButton.setEnabled(true);
	    	}
	    };
	    // Only disables the field and button; the typed path is kept for when full install is
	    // selected again.
	    ActionListener ToolsInstallAction = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		fullLicenseFileTextField.setEditable(false);
	    		fullLicenseFileTextField.setEnabled(false);
	    		browseButton.setEnabled(false);
	    	}
	    };
	    fullInstall.addActionListener(FullInstallAction);
	    toolsInstall.addActionListener(ToolsInstallAction);
	    
		// Tools info text area
		JPanel toolsInfoPanel = new JPanel();
		toolsInfoPanel.setLayout(new BoxLayout(toolsInfoPanel, BoxLayout.X_AXIS));
		toolsInfoPanel.setBackground(getBackground());
		toolsInfoPanel.setAlignmentX(LEFT_ALIGNMENT);
		JTextArea toolsInfo = new JTextArea("The \"Design Tools Only\" license is available for design purposes. If you select this option you will not be able to communicate with control modules.\r\n\r\nNote: You can change your license on the License Administration page.", 6, 64);
		toolsInfo.setOpaque(false);
		toolsInfo.setBorder(BorderFactory.createEmptyBorder(0,0,0,20));
		toolsInfo.setEditable(false);
		toolsInfo.setLineWrap(true);
		toolsInfo.setWrapStyleWord(true);
		// The width is unbounded but the height is fixed at 110 px; making the preferred size
		// equal to it makes BoxLayout give the text area that full height.
		toolsInfo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 110));
		toolsInfo.setPreferredSize(toolsInfo.getMaximumSize());
		// The 19 px gap indents the text under the radio button labels; the same gap is used for
		// the license field and the developer text.
		toolsInfoPanel.add(Box.createRigidArea(new Dimension(19, 0)));
		toolsInfoPanel.add(toolsInfo);
		
		// Text fields
		JPanel textBoxPanel = new JPanel();
		textBoxPanel.setLayout(new BoxLayout(textBoxPanel, BoxLayout.X_AXIS));
		textBoxPanel.setBackground(getBackground());
		textBoxPanel.setAlignmentX(LEFT_ALIGNMENT);
		fullLicenseFileTextField = new JTextField();
		browseButton = new JButton("Browse");
		browseButton.setBackground(getBackground());
		browseButton.addActionListener(new BrowseAction(this));
		textBoxPanel.add(Box.createRigidArea(new Dimension(19, 0)));
		textBoxPanel.add(Utilities.getSideBySideComponentsWithHeaderPanel("License File", fullLicenseFileTextField, browseButton, getBackground()));

		// Developer install components
		devPanel = developerInstallOption();
		// Stays hidden until Ctrl+Alt+Shift+D is pressed; while hidden its checkbox is ignored by
		// setVariables.
		devPanel.setVisible(false);
		
		// Panel building and hiding
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(LEFT_ALIGNMENT);
		panel.setBackground(getBackground());

		// Ctrl+Alt+Shift+D toggles the developer install option
		panel.registerKeyboardAction(new AbstractAction() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
			          	showDeveloperInstall();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.ALT_MASK | InputEvent.SHIFT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// Adding everything to the panel
		panel.add(title);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(fullInstall);
		panel.add(toolsInstall);
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		panel.add(toolsInfoPanel);
		panel.add(Box.createRigidArea(new Dimension(0, 10)));
		panel.add(textBoxPanel);
		panel.add(Box.createRigidArea(new Dimension(0, 10)));
		// The glue pushes the developer panel to the bottom of the page.
		panel.add(Box.createVerticalGlue());
		panel.add(devPanel);
	    return panel;
	}
	
	private JPanel devPanel;
	private JPanel panel;
	private JCheckBox devInstall;
	
	/**
	 * Changing visibility alters the layout, so the parent must be validated and repainted; this
	 * assumes panel has already been added to a parent.
	 */
	private void showDeveloperInstall() {
		devPanel.setVisible(!devPanel.isVisible());
		panel.getParent().validate();
		panel.getParent().repaint();
	}
	
	private JPanel developerInstallOption(){
	    JPanel devPanel = new JPanel();
	    devPanel.setBackground(getBackground());
	    
		JPanel devInfo1 = new JPanel();
	    devInfo1.setBackground(getBackground());
		
	    JLabel devInfo2 = new JLabel();
	    devInfo2.setBackground(getBackground());
	    
		// Checked by default, but it only counts while devPanel is visible.
		devInstall = new JCheckBox("Developers Installation", true);
		devInstall.setBackground(getBackground());

		devInfo2.setText("Will not install Help files, JSPCache, training files, or MDAC.");
		
		devPanel.setLayout(new BoxLayout(devPanel, BoxLayout.Y_AXIS));
		devInfo1.setLayout(new BoxLayout(devInfo1, BoxLayout.X_AXIS));
		
		devPanel.add(devInstall);
		
		devInfo1.add(Box.createRigidArea(new Dimension(19, 0)));
		devInfo1.add(devInfo2);
		devPanel.add(devInfo1);
		
		devPanel.setAlignmentX(LEFT_ALIGNMENT);
		devInfo1.setAlignmentX(LEFT_ALIGNMENT);
				
	    return devPanel;
	}
	
    // This class is a listener for the browse buttons that allows the user to browse their 
    // file system to find a file.
    private class BrowseAction implements ActionListener {
    	
    	public BrowseAction(Component parent) {
    		this.parent = parent;
    	}
    	
    	private Component parent = null;
        private JFileChooser chooser;        
        public void actionPerformed(ActionEvent e) {
        	// Clicks are ignored unless full install is selected.
        	if (fullInstall.isSelected()) {
        		// Disable this action listener while we process this action
        		browseButton.removeActionListener(this);

                System.out.println("ActionPerformed actionCommand: "+e.getActionCommand()+", source: "+e.getSource().toString()+", paramString: "+e.paramString()+", modifiers: "+e.getModifiers());
                chooseDirectory(fullLicenseFileTextField);
 
        		// Enable this action listener since we've finished processing this action
                browseButton.addActionListener(this);
        	}
        }
        
        public void chooseDirectory(JTextField textField)
        {
            // The chooser is created once and reused, so it reopens in the last directory visited.
            if (chooser == null)
            {
                chooser = new JFileChooser();
                // Directories are accepted so the user can navigate. The ".properties" match is
                // case-sensitive, and the standard all-files filter stays available.
                chooser.addChoosableFileFilter(new FileFilter() {
                	public boolean accept(File f){
                		return f.isDirectory() || f.getName().endsWith(".properties");
                	}
                	
                	public String getDescription(){
                		return "Properties Files";
                	}
                });
                chooser.setApproveButtonText("Select");
            }
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
            {
                // Only the path is stored here; the file is validated in okToContinue.
                textField.setText(chooser.getSelectedFile().getPath());
            }
        }
    }
        
	// The following method is just for testing - it's not actually used in the installation
	public static void main(String arg[]){
		JFrame myFrame = new JFrame();
		LicensePanel panel = new LicensePanel();
		panel.setupUI(null);
		
		myFrame.getContentPane().add(panel);
		myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		myFrame.setSize(400, 350);
		myFrame.setLocationRelativeTo(null);
		myFrame.show();
	}
	
	/**
	 * Returns a string because the value becomes an installer variable. A missing key gives
	 * "UNKNOWN", which yields "false"; any features value containing "adv_reporting" as a
	 * substring yields "true".
	 */
	private String hasAdvReporting(){
		String features = Utilities.getValueFromPropertyFile(licenseFile, "product.config.features_enabled", "UNKNOWN");
		if (features.indexOf("adv_reporting") != -1) {
			return "true";
		} else {
			return "false";
		}
	}
	
	/*******************************************************************
	 *  Attempts to fill in a JTextField with a license from the setup
	 *  directory.
	 *  
	 *  returns true if a license was filled in and false if not
	 *******************************************************************/
	private boolean fillInLicenseFromSetupDirectory(JTextField textField, boolean tools){
		// A tools license, or any license when tools is true, is left out of the field, because a
		// full install would reject it.
		if (licenseFile != null && licenseFile.exists() && (tools || isToolsLicense())){
			return false;
		} else if (licenseFile != null && licenseFile.exists()) {
			textField.setText(licenseFile.getPath());
			return true;
		} else {
			return false;
		}
	}
	
	/******************************************************************
	 *  Determines from a few simple checks if the license file 
	 *  is a valid license.  If tools is set to false then this method
	 *  will return false if tools license is used for a non-tools install
	 *  
	 *  returns true if valid license and false if not valid
	 ******************************************************************/
	private boolean isLicenseValid(boolean tools){
		// Make sure content is correct
		if (licenseFile.getPath().equals("")){
			// The checks stop at the first failure and show one dialog, so each later check can
			// rely on the file existing.
			JOptionPane.showMessageDialog(null, "Please enter a license file.");
			return false;
		} else if (!licenseFile.exists()){
			JOptionPane.showMessageDialog(null, "License file entered, \"" + licenseFile +  "\" ,does not exist.");
			return false;
		} else if (!isLicenseValid() || isToolsLicense() != tools){
			JOptionPane.showMessageDialog(null, "The file you have chosen is not a valid license.");
			return false;
		} else if (!doesLicenseMatchProductProperties()) {
			JOptionPane.showMessageDialog(null, "The license you have chosen does not match the product type you are installing.");
			return false;
		} else {
			return true;
		}
	}
	
	private boolean doesLicenseMatchProductProperties() {
		// If either file is missing, the license counts as not matching.
		if (licenseFile != null && licenseFile.exists() && productFile != null && productFile.exists()) {
			String licensedProduct = Utilities.getValueFromPropertyFile(licenseFile, "license.product", "License");
			// product.key is joined with the server revision: key "X" with revision "Y" must equal
			// license.product "XY". The defaults "License" and "Product..." never match, so
			// missing keys always fail.
			String actualProduct = Utilities.getValueFromPropertyFile(productFile, "product.key", "Product") + CJServerRevision.getServerRevision();
			if (actualProduct.equals(licensedProduct)) {
				return true;
			}
		}
		return false;
	}

	private boolean isLicenseValid(){
		// Only a license.type of exactly "1" is valid; a missing key defaults to "0" and is
		// invalid.
		String licenseType = Utilities.getValueFromPropertyFile(licenseFile, "license.type", "0");
		return licenseType.equals("1");
	}
	
	private boolean isToolsLicense(){
		// The product name must match exactly, including case.
		return Utilities.getValueFromPropertyFile(licenseFile, "product.name", "Name").equals("WebCTRL Tools");
	}
	

	/**
	 * Copies propertiesFile into the installer temp directory under fileName. Any IOException
	 * shows a dialog and returns false.
	 */
	protected boolean copyPropertiesFile(String fileName, File propertiesFile){
		// Get the temp dir
		File tempDir = Utilities.findTempDir(customCodePanelProxy);
		
		// Get the file
		File tempFile;
		try {
			tempFile = new File(tempDir, fileName).getCanonicalFile();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error encountered creating " + fileName + " file in temp directory " + tempDir + "\n" + e);
			return false;
		}
		
		// Copy the properties over
		try {
			System.out.println("Trying to copy - Temp dir: " + tempDir + " Property file: " + propertiesFile);
			InstallerHelper.copyFile(propertiesFile, tempFile, true, false);
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error copying new product file\nFrom: " + productFile + "\nTo:   " + tempFile +"\n" + e);
			return false;
		}
	}
	
	/**
	 * $Developer_Install$ is true only while the developer panel is visible and its box is
	 * checked; hiding the panel again makes it false.
	 */
	private void setVariables(){
		customCodePanelProxy.setVariable("InstallWindowsTools", toolsInstall.isSelected());
		customCodePanelProxy.setVariable("$Developer_Install$", devPanel.isVisible() ? devInstall.isSelected() : false);
	}
}
