/*
 * Reports a fixed server revision number, 11, through a static accessor.
 */
package com.callazo.green.common;

public class CJServerRevision
{
   public static int getServerRevision()
   {
      return 11;
   }
}
