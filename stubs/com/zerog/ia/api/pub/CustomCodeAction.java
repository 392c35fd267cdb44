// Stand-in of the installer API, written from this project's calls alone; the real one ships with the installer.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
	protected InstallerProxy installerProxy;
	protected UninstallerProxy uninstallerProxy;

	public abstract void install(InstallerProxy installerProxy) throws InstallException;

	public abstract void uninstall(UninstallerProxy uninstallerProxy) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
