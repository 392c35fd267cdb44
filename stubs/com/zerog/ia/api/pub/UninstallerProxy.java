// Stand-in of the installer API, written from this project's calls alone; the real one ships with the installer.
package com.zerog.ia.api.pub;

import java.io.DataInput;
import java.io.IOException;

public interface UninstallerProxy {
	String substitute(String text);

	DataInput getLogInput() throws IOException;
}
