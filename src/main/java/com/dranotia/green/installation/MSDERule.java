/*
 * Decides an installer rule by searching the extractor directory for the msde setup.exe path
 * below. Any exception during the search makes the rule evaluate to false.
 */
package com.dranotia.green.installation;

import com.dranotia.green.common.InstallerHelper;
import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;

public class MSDERule extends CustomCodeRule {

	public boolean evaluateRule() {
	    System.out.println("Evaluating Rule: MSDERule");
	    try {
	    	String setupFolder = ruleProxy.substitute("$EXTRACTOR_DIR$");
	    	String fileToFind = "common" + File.separator + "databases" + File.separator + "msde" + File.separator + "setup.exe";
	    	// The lookup yields null when nothing matches.
	    	boolean foundFile = InstallerHelper.findFile(setupFolder, fileToFind, true) != null;
	    	System.out.println("AppFile exists: " + foundFile);
	    	return foundFile;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return false;
	}

}
