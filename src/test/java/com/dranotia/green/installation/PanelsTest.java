/*
 * Drives the custom panels in live Swing windows. start runs the runner in a background thread,
 * while find, click, waitForEnabled and message poll the shown windows and act on their
 * components. The Future returned by start gives the printed output once the panel closes. The
 * runner prints "panel: skipped" when setupUI declines the panel, "panel: next" after Next, and
 * "panel: closed without Next" when the window is disposed.
 */
package com.dranotia.green.installation;

import static com.dranotia.green.Run.background;
import static com.dranotia.green.Run.click;
import static com.dranotia.green.Run.find;
import static com.dranotia.green.Run.message;
import static com.dranotia.green.Run.run;
import static com.dranotia.green.Run.start;
import static com.dranotia.green.Run.waitForEnabled;
import static com.dranotia.green.Run.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.green.Run;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanelsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installDirPanelShowsOnlyForAFolderWithASpace() throws Exception {
		File previous = tmp.newFolder("previous");
		write(new File(previous, "lib/cjcommon.jar"), "jar");
		write(new File(previous, "core.properties"), "core.version=3.1");
		// A folder holding lib/cjcommon.jar and core.properties counts as a previous install. The
		// panel is skipped, but it still publishes the presence flag and the version read from
		// core.properties.
		String out = run("PRODUCT_NAME=Product", "USER_INSTALL_DIR=" + previous, "panel", InstallDirPanel.class.getName());
		assertTrue(out, out.contains("panel: skipped\n"));
		assertTrue(out, out.contains("PreviousInstallPresent=true\nPreviousInstallVersion=3.1\n"));
		// A fresh folder gives false and the default version UNKNOWN.
		out = run("PRODUCT_NAME=Product", "USER_INSTALL_DIR=" + tmp.newFolder("new"), "panel", InstallDirPanel.class.getName());
		assertTrue(out, out.contains("PreviousInstallPresent=false\nPreviousInstallVersion=UNKNOWN\n"));

		String spaced = new File(tmp.getRoot(), "my install").getPath();
		// The product name HTTP Server is skipped even for a folder with a space.
		out = run("PRODUCT_NAME=HTTP Server", "USER_INSTALL_DIR=" + spaced, "panel", InstallDirPanel.class.getName());
		assertTrue(out, out.contains("panel: skipped\n"));
		// This case shows the panel, which blocks the run, so it runs in the background while the
		// test inspects the window.
		Future<String> running = start("PRODUCT_NAME=Product", "USER_INSTALL_DIR=" + spaced, "panel", InstallDirPanel.class.getName());
		InstallDirPanel panel = find(InstallDirPanel.class, null);
		// Next stays disabled for this folder, and okToContinue refuses too.
		waitForEnabled(find(AbstractButton.class, "Next"), false);
		assertFalse(panel.okToContinue());
		// Disposing the window ends the run without Next, which the output then reports.
		SwingUtilities.getWindowAncestor(panel).dispose();
		assertTrue(running.get().contains("panel: closed without Next"));
	}

	@Test
	public void previousInstallPanelGoesOnOnlyOnceAcknowledged() throws Exception {
		Future<String> running = start("PRODUCT_NAME=Product", "USER_INSTALL_DIR=/opt/product", "panel", PreviousInstallPanel.class.getName());
		final PreviousInstallPanel panel = find(PreviousInstallPanel.class, null);
		// okToContinue opens a modal message, so it is called off this thread while message()
		// reads and closes the dialog.
		Future<Boolean> ok = background(new Callable<Boolean>() {
			public Boolean call() {
				return panel.okToContinue();
			}
		});
		assertEquals("Before you can continue, you must acknowledge this by checking the box.", message());
		assertFalse(ok.get());
		AbstractButton next = find(AbstractButton.class, "Next");
		// Next is disabled until the box is checked. The click is queued on the event thread, so
		// the test waits for Next to become enabled before clicking it.
		waitForEnabled(next, false);
		click(find(JCheckBox.class, null));
		waitForEnabled(next, true);
		click(next);
		assertTrue(running.get().contains("panel: next"));
		assertEquals(0, Run.exit);
	}

	private static void type(final JTextField field, final String text) throws Exception {
		// invokeAndWait sets the text on the event thread and returns only once it is set, so the
		// following Next sees the new text.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	private static String next() throws Exception {
		// The click is only queued, and message() then polls until the dialog appears.
		click(find(AbstractButton.class, "Next"));
		return message();
	}

	/** The product name of a tools license, as LicensePanel.isToolsLicense compares it. */
	private static String toolsProductName() throws Exception {
		// The source is read through a path relative to the working directory, so this needs the
		// project root as working directory. The regex captures the literal that the product.name
		// value is compared with.
		String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/dranotia/green/installation/LicensePanel.java")));
		Matcher name = Pattern.compile("\"product.name\", \"Name\"\\)\\.equals\\(\"([^\"]+)\"\\)").matcher(source);
		assertTrue(name.find());
		return name.group(1);
	}

	@Test
	public void licensePanelRefusesEveryLicenseButTheProductsOwn() throws Exception {
		File setup = tmp.newFolder("setup");
		write(new File(setup, "product.properties"), "product.key=KEY");
		File other = write(new File(setup, "license.properties"), "license.type=1", "product.name=Product", "license.product=OTHER11");
		File temp = tmp.newFolder("temp");
		// GetProductVariables runs first, so the panel knows the product key KEY.
		Future<String> running = start("EXTRACTOR_DIR=" + setup, "INSTALLER_TEMP_DIR=" + temp,
				"install", GetProductVariables.class.getName(), "panel", LicensePanel.class.getName());
		JTextField field = find(JTextField.class, null);
		// The license.properties found in setup is prefilled as its canonical path. Its product
		// OTHER11 gives the mismatch message.
		assertEquals(other.getCanonicalPath(), field.getText());
		assertEquals("The license you have chosen does not match the product type you are installing.", next());
		type(field, "");
		assertEquals("Please enter a license file.", next());
		File missing = new File(setup, "missing.properties");
		type(field, missing.getPath());
		assertEquals("License file entered, \"" + missing + "\" ,does not exist.", next());
		// Both files carry license.product KEY11 but are still refused as invalid: one for type 2,
		// one for the tools product name. A folder is refused the same way.
		File typeTwo = write(new File(tmp.getRoot(), "two.properties"), "license.type=2", "license.product=KEY11");
		File tools = write(new File(tmp.getRoot(), "tools.properties"), "license.type=1", "product.name=" + toolsProductName(), "license.product=KEY11");
		for (File invalid : new File[] { setup, typeTwo, tools }) {
			type(field, invalid.getPath());
			assertEquals(invalid.getName(), "The file you have chosen is not a valid license.", next());
		}
		// No refused license is copied into the temp folder.
		assertFalse(new File(temp, "controlj/license.properties").exists());

		// Design Tools Only lets Next finish with no license: it sets Developer_Install=false and
		// InstallWindowsTools=true, sets no AdvReporting variable and copies no license.
		click(find(AbstractButton.class, "Design Tools Only"));
		click(find(AbstractButton.class, "Next"));
		String out = running.get();
		assertEquals(out, 0, Run.exit);
		assertTrue(out, out.contains("Developer_Install=false\n") && out.contains("InstallWindowsTools=true\n"));
		assertFalse(out, out.contains("AdvReporting"));
		assertFalse(new File(temp, "controlj/license.properties").exists());

		File toolsSetup = tmp.newFolder("tools-setup");
		Files.copy(tools.toPath(), new File(toolsSetup, "license.properties").toPath());
		// With only a tools license in setup, the field starts empty, so that license is not
		// offered.
		running = start("EXTRACTOR_DIR=" + toolsSetup, "panel", LicensePanel.class.getName());
		field = find(JTextField.class, null);
		assertEquals("", field.getText());
		SwingUtilities.getWindowAncestor(field).dispose();
		running.get();
	}

	@Test
	public void licensePanelMainShowsThePanelAlone() throws Exception {
		// main returns with the window open, so the test can find it, check the 400x350 size and
		// dispose it.
		LicensePanel.main(new String[0]);
		Window window = SwingUtilities.getWindowAncestor(find(LicensePanel.class, null));
		assertEquals(new Dimension(400, 350), window.getSize());
		window.dispose();
	}
}
