// Stand-in of the installer API, written from this project's calls alone; the real one ships with the installer.
package com.zerog.ia.api.pub;

import java.io.DataOutput;
import java.io.IOException;

public interface InstallerProxy {
	String substitute(String text);

	void setVariable(String name, Object value);

	/** What is written here at install is what getLogInput gives the same action at uninstall. */
	DataOutput getLogOutput() throws IOException;
}
