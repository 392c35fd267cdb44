// Stand-in of the installer: a short runner that plays its part for this project's custom code.
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * java -cp target/classes com.zerog.ia.api.pub.Runner ARG...
 * <p>
 * Reads its arguments left to right: NAME=value sets an installer variable; install CLASS,
 * uninstall CLASS, rule CLASS and panel CLASS run that step on the same variables and print its
 * result. At the end every variable is printed, NAME=value a line. An action's log data is kept in
 * CLASS.log in java.io.tmpdir, from an install run to a later uninstall run.
 */
public class Runner implements InstallerProxy, UninstallerProxy, RuleProxy, CustomCodePanelProxy {
	private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)\\$");

	private final Map<String, Object> variables = new TreeMap<String, Object>();
	private File log;
	private ByteArrayOutputStream logOutput;
	private JButton next;

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}

	/** Returns 0, or 1 once a step threw a fatal exception or a panel was closed without Next. */
	public static int run(String... args) throws Exception {
		Runner runner = new Runner();
		int status = 0;
		for (int i = 0; i < args.length && status == 0; i++) {
			int equals = args[i].indexOf('=');
			if (equals > 0) {
				runner.setVariable(args[i].substring(0, equals), args[i].substring(equals + 1));
			} else {
				status = runner.step(args[i], Class.forName(args[++i]).newInstance());
			}
		}
		for (Map.Entry<String, Object> variable : runner.variables.entrySet()) {
			System.out.println(variable.getKey() + "=" + variable.getValue());
		}
		return status;
	}

	private int step(String step, Object code) throws Exception {
		String result;
		try {
			if (step.equals("rule")) {
				((CustomCodeRule) code).ruleProxy = this;
				result = String.valueOf(((CustomCodeRule) code).evaluateRule());
			} else if (step.equals("panel")) {
				result = panel((CustomCodePanel) code);
			} else {
				CustomCodeAction action = (CustomCodeAction) code;
				action.installerProxy = this;
				action.uninstallerProxy = this;
				log = new File(System.getProperty("java.io.tmpdir"), code.getClass().getName() + ".log");
				if (step.equals("install")) {
					logOutput = null;
					action.install(this);
					if (logOutput != null) {
						Files.write(log.toPath(), logOutput.toByteArray());
					}
					result = action.getInstallStatusMessage();
				} else if (step.equals("uninstall")) {
					action.uninstall(this);
					result = action.getUninstallStatusMessage();
				} else {
					throw new IllegalArgumentException("Unknown step: " + step);
				}
			}
		} catch (FatalInstallException e) {
			System.out.println(step + ": fatal: " + e.getMessage());
			return 1;
		} catch (NonfatalInstallException e) {
			result = "nonfatal: " + e.getMessage();
		}
		System.out.println(step + ": " + result);
		return "closed without Next".equals(result) ? 1 : 0;
	}

	/** Shows the panel in a modal window until Next is accepted or the window is closed. */
	private String panel(final CustomCodePanel panel) {
		panel.customCodePanelProxy = this;
		next = new JButton("Next");
		if (!panel.setupUI(this)) {
			return "skipped";
		}
		final JDialog window = new JDialog((Frame) null, panel.getTitle(), true);
		final boolean[] accepted = { false };
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (panel.okToContinue()) {
					accepted[0] = true;
					window.dispose();
				}
			}
		});
		window.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				panel.panelIsDisplayed();
			}
		});
		window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		window.add(panel, BorderLayout.CENTER);
		window.add(next, BorderLayout.SOUTH);
		window.setSize(600, 450);
		window.setVisible(true);
		return accepted[0] ? "next" : "closed without Next";
	}

	public String substitute(String text) {
		Matcher matcher = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			Object value = variables.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	public void setVariable(String name, Object value) {
		variables.put(name.replaceAll("^\\$|\\$$", ""), value);
	}

	public DataOutput getLogOutput() {
		if (logOutput == null) {
			logOutput = new ByteArrayOutputStream();
		}
		return new DataOutputStream(logOutput);
	}

	public DataInput getLogInput() throws IOException {
		return new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(log.toPath())));
	}

	public Object getService(Class service) {
		return service == GUIAccess.class ? new GUIAccess() {
			public void setNextButtonEnabled(boolean enabled) {
				next.setEnabled(enabled);
			}
		} : null;
	}
}
