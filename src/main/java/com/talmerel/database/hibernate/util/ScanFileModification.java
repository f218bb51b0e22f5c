/*
 * Pairs a file's modification date with whether the file exists, both fixed at construction.
 */
package com.talmerel.database.hibernate.util;

import java.util.Date;

public class ScanFileModification
{
   private Date date;
   private boolean exists = false;
   
   
   public ScanFileModification(Date date, boolean exists)
   {
      super();
      this.date = date;
      this.exists = exists;
   }
   
   public Date getDate()
   {
      return date;
   }
   public boolean exists()
   {
      return exists;
   }
}
