/*
 * Lists report output formats together with seven localized labels, loaded once when the enum
 * class initializes. valueOf(int) turns an index back into a constant name and falls back to
 * Aggregate.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;

public enum ReportTypes
{
    Aggregate,
    AggregateSummary,
    CSV,
    Excel,
    XML,
    Html,
    Text;
    /**
     * One label per constant, in declaration order; keeping both orders aligned lets an index into
     * this array be passed to valueOf(int).
     */
    private static final String[] typeItemsNames = {
        CoreMessages
            .getString("com.talmerel.database.hibernate.util.ReportTypes.AGGREGA_205"), //$NON-NLS-1$
        CoreMessages
            .getString("com.talmerel.database.hibernate.util.ReportTypes.AGGREGA_206"), //$NON-NLS-1$
        CoreMessages
            .getString("com.talmerel.database.hibernate.util.ReportTypes.DETAILE_207"), //$NON-NLS-1$
        CoreMessages
            .getString("com.talmerel.database.hibernate.util.ReportTypes.DETAILE_208"), //$NON-NLS-1$
        CoreMessages
            .getString("com.talmerel.database.hibernate.util.ReportTypes.DETAILE_209"), //$NON-NLS-1$
        CoreMessages
            .getString("com.talmerel.database.hibernate.util.ReportTypes.SUMMARY_210"), //$NON-NLS-1$
        CoreMessages
            .getString("com.talmerel.database.hibernate.util.ReportTypes.SUMMARY_211") }; //$NON-NLS-1$

    /**
     * Returns the internal array itself, so a caller writing into it changes the labels for every
     * later caller.
     */
    public static String[] getTypeLabels()
    {
        return typeItemsNames;
    }

    /**
     * Overloads the built-in valueOf(String) rather than replacing it. Any index outside 0 to 6,
     * such as 9 or -1, returns "Aggregate".
     */
    public static String valueOf(int ordinal)
    {
        for (ReportTypes value : ReportTypes.values()) {
            if (value.ordinal() == ordinal) {
                return value.toString();
            }
        }
        return Aggregate.toString();
    }
}
