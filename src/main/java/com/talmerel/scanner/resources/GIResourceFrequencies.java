/*
 * Maps between the two resource-frequency choices, their localized display labels and their
 * ordinal indexes. The labels are looked up through CoreMessages on first use and kept in a static
 * array whose index matches each constant's ordinal.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;

/**
 * Enum for resource frequencies.
 *
 */
public enum GIResourceFrequencies {

    RESOURCE_PER_PROJECT, // default
    RESOURCE_PER_SOURCE_FILE;

    private static String[] labelArr = null;

    public static String[] getLabels() {
        if (labelArr == null) {
            initLabels();
        }
        return labelArr;
    }

    public static GIResourceFrequencies getFrequencies(String freqString) {
        if (labelArr == null) {
            initLabels();
        }
        // Text that matches neither label, including null, falls back to RESOURCE_PER_PROJECT.
        if (labelArr[0].equals(freqString)) {
            return RESOURCE_PER_PROJECT;
        }
        else if (labelArr[1].equals(freqString)) {
            return RESOURCE_PER_SOURCE_FILE;
        }
        else {
            // just return this one
            return RESOURCE_PER_PROJECT;
        }
    }

    public static String getFrequencyAsString(int freqIndex) {
        if (labelArr == null) {
            initLabels();
        }
        GIResourceFrequencies[] values = values();
        // Label index i belongs to the constant with ordinal i, so index 1 yields labelArr[1]. An
        // index outside 0..1 ends the loop and gives an empty string.
        for (int i = 0; i < values.length; i++) {
            if (values[i].ordinal() == freqIndex) {
                return labelArr[i];
            }
        }
        // shouldn't ever get here
        return "";
    }

    public static GIResourceFrequencies getFrequency(int freqIndex) {
        GIResourceFrequencies[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].ordinal() == freqIndex) {
                return values[i];
            }
        }
        // An out-of-range index, such as -1 or 2, falls back to the project-level default.
        return RESOURCE_PER_PROJECT;
    }

    private static void initLabels() {
        labelArr = new String[]{
                CoreMessages
                        .getString("com.talmerel.database.hibernate.util.MasterDao.PROJECT_103"), //$NON-NLS-1$
                CoreMessages
                        .getString("com.talmerel.scanner.resources.GIResourceFrequencies.SOURCEF_462")}; //$NON-NLS-1$
    }
}
