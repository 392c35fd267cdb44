/*
 * Evaluates a rule that is false only when an f1j9swing.jar under $F1Location$ contains the
 * com/f1j/awt/HyperlinkEvent.class entry. The lib folder is searched first, then
 * webroot/WEB-INF/lib. If neither holds the jar, or reading it fails, the rule is true.
 */
package com.dranotia.green.installation;

import com.dranotia.green.common.InstallerHelper;
import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class NoF1Rule extends CustomCodeRule {

	public boolean evaluateRule() {
	    System.out.println("Evaluating Rule: NoF1Rule");
	    String f1Dir = ruleProxy.substitute("$F1Location$");
	    String newLib = f1Dir + File.separator + "lib";
	    String oldLib = f1Dir + File.separator + "webroot" + File.separator + "WEB-INF" + File.separator + "lib";
	    try {
	    	File file = InstallerHelper.findFile(newLib, "f1j9swing.jar", false);
	    	if (file == null) {
	    		file = InstallerHelper.findFile(oldLib, "f1j9swing.jar", false);
	    	}
	    	
	    	if (file == null) {
	    		return true;
	    	} else {
	    		JarFile jar = new JarFile(file);
	        	Enumeration<JarEntry> enumeration = jar.entries();
	        	JarEntry entry;
	        	while (enumeration.hasMoreElements()) {
	        		entry = enumeration.nextElement();
	        		// Entries are compared by their full path inside the jar, so the class must
	        		// sit at exactly this path.
	        		if (entry.toString().equals("com/f1j/awt/HyperlinkEvent.class")) {
	        			jar.close();
	        			return false;
	        		}
	        	}
	        	jar.close();
	        	return true;
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return true;
	    }
	}

}
