/*
 * Runs each custom install action end to end through Run.run. Installer variables go in as
 * NAME=value arguments, followed by "install" and the action's class name. The tests then check
 * Run.exit, the printed output (where they look for NAME=value lines of the variables the action
 * set) and the files left in a temporary folder.
 */
package com.dranotia.green.installation;

import static com.dranotia.green.Run.run;
import static com.dranotia.green.Run.write;
import static com.dranotia.green.Run.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callazo.green.common.CJServerRevision;
import com.dranotia.green.Run;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * product.properties sits in setup, one level above the EXTRACTOR_DIR setup/disk1, so the
	 * action has to look in the parent folder.
	 */
	@Test
	public void getProductVariablesPublishesTheProductFoundAboveTheSetupFolder() throws Exception {
		File setup = tmp.newFolder("setup", "disk1");
		File product = write(new File(setup.getParentFile(), "product.properties"), "product.key=KEY", "product.name=My Product");
		File common = tmp.newFolder("setup", "common");
		File temp = tmp.newFolder("temp");
		String out = run("EXTRACTOR_DIR=" + setup, "INSTALLER_TEMP_DIR=" + temp, "version=5.0",
				"install", GetProductVariables.class.getName());
		assertEquals(0, Run.exit);
		// Expected values for version 5.0 and name "My Product". PRODUCT_NAME joins name and
		// version with a space. ProductDir drops the space, giving MyProduct5.0. ProductID appends
		// the server revision to the key. common is setup/common in canonical form.
		for (String variable : new String[] { "ProductExists=true", "ProductID=KEY" + CJServerRevision.getServerRevision(),
				"PRODUCT_NAME=My Product 5.0", "ProductName=My Product", "ProductDir=MyProduct5.0",
				"common=" + common.getCanonicalPath(), "os=linux", "InstallDate=" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) }) {
			// The trailing newline makes each value match whole, so a longer value that starts
			// with the expected text does not pass.
			assertTrue(out, out.contains(variable + "\n"));
		}
		// The product file must also be copied unchanged into controlj under INSTALLER_TEMP_DIR.
		assertEquals(Files.readAllLines(product.toPath()), Files.readAllLines(new File(temp, "controlj/product.properties").toPath()));

		// With no product file, the action still exits 0 but reports ProductExists=false and sets
		// no ProductID.
		out = run("EXTRACTOR_DIR=" + tmp.newFolder("empty"), "install", GetProductVariables.class.getName());
		assertEquals(0, Run.exit);
		assertTrue(out, out.contains("ProductExists=false"));
		assertFalse(out, out.contains("ProductID="));
	}

	@Test
	public void installAppRunsTheFoundSetupWithItsArgumentsAndWaits() throws Exception {
		// The space in "set up" checks that a setup path containing a space still runs.
		File setup = tmp.newFolder("set up");
		File args = new File(tmp.getRoot(), "args.txt");
		// The script sleeps before writing its arguments, so reading args.txt right after run
		// returns only works if the action waits for the setup to finish.
		write(new File(setup, "common/databases/msde/setup.exe"), "#!/bin/sh", "sleep 1", "echo \"$@\" > " + args).setExecutable(true);
		run("EXTRACTOR_DIR=" + setup, "InstallerArgs=-q /x", "install", InstallApp.class.getName());
		// echo "$@" joins the arguments with single spaces, so "-q /x" read back shows both words
		// arrived in order.
		assertEquals("-q /x", Files.readAllLines(args.toPath()).get(0));

		// Without a setup program, nothing is executed and the exit status is still 0.
		String out = run("EXTRACTOR_DIR=" + tmp.newFolder("empty"), "install", InstallApp.class.getName());
		assertEquals(0, Run.exit);
		assertFalse(out, out.contains("Executing"));
	}

	@Test
	public void installFolderCopiesTheFoundFolderWithItsSubfolders() throws Exception {
		// help is placed beside disk1, so it is found in the parent of EXTRACTOR_DIR.
		File setup = tmp.newFolder("setup", "disk1");
		write(new File(setup.getParentFile(), "help/topics/a.html"), "a");
		File destination = new File(tmp.getRoot(), "install/help");
		run("EXTRACTOR_DIR=" + setup, "InstallFolder_FolderName=help", "InstallFolder_DestinationFolder=" + destination,
				"install", InstallFolder.class.getName());
		// destination did not exist beforehand. A file two levels down proves that subfolders are
		// copied too.
		assertTrue(new File(destination, "topics/a.html").exists());
	}

	@Test
	public void installZipFileExtractsIntoTheDestinationOnly() throws Exception {
		File setup = tmp.newFolder("setup");
		// Run.zip writes each entry's name as its content, which is what the read-back below
		// compares.
		zip(new File(setup, "zips/app.zip"), "a/b.txt", "../x");
		File destination = new File(tmp.getRoot(), "install/app");
		run("EXTRACTOR_DIR=" + setup, "InstallZipFile_FromFolder=zips", "InstallZipFile_ZipName=app.zip",
				"InstallZipFile_DestinationFolder=" + destination, "install", InstallZipFile.class.getName());
		assertEquals("a/b.txt", Files.readAllLines(new File(destination, "a/b.txt").toPath()).get(0));
		// The "../x" entry must not reach the destination's parent, and the zip itself must not be
		// left in the destination.
		assertFalse(new File(destination.getParentFile(), "x").exists());
		assertFalse(new File(destination, "app.zip").exists());
	}

	@Test
	public void moveFilesCopiesTheMatchingFilesOrTheWholeFolder() throws Exception {
		File source = tmp.newFolder("source");
		write(new File(source, "App.LOG"), "log");
		write(new File(source, "notes.txt"), "notes");
		write(new File(source, "sub/old.log"), "log");
		File destination = new File(tmp.getRoot(), "destination");
		// Pattern "log" matches App.LOG, so matching ignores case. notes.txt does not match and is
		// left out.
		run("SourceDir=" + source, "DestinationDir=" + destination, "Pattern=log", "install", MoveFiles.class.getName());
		assertTrue(new File(destination, "App.LOG").exists());
		assertFalse(new File(destination, "notes.txt").exists());

		File whole = new File(tmp.getRoot(), "whole");
		// An empty pattern copies the whole folder, subfolders included.
		run("SourceDir=" + source, "DestinationDir=" + whole, "Pattern=", "install", MoveFiles.class.getName());
		assertTrue(new File(whole, "notes.txt").exists());
		assertTrue(new File(whole, "sub/old.log").exists());
	}

	@Test
	public void runAppLaunchesTheInstalledLauncher() throws Exception {
		String userDir = System.getProperty("user.dir");
		File install = tmp.newFolder("install");
		File classes = new File(install, "classes/common");
		classes.mkdirs();
		// The system compiler is needed to build the launcher into install/classes/common.
		// getSystemJavaCompiler returns null when only a runtime without a compiler is present.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-d", classes.getPath(), new File(userDir, "stubs/CJLauncher.java").getPath()));
		try {
			String out = run("USER_INSTALL_DIR=" + install, "RunApp_InstallMessage=Updating", "install", RunApp.class.getName());
			// The launcher prints its arguments and user.dir, so this shows it ran with
			// updateproduct and with the install folder as working directory.
			assertTrue(out, out.contains("CJLauncher: updateproduct in " + install));

			out = run("USER_INSTALL_DIR=" + tmp.newFolder("empty"), "RunApp_InstallMessage=Updating", "install", RunApp.class.getName());
			// With no launcher classes, the ClassNotFoundException is printed, and so is the
			// install status message.
			assertTrue(out, out.contains("ClassNotFoundException: CJLauncher"));
			assertTrue(out, out.contains("install: Updating"));
		} finally {
			// The run switches user.dir to the install folder, so it is put back for later tests.
			System.setProperty("user.dir", userDir);
		}
	}
}
