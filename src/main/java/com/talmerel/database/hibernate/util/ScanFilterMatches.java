package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;

public enum ScanFilterMatches
{
   /**
    * Label order in labelArr must follow declaration order, because labels are looked up by
    * ordinal().
    */
   EXACT(1), STARTS_WITH(2), ENDS_WITH(3), CONTAINS(4), AS_IS(5);

  private final int bitValue;
  private static final String[] labelArr = {
          CoreMessages.getString("com.talmerel.database.hibernate.util.ScanFilterMatches.EXACTMA_212"), //$NON-NLS-1$
          CoreMessages.getString("com.talmerel.database.hibernate.util.ScanFilterMatches.STARTSW_213"), //$NON-NLS-1$
          CoreMessages.getString("com.talmerel.database.hibernate.util.ScanFilterMatches.ENDSWIT_214"), //$NON-NLS-1$
          CoreMessages.getString("com.talmerel.database.hibernate.util.ScanFilterMatches.CONTAIN_215"), //$NON-NLS-1$
          CoreMessages.getString("com.talmerel.database.hibernate.util.ScanFilterMatches.SQLLIKE_216") //$NON-NLS-1$
  };
   
   private ScanFilterMatches(int value)
   {
      this.bitValue = value;
   }
   
   public static String[] getLabels()
   {
      return labelArr;
   }
   
   /**
    * Returns the database value of the type whose label is contained in the given string.
    * @param typeStr text that may contain a type label
    * @return the matching type value, EXACT's value if none matches
    */
   public static int getType(String typeStr)
   {
	   if (typeStr == null) return EXACT.getValue();
	   if(typeStr.contains(labelArr[ScanFilterMatches.EXACT.ordinal()])) return ScanFilterMatches.EXACT.getValue();
	   if(typeStr.contains(labelArr[ScanFilterMatches.STARTS_WITH.ordinal()])) return ScanFilterMatches.STARTS_WITH.getValue();
	   if(typeStr.contains(labelArr[ScanFilterMatches.ENDS_WITH.ordinal()])) return ScanFilterMatches.ENDS_WITH.getValue();
	   if(typeStr.contains(labelArr[ScanFilterMatches.CONTAINS.ordinal()])) return ScanFilterMatches.CONTAINS.getValue();
	   if(typeStr.contains(labelArr[ScanFilterMatches.AS_IS.ordinal()])) return ScanFilterMatches.AS_IS.getValue();
	   
	   return ScanFilterMatches.EXACT.getValue();
   }
   
	/**
	 * Returns the ScanFilterMatches type for the integer used to represent
	 * the type in the database. Returns ScanFilterMatches.CONTAINS
	 * if an unexpected value is given.
	 * 
	 * @param  value the value used to represent ScanFilterMatches type
	 *         in the database
	 * @return the matching ScanFilterMatches type
	 */
  public static ScanFilterMatches getType(int value)
  {
  	for(ScanFilterMatches val : values()){
  		if(val.getValue() == value)
  			return val;	
  	} 
  	return ScanFilterMatches.CONTAINS;
  }
   
   /**
    * Returns the representation of this type used by the database.
    * @return the database value
    */
   public int getValue()
   {
      return bitValue;
   }
   
   /**
    * A null type throws.
    */
   public static String getName(ScanFilterMatches type)
   {
     return labelArr[type.ordinal()];
   }
   
   /**
	 * Returns the label of the ScanFilterMatches type for the given int value.
	 * 
	 * @param value the value used to represent ScanFilterMatches type
	 * 		  in the database
	 * @return String of ScanFilterMatches type
	 */
   public static String getName(int value)
   {
	  // Unknown values resolve to CONTAINS, so they get the CONTAINS label.
	  ScanFilterMatches type = getType(value);
      return labelArr[type.ordinal()];
   }
}
