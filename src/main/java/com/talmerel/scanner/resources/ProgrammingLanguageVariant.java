/*
 * Reads a language variant's name, description and default resource from a JDOM element's
 * attributes once, at construction, and exposes them through getters only.
 */
package com.talmerel.scanner.resources;

import com.talmerel.scanner.util.GIUtilities;

import org.jdom.Element;

public class ProgrammingLanguageVariant
{
	private String name;			// Name of lang
	private String description;	// Description
	private String defresource;	// Default resource 

	public ProgrammingLanguageVariant(Element item)
	{
		// JDOM returns null for a missing attribute, so name and defresource may be null.
		name = item.getAttributeValue("name");
		description = GIUtilities.decode(item.getAttributeValue("description"));
		defresource = item.getAttributeValue("defresource");
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultResource()
	{
		return defresource;
	}
}
