// Stand-in of the installer API, written from this project's calls alone; the real one ships with the installer.
package com.zerog.ia.api.pub;

public interface CustomCodePanelProxy {
	String substitute(String text);

	void setVariable(String name, Object value);

	/** GUIAccess.class gives the access to the installer's Next button. */
	Object getService(Class service);
}
