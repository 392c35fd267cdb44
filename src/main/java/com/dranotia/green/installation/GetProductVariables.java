/*
 * Reads product.properties, located through Utilities, and publishes product details as installer
 * variables for later installer steps. install does all the work. When the file exists, it copies
 * it into a controlj folder under the installer temp directory and sets ProductExists to true. It
 * then derives ProductID, the display and directory names, the common component folder, an OS tag
 * and the install date. Otherwise it only sets ProductExists to false. The private helpers each
 * supply one of these values, and uninstall does nothing.
 */
package com.dranotia.green.installation;

import com.dranotia.green.common.InstallerHelper;
import com.dranotia.green.common.Utilities;
import com.callazo.green.common.CJServerRevision;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetProductVariables extends CustomCodeAction
{
    public void install(InstallerProxy installerProxy) throws InstallException
    {
    	String version = installerProxy.substitute("$version$");
    	String extractorDir = installerProxy.substitute("$EXTRACTOR_DIR$");

    	// Get the properties file
    	File productFile = Utilities.findPropertiesFile(installerProxy, "product.properties");
    	if (productFile != null && productFile.exists()) {
        	// Copy product file to the installer temp directory
        	copyProductFileToTemp(productFile);

        	// Store product file exists condition
        	installerProxy.setVariable("ProductExists", "true");

        	// Write out the product ID
        	String productID = Utilities.getValueFromPropertyFile(productFile, "product.key", "UNKNOWN");
            // The server revision is appended with no separator, so a missing product.key still
            // yields UNKNOWN followed by the revision.
            productID += CJServerRevision.getServerRevision();
        	installerProxy.setVariable("ProductID", productID);

        	// Write out the product name
        	String productName = Utilities.getValueFromPropertyFile(productFile, "product.name", "UNKNOWN");
        	installerProxy.setVariable("PRODUCT_NAME", productName+" "+version);
        	installerProxy.setVariable("ProductName", productName);

        	// Write out the product name to use for product directories
        	String shortProductName = productName.replaceAll(" ", "");
        	// Every space is stripped from the name before the version is appended, so "My
        	// Product" with version "2.0" gives ProductDir "MyProduct2.0", while PRODUCT_NAME
        	// above becomes "My Product 2.0".
        	installerProxy.setVariable("ProductDir", shortProductName+version);

        	// Get the component directories
        	File commonDir = Utilities.findFile(new File(extractorDir), "common", true);
        	installerProxy.setVariable("common", commonDir);

        	// Store the operating system
        	String os = getOS();
        	installerProxy.setVariable("os", os);

        	// Store the current date
        	installerProxy.setVariable("InstallDate", getDate());
    	} else {
    		installerProxy.setVariable("ProductExists", "false");
    	}
    }

    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

    public String getUninstallStatusMessage()
    {
        return "";
    }

    public String getInstallStatusMessage()
    {
        return "";
    }

    private void copyProductFileToTemp(File productFile) {
    	// The file goes into a controlj subfolder of the installer temp directory. An IOException
    	// from resolving the canonical path or from the copy is only printed, so install carries
    	// on and still sets the other variables.
    	try {
			File tempFile = new File(installerProxy.substitute("$INSTALLER_TEMP_DIR$")+File.separator+"controlj","product.properties").getCanonicalFile();

			System.out.println("Trying to copy property file "+productFile+" to "+tempFile+".");
			InstallerHelper.copyFile(productFile, tempFile, true, false);
    	} catch (IOException e) {
			System.out.println("Error encountered creating product.properties file in temp directory.\n"+e);
		}
    }

	private String getDate() {
		// The pattern gives a four-digit year, then a two-digit month and day separated by
		// slashes, taken from the current clock in the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		return df.format(new Date());
	}

	private String getOS() {
		String os = System.getProperty("os.name"); 

		// Matching is a case-insensitive substring search, so an os.name such as "Windows Server"
		// maps to windows. Any name containing none of windows, linux or solaris yields null,
		// which install passes to the os variable as is.
		if (os.toLowerCase().indexOf("windows") != -1) {
			return "windows";
		}
		else if (os.toLowerCase().indexOf("linux") != -1) {
			return "linux";
		}
		else if (os.toLowerCase().indexOf("solaris") != -1) {
			return "solaris";
		}
		else {
			return null;
		}		
	}

}
