/*
 * Evaluates each install rule through the runner, passing variables and then "rule" with the class
 * name. The result is read from the printed "rule: true" or "rule: false".
 */
package com.dranotia.green.installation;

import static com.dranotia.green.Run.run;
import static com.dranotia.green.Run.write;
import static com.dranotia.green.Run.zip;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Appends "rule" and the class name after the variables. For example, one variable gives args
	 * of length 3: the variable, "rule", the class name.
	 */
	private String rule(Class rule, String... variables) throws Exception {
		String[] args = new String[variables.length + 2];
		System.arraycopy(variables, 0, args, 0, variables.length);
		args[variables.length] = "rule";
		args[variables.length + 1] = rule.getName();
		return run(args);
	}

	@Test
	public void installDirRuleIsTrueOnlyForAFolderThatHoldsSomething() throws Exception {
		File dir = tmp.newFolder("install");
		// An empty folder is false, and one file in it makes the rule true.
		assertTrue(rule(InstallDirRule.class, "USER_INSTALL_DIR=" + dir).contains("rule: false"));
		write(new File(dir, "a.txt"), "a");
		assertTrue(rule(InstallDirRule.class, "USER_INSTALL_DIR=" + dir).contains("rule: true"));
	}

	@Test
	public void msdeRuleIsTrueWhenTheSetupIsFoundAboveTheSetupFolder() throws Exception {
		File setup = tmp.newFolder("setup", "disk1");
		assertTrue(rule(MSDERule.class, "EXTRACTOR_DIR=" + setup).contains("rule: false"));
		// The setup program is placed in the parent of disk1, so the rule must look above
		// EXTRACTOR_DIR.
		write(new File(setup.getParentFile(), "common/databases/msde/setup.exe"), "");
		assertTrue(rule(MSDERule.class, "EXTRACTOR_DIR=" + setup).contains("rule: true"));
	}

	private String noF1Rule(File f1, String jarFolder, String entry) throws Exception {
		// A null folder means no jar is written at all. Otherwise a jar holding the single given
		// entry is made in that folder.
		if (jarFolder != null) {
			zip(new File(f1, jarFolder + "/f1j9swing.jar"), entry);
		}
		return rule(NoF1Rule.class, "F1Location=" + f1);
	}

	@Test
	public void noF1RuleIsFalseOnlyForAJarHoldingTheHyperlinkEvent() throws Exception {
		// No jar, or a jar without HyperlinkEvent, gives true. The class in either lib or
		// webroot/WEB-INF/lib gives false.
		assertTrue(noF1Rule(tmp.newFolder(), null, null).contains("rule: true"));
		assertTrue(noF1Rule(tmp.newFolder(), "lib", "com/f1j/awt/Other.class").contains("rule: true"));
		assertTrue(noF1Rule(tmp.newFolder(), "lib", "com/f1j/awt/HyperlinkEvent.class").contains("rule: false"));
		assertTrue(noF1Rule(tmp.newFolder(), "webroot/WEB-INF/lib", "com/f1j/awt/HyperlinkEvent.class").contains("rule: false"));
	}

	@Test
	public void installWinPcapRuleIsTrueWhenAbsentOrOlderThan4_0_0_755() throws Exception {
		// With no winpcap_exists variable, the rule is true.
		assertTrue(rule(InstallWinPcapRule.class).contains("rule: true"));
		for (String version : new String[] { "3.1.0.521:true", "4.0.0.754:true", "4.0.0.755:false", "4.1.0.1:false", ":false" }) {
			String[] expected = version.split(":");
			String out = rule(InstallWinPcapRule.class, "winpcap_exists=true", "winpcap_version=" + expected[0]);
			assertTrue(version, out.contains("rule: " + expected[1]));
		}
	}
}
