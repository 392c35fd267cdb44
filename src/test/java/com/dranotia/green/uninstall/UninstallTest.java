/*
 * Runs the uninstall-related actions through the runner against a temporary install folder. It
 * checks which files UninstallFiles deletes at install and at uninstall, and which uninstaller
 * FindUninstaller reports for each system.
 */
package com.dranotia.green.uninstall;

import static com.dranotia.green.Run.run;
import static com.dranotia.green.Run.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.green.Run;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UninstallTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installAndUninstallDeleteOnlyTheirListedPaths() throws Exception {
		File dir = tmp.newFolder("install");
		write(new File(dir, "bin/cjgreen.jar"), "old");
		write(new File(dir, "lib/cjgreen.jar"), "old");
		write(new File(dir, "lib/cjcommon.jar"), "program");
		write(new File(dir, "classes/common/a/Launcher.class"), "program");
		write(new File(dir, "lib/user.jar"), "user");

		// The install phase removes the old cjgreen.jar from both bin and lib but keeps
		// lib/cjcommon.jar.
		run("USER_INSTALL_DIR=" + dir, "install", UninstallFiles.class.getName());
		assertEquals(0, Run.exit);
		assertFalse(new File(dir, "bin/cjgreen.jar").exists());
		assertFalse(new File(dir, "lib/cjgreen.jar").exists());
		assertTrue(new File(dir, "lib/cjcommon.jar").exists());

		// The uninstall phase prints its status message, then removes cjcommon.jar and the
		// classes/common tree. It keeps the classes folder itself and the user's lib/user.jar.
		String out = run("USER_INSTALL_DIR=" + dir, "InstallFiles_UninstallMessage=Removing the program",
				"uninstall", UninstallFiles.class.getName());
		assertEquals(0, Run.exit);
		assertTrue(out, out.contains("uninstall: Removing the program"));
		assertFalse(new File(dir, "lib/cjcommon.jar").exists());
		assertFalse(new File(dir, "classes/common").exists());
		assertTrue(new File(dir, "classes").exists());
		assertTrue(new File(dir, "lib/user.jar").exists());
	}

	private String findUninstaller(File dir, String os) throws Exception {
		// The os variable decides which kind of uninstaller file is looked for.
		return run("USER_INSTALL_DIR=" + dir, "os=" + os, "install", FindUninstaller.class.getName());
	}

	@Test
	public void findUninstallerSetsTheOneUninstallerOfTheSystem() throws Exception {
		File dir = tmp.newFolder("install");
		File exe = write(new File(dir, "Uninstall/Uninstall Product.exe"), "");
		// One .exe in Uninstall is reported with its absolute path. A second .exe leaves
		// UninstallFile unset.
		assertTrue(findUninstaller(dir, "windows").contains("UninstallFile=" + exe.getAbsolutePath()));
		write(new File(dir, "Uninstall/Uninstall Other.exe"), "");
		assertFalse(findUninstaller(dir, "windows").contains("UninstallFile="));

		// On linux the .lax and .ico files are passed over and the file with no extension is
		// chosen, even though two .exe files are still present.
		write(new File(dir, "Uninstall/Uninstall_Product.lax"), "");
		write(new File(dir, "Uninstall/Uninstall_Product.ico"), "");
		File script = write(new File(dir, "Uninstall/Uninstall_Product"), "");
		assertTrue(findUninstaller(dir, "linux").contains("UninstallFile=" + script.getAbsolutePath()));
	}
}
