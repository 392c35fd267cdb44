/*
 * Runs the CopyDirectory and CopyFile actions through the runner, with paths given as variables.
 * It checks what each copies and, for CopyFile, what a later uninstall removes.
 */
package com.zerog.ia.customcode.util.fileutils;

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

public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyDirectoryCopiesTheTreeOnlyWithASource() throws Exception {
		File source = tmp.newFolder("source");
		write(new File(source, "sub/a.txt"), "a");
		File destination = new File(tmp.getRoot(), "destination");
		// With no source, the action prints a message and creates no destination.
		String out = run("CopyDirectory_Destination=" + destination, "install", CopyDirectory.class.getName());
		assertTrue(out, out.contains("no source or destination"));
		assertFalse(destination.exists());
		// With a source, the tree is copied, creating the missing destination and its subfolder.
		run("CopyDirectory_Source=" + source, "CopyDirectory_Destination=" + destination, "install", CopyDirectory.class.getName());
		assertTrue(new File(destination, "sub/a.txt").exists());
	}

	@Test
	public void copyFileCopiesAtInstallAndDeletesTheCopyAtALaterUninstall() throws Exception {
		File source = write(new File(tmp.getRoot(), "a.txt"), "a");
		File destination = new File(tmp.getRoot(), "install/a.txt");
		run("CopyFile_Source=" + source, "CopyFile_Destination=" + destination, "install", CopyFile.class.getName());
		assertTrue(destination.exists());
		// The uninstall run gets no variables, yet it deletes the copy made by the earlier install
		// run and leaves the source in place.
		String out = run("uninstall", CopyFile.class.getName());
		assertEquals(0, Run.exit);
		assertTrue(out, out.contains("uninstall: Deleting copied files"));
		assertFalse(destination.exists());
		assertTrue(source.exists());
	}
}
