package com.talmerel.scanner.resources;

/**
 * Abstract class that pseudolocalizes a string
 */
public abstract class Pseudolocalizer
{
    /**
     * Abstract method that pseudolocalizes a String
     * 
     * @param theString
     *            the string that will be pseudolocalized
     * @return the pseudolocalized string
     **/
    public abstract String pseudolocalize(String theString);
}
