// Stand-in of the installer API, written from this project's calls alone; the real one ships with the installer.
package com.zerog.ia.api.pub;

public interface GUIAccess {
	void setNextButtonEnabled(boolean enabled);
}
