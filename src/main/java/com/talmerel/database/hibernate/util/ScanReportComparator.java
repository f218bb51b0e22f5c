/*
 * Puts "Default" first, then orders other names case-sensitively, so "Default" < "Zeta" < "alpha".
 */
package com.talmerel.database.hibernate.util;

import java.io.Serializable;
import java.util.Comparator;

public class ScanReportComparator implements Comparator<String>, Serializable
{
  public int compare(String first, String second)
  {
    if(first.equals("Default"))
      return second.equals("Default") ? 0 : -1;
    
    if(second.equals("Default"))
      return 1;
    
    return first.compareTo(second);
  }
}
