package com.dranotia.green.installation;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.util.StringTokenizer;

/**
 * True means WinPcap should be installed: it is absent or older than 4.0.0.755.
 */
public class InstallWinPcapRule extends CustomCodeRule
{
    public boolean evaluateRule()
    {
    	System.out.println("Evaluating Rule: InstallWinPcapRule");
        String exists = ruleProxy.substitute("$winpcap_exists$");
        String version = ruleProxy.substitute("$winpcap_version$");

        // Anything other than exactly "true", including null, counts as not installed.
        if(!"true".equals(exists))
            return true;    //winpcap not installed

        //version string is in format: 3.1.0.521
        // and this method will determine if the installed version is older than 4.0.0.755.

        if(version == null || version.equals("")) 
                return false;   //invalid winpcap version so bypass the installation..

        // A part that is not a number makes parseInt throw NumberFormatException out of this rule.
        StringTokenizer tok = new StringTokenizer(version, ".", false);
        if(tok.hasMoreElements())
        {
            int major = Integer.parseInt(tok.nextToken());
            if (major < 4) {
            	return true;
            }            
            else if(major == 4 && tok.hasMoreElements())
            {
                int minor = Integer.parseInt(tok.nextToken());
                if(minor == 0 && tok.hasMoreElements())
                {
                    int sub = Integer.parseInt(tok.nextToken());
                    if(sub == 0 && tok.hasMoreElements())
                    {
                        int build = Integer.parseInt(tok.nextToken());
                        if(build < 755) {
                        	return true;
                        }
                    }
                }
            }
        }

        return false;    //winpcap exists with equal or later version...
    }

}
