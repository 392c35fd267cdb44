package com.dranotia.green.installation;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;

/**
 * True means the install folder already holds something. A missing folder, an empty folder, or a
 * path that list() cannot read (null) gives false.
 */
public class InstallDirRule extends CustomCodeRule
{
    public boolean evaluateRule()
    {
    	System.out.println("Evaluating Rule: InstallDirRule");
        String name = ruleProxy.substitute("$USER_INSTALL_DIR$");
        File dir = new File(name);

        if(dir.exists()) {
    		// Check to see if the directory has anything in it
    	    String[] children = dir.list();
    	    if (children == null || children.length == 0) {
    	    	// No files in the default directory, so we're OK to install
    	        return false;
    	    }
    	    else{
    	    	// We found files in the default directory, so set the condition to true
    	    	return true;
    	    }
    	} else {
    		// The folder didn't exist, so we're OK to install
         	return false;
        }
    }
}
