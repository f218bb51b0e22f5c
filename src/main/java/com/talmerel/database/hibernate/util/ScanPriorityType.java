/*
 * Lists scan priorities with numeric codes: PRIORITY_C is the highest at 0 and PRIORITY_5 the
 * lowest at 5, while UNDEFINED (-1) and ALL (6) mark no specific priority. Static helpers turn a
 * code into a constant or a lowercase name, step a priority down one level, and test for the unset
 * codes. Every lookup compares codes, not constant identity.
 */
package com.talmerel.database.hibernate.util;

public enum ScanPriorityType {UNDEFINED(-1), PRIORITY_C(0), PRIORITY_1(1), PRIORITY_2(2), PRIORITY_3(3), PRIORITY_4(4), PRIORITY_5(5), ALL(6); 
  
  public static final ScanPriorityType LOWEST = PRIORITY_5;
  public static final ScanPriorityType HIGHEST = PRIORITY_C;
  
  /**
   * The initial 6 is always overwritten by the constructor.
   */
  private int value = 6;

  ScanPriorityType(int value){
    this.value = value;
  }
  
  public int valueOf(){
    return value;
  }
  
  /**
   * Steps one level lower: 1→2, 2→3, 3→4 and 4→5, while 5 stays 5. PRIORITY_C, UNDEFINED and ALL
   * come back unchanged.
   */
  public static ScanPriorityType decrease(ScanPriorityType priority){
    if(PRIORITY_1.value == priority.value){
      return PRIORITY_2;
    }
    else if(PRIORITY_2.value == priority.value){
      return PRIORITY_3;
    }
    else if(PRIORITY_3.value == priority.value){
      return PRIORITY_4;
    }
    else if(PRIORITY_4.value == priority.value){
      return PRIORITY_5;
    }
    else if(PRIORITY_5.value == priority.value){
      return PRIORITY_5;
    }
    
    return priority;
  }
  
  /**
   * Returns the lowercased constant name, so 3 gives "priority_3". Any unmatched code, including
   * -1, gives "all".
   */
  public static String toLowerCase(int value){
    if(PRIORITY_C.value == value){
      return PRIORITY_C.name().toLowerCase();
    }
    else if(PRIORITY_1.value == value){
      return PRIORITY_1.name().toLowerCase();
    }
    else if(PRIORITY_2.value == value){
      return PRIORITY_2.name().toLowerCase();
    }
    else if(PRIORITY_3.value == value){
      return PRIORITY_3.name().toLowerCase();
    }
    else if(PRIORITY_4.value == value){
      return PRIORITY_4.name().toLowerCase();
    }
    else if(PRIORITY_5.value == value){
      return PRIORITY_5.name().toLowerCase();
    }
    else {
      return ALL.name().toLowerCase();
    }
  }
  
  /**
   * Unmatched codes, including -1 and 6, map to PRIORITY_1, not to UNDEFINED or ALL.
   */
  public static ScanPriorityType value(int value){
    if(PRIORITY_C.value == value){
      return PRIORITY_C;
    }
    else if(PRIORITY_1.value == value){
      return PRIORITY_1;
    }
    else if(PRIORITY_2.value == value){
      return PRIORITY_2;
    }
    else if(PRIORITY_3.value == value){
      return PRIORITY_3;
    }
    else if(PRIORITY_4.value == value){
      return PRIORITY_4;
    }
    else if(PRIORITY_5.value == value){
      return PRIORITY_5;
    }
    else{
      return PRIORITY_1;
    }
  }
  
  /**
   * True only for codes -1 and 6.
   */
  public static boolean priorityUnset(int value){
    if(UNDEFINED.value == value){
      return true;
    }
    else if(ALL.value == value){
      return true;
    }
    else{
      return false;
    }
  }
  

}
