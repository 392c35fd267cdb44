package com.dranotia.green;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.Runner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs the installer runner as a run would, and finds and drives its windows.
 */
public class Run {
	/** The exit status of the last run. */
	public static int exit;

	/** Runs the runner on args and returns all that was printed, to standard output and error. */
	public static String run(String... args) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(printed, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			exit = Runner.run(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	/** Starts the run in the background, for a test that drives its panel. */
	public static Future<String> start(final String... args) {
		return background(new Callable<String>() {
			public String call() throws Exception {
				return run(args);
			}
		});
	}

	/** Calls in another thread, for a call that opens a modal dialog. */
	public static <T> Future<T> background(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return task;
	}

	/** Waits for a showing component of the type, a button with the text when text is given. */
	public static <T extends Component> T find(Class<T> type, String text) throws InterruptedException {
		for (int tries = 0; tries < 200; tries++) {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? find(window, type, text) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " " + text + " is shown");
	}

	private static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Waits until the button is enabled or disabled as given, and fails when it is not. */
	public static void waitForEnabled(AbstractButton button, boolean enabled) throws InterruptedException {
		for (int tries = 0; tries < 200 && button.isEnabled() != enabled; tries++) {
			Thread.sleep(50);
		}
		assertEquals(enabled, button.isEnabled());
	}

	/** Waits for a message dialog and returns its text, closing it. */
	public static String message() throws InterruptedException {
		JOptionPane message = find(JOptionPane.class, null);
		SwingUtilities.getWindowAncestor(message).dispose();
		return String.valueOf(message.getMessage());
	}

	/** Writes a zip file whose entries each hold their own name, making its folders. */
	public static File zip(File file, String... entries) throws IOException {
		file.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(entry.getBytes());
		}
		zip.close();
		return file;
	}

	/** Writes the lines to the file, making its folders. */
	public static File write(File file, String... lines) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}
}
