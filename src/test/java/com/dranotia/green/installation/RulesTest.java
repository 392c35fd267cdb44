package com.dranotia.green.installation;

import static com.dranotia.green.Run.run;
import static com.dranotia.green.Run.write;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		assertTrue(rule(InstallDirRule.class, "USER_INSTALL_DIR=" + dir).contains("rule: false"));
		write(new File(dir, "a.txt"), "a");
		assertTrue(rule(InstallDirRule.class, "USER_INSTALL_DIR=" + dir).contains("rule: true"));
	}
}
