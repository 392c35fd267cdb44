/*
 * Runs as an installer custom action that launches a class named CJLauncher from the installed
 * product, passing the single argument "updateproduct", once per instance. install resolves the
 * install directory and points the user.dir system property at it. It then builds a child-first
 * class loader over a classes directory and two jars in that directory, so those copies win over
 * same-named classes on the system class path. The static launch(String[]) method is found and
 * called by reflection, and any failure is printed rather than rethrown. Uninstall does nothing.
 */
package com.dranotia.green.installation;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class RunApp extends CustomCodeAction
{
   private static final String INSTALL_MESSAGE = "$RunApp_InstallMessage$" ;
   private static final String USER_INSTALL_DIR = "$USER_INSTALL_DIR$" ;

   /**
    * Guards install so that later calls on the same instance return at once.
    */
   private boolean isLoaded = false ;

   public void install(InstallerProxy proxy) throws InstallException
   {
      if ( isLoaded )
         return ;

      isLoaded = true ;
       
      String installLoc = installerProxy.substitute(USER_INSTALL_DIR) ;

      try
      {
         // Set before loading the launcher, so code that reads this property sees the install
         // directory.
         System.setProperty("user.dir", installLoc);

         URL[] urls = new URL[3] ;
         urls[0] = new File(installLoc + "/classes/common").toURI().toURL() ;
         urls[1] = new File(installLoc + "/lib/cjcommon.jar").toURI().toURL() ;
         urls[2] = new File(installLoc + "/lib/jdom.jar").toURI().toURL() ;

         // The system class loader is the parent, but the three URLs above are searched first.
         ClassLoader loader = new ChildFirstClassLoader(urls);

         Class launcherClass = loader.loadClass("CJLauncher");
         Method launchMethod = launcherClass.getMethod("launch", String[].class);
         // The target is null because launch is static; the String array is wrapped in an Object
         // array so that invoke passes it as one argument instead of spreading it as varargs.
         launchMethod.invoke(null, new Object [] { new String[] { "updateproduct" } });
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   public String getInstallStatusMessage()
   {
      String message = installerProxy.substitute(INSTALL_MESSAGE);

      return message;
   }

   public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {}
   public String getUninstallStatusMessage() { return ""; }

   public void main(String[] args)
   {}

   // Loads classes from its own URLs first and only then from the parent loader.
   private static class ChildFirstClassLoader extends URLClassLoader
   {
      public ChildFirstClassLoader(URL[] urls)
      {
         super(urls, ClassLoader.getSystemClassLoader());
      }

      /**
       * Returns a class already defined by this loader, then tries this loader's own URLs, and
       * falls back to the usual parent-first lookup only when findClass throws
       * ClassNotFoundException.
       */
      protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
      {
         Class c = findLoadedClass(name);

         if (c != null)
            return c;

         try
         {
            c = findClass(name);
            if (resolve)
               resolveClass(c);

            return c;
         }
         catch (ClassNotFoundException e)
         {
         }

         return super.loadClass(name, resolve);
      }
   }
}
