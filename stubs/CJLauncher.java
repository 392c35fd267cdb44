// Stand-in of the installed product's launcher. It is never on the runner's class path: for a run
// it is compiled into <install folder>/classes/common, where RunApp loads it.
public class CJLauncher {
	public static void launch(String[] args) {
		System.out.println("CJLauncher: " + String.join(" ", args) + " in " + System.getProperty("user.dir"));
	}
}
