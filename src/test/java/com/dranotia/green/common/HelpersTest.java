/*
 * Tests the shared file and property helpers in FileHelper, Utilities and InstallerHelper by
 * calling them directly on trees built with Run.write and Run.zip. Every test works inside its own
 * JUnit temporary folder, then reads file contents back or lists folders to check the results,
 * including that no stray backup or temp file is left behind. The last test checks that
 * Utilities.error throws the exact exception class for each fatal flag.
 */
package com.dranotia.green.common;

import static com.dranotia.green.Run.write;
import static com.dranotia.green.Run.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpersTest {
	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards, so tests can count its
	 * entries to prove a helper wrote nothing extra.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files.readAllLines throws when the file is absent, so a missing result fails the test
	 * instead of comparing as empty.
	 */
	private static List<String> read(File file) throws IOException {
		return Files.readAllLines(file.toPath());
	}

	/**
	 * Shared body of both backup tests, so FileHelper and Utilities are held to the same rule. The
	 * folder name contains a dot on purpose: if a helper cut at the first dot of the whole path
	 * rather than of the file name, the backup would land in the temporary root, and the root
	 * count at the end would catch it.
	 */
	private void assertBackupsStayBesideTheFile(boolean utilities) throws Exception {
		File folder = tmp.newFolder("app.d");
		File file = new File(folder, "conf.properties");
		// The file is backed up twice and then a missing file once, so the expected result has
		// exactly two backups and nothing for the missing name.
		for (String name : new String[] { file.getPath(), file.getPath(), new File(folder, "missing.txt").getPath() }) {
			// The file is rewritten before each existing-file call, so it is still present even if
			// the previous backup moved it away.
			if (!name.endsWith("missing.txt")) {
				write(file, "x");
			}
			if (utilities) {
				Utilities.backupFile(name);
			} else {
				FileHelper.backupFile(name);
			}
		}
		// File.list gives no fixed order, so the names are sorted before comparing.
		String[] names = folder.list();
		Arrays.sort(names);
		// conf.properties is cut to conf, and the counter runs from 000, giving conf.000 and then
		// conf.001.
		assertArrayEquals(new String[] { "conf.000", "conf.001" }, names);
		// The root must hold only app.d, which catches a backup written outside the file's folder.
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void fileHelperBackupFileCutsAtTheFirstDotOfTheFileName() throws Exception {
		assertBackupsStayBesideTheFile(false);
	}

	@Test
	public void utilitiesBackupFileCutsAtTheFirstDotOfTheFileName() throws Exception {
		assertBackupsStayBesideTheFile(true);
	}

	/**
	 * Both calls copy the same tree. With both flags false, the existing a.txt keeps "old" and sub
	 * is not copied. With both flags true, a.txt is overwritten and sub/b.txt appears.
	 */
	@Test
	public void fileHelperCopiesMovesAndDeletesTrees() throws Exception {
		File source = tmp.newFolder("source");
		write(new File(source, "a.txt"), "new");
		write(new File(source, "sub/b.txt"), "b");
		File destination = tmp.newFolder("destination");
		write(new File(destination, "a.txt"), "old");
		FileHelper.copyFile(source.getPath(), destination.getPath(), false, false);
		assertEquals(Arrays.asList("old"), read(new File(destination, "a.txt")));
		assertFalse(new File(destination, "sub").exists());
		FileHelper.copyFile(source, destination, true, true);
		assertEquals(Arrays.asList("new"), read(new File(destination, "a.txt")));
		assertTrue(new File(destination, "sub/b.txt").exists());
		// A bare relative name has a null getParentFile(), so this checks that copyFile handles a
		// destination with no parent folder. The tmp root's name keeps the file unique in the
		// working directory, and the finally block removes it.
		File bare = new File(tmp.getRoot().getName() + ".txt");
		try {
			FileHelper.copyFile(new File(source, "a.txt"), bare, true, false);
			assertEquals(Arrays.asList("new"), read(bare));
		} finally {
			bare.delete();
		}

		File moved = new File(tmp.getRoot(), "moved");
		// moved does not exist yet. The whole source tree, subfolder included, must end up there
		// and the source must be gone.
		FileHelper.moveFile(source.getPath(), moved.getPath());
		assertFalse(source.exists());
		assertTrue(new File(moved, "sub/b.txt").exists());
		FileHelper.deleteFile(moved.getPath());
		assertFalse(moved.exists());
	}

	@Test
	public void fileHelperUpdatePropertyFileRewritesOnlyKnownKeys() throws Exception {
		// "port" appears twice, once with a space before the '='.
		File file = write(new File(tmp.getRoot(), "server.properties"), "# ports", "port =80", "host=a", "port=99");
		Properties update = new Properties();
		update.setProperty("port", "90");
		update.setProperty("added", "1");
		FileHelper.updatePropertyFile(file, update);
		// Only the first port line is rewritten, to "port = 90". The comment, host and the later
		// port=99 stay as they were, and the unknown key "added" is not appended.
		assertEquals(Arrays.asList("# ports", "port = 90", "host=a", "port=99"), read(file));
		// A single entry shows that no backup or temp file was left beside the properties file.
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void fileHelperFindsFilesFoldersAndRefusesZipEntriesOutside() throws Exception {
		File marker = write(new File(tmp.getRoot(), "marker.txt"), "m");
		File deep = tmp.newFolder("a", "b");
		// The search starts in a/b and walks up to the tmp root, where marker.txt is found.
		assertEquals(marker, FileHelper.findFile(deep.getPath(), "marker.txt"));
		assertNull(FileHelper.findFile(deep.getPath(), "absent-marker.txt"));

		String[] children = { new File(tmp.getRoot(), "a").getAbsolutePath() };
		// Only the immediate subfolder a is expected, as an absolute path: not a/b and not the
		// file marker.txt.
		assertArrayEquals(children, FileHelper.getAllChildDirectories(tmp.getRoot().getPath()));
		assertArrayEquals(children, Utilities.getAllChildDirectories(tmp.getRoot().getPath()));
		assertEquals(0, FileHelper.getAllChildDirectories(marker.getPath()).length);
		assertEquals(0, Utilities.getAllChildDirectories(marker.getPath()).length);

		ZipFile zip = new ZipFile(zip(new File(tmp.getRoot(), "z.zip"), "../x"));
		// The entry "../x" would resolve outside the target, so extraction returns false.
		assertFalse(FileHelper.extractZipFile(zip, zip.getEntry("../x"), deep));
		zip.close();
		// Resolving "../x" against a/b gives a/x, which must not have been written.
		assertFalse(new File(deep.getParentFile(), "x").exists());
	}

	@Test
	public void installerHelperFindsInOneFolderAndDeletesTrees() throws Exception {
		write(new File(tmp.getRoot(), "marker.txt"), "m");
		File child = tmp.newFolder("child");
		write(new File(child, "sub/c.txt"), "c");
		// With the flag false only child itself is searched, so the marker in its parent is not
		// found. With the flag true the parent is searched too.
		assertNull(InstallerHelper.findFile(child.getPath(), "marker.txt", false));
		assertTrue(InstallerHelper.findFile(child.getPath(), "marker.txt", true).exists());
		InstallerHelper.deleteFile(child, true);
		assertFalse(child.exists());
	}

	@Test
	public void utilitiesGetValueFromPropertyFileFallsBackToTheDefault() throws Exception {
		File file = write(new File(tmp.getRoot(), "core.properties"), "core.version=3.1");
		File malformed = write(new File(tmp.getRoot(), "malformed.properties"), "core.version=\\u00zz");
		assertEquals("3.1", Utilities.getValueFromPropertyFile(file, "core.version", "UNKNOWN"));
		assertEquals("UNKNOWN", Utilities.getValueFromPropertyFile(file, "core.name", "UNKNOWN"));
		assertEquals("UNKNOWN", Utilities.getValueFromPropertyFile(new File(tmp.getRoot(), "absent"), "core.version", "UNKNOWN"));
		assertEquals("UNKNOWN", Utilities.getValueFromPropertyFile(tmp.getRoot(), "core.version", "UNKNOWN"));
		assertEquals("UNKNOWN", Utilities.getValueFromPropertyFile(malformed, "core.version", "UNKNOWN"));
	}

	@Test
	public void utilitiesFindsEachPreviousInstallationLayout() throws Exception {
		// Each layout gets a fresh folder, so every jar path alone has to make the check true. The
		// jar path is also used as the failure message.
		for (String jar : new String[] { "bin/cjgreen.jar", "webroot/WEB-INF/lib/cjgreen.jar", "lib/cjgreen.jar", "lib/cjcommon.jar" }) {
			File dir = tmp.newFolder();
			assertFalse(Utilities.isPreviousInstallationPresent(dir.getPath()));
			write(new File(dir, jar), "jar");
			assertTrue(jar, Utilities.isPreviousInstallationPresent(dir.getPath()));
		}
	}

	@Test
	public void utilitiesErrorThrowsFatalOrNonfatal() {
		// fail() throws an AssertionError, which the catch does not take, so a call that returns
		// normally fails the test. The class is compared exactly, so a subclass would not pass.
		for (boolean fatal : new boolean[] { true, false }) {
			try {
				Utilities.error("failed", fatal);
				fail();
			} catch (InstallException e) {
				assertEquals(fatal ? FatalInstallException.class : NonfatalInstallException.class, e.getClass());
				assertEquals("failed", e.getMessage());
			}
		}
	}
}
