/*
 * Maps an exported ruleset document to objects through XStream annotations and converts it into a
 * RulesetData. The root element is "export", which carries domain and version attributes and holds
 * each ruleset element directly. deFacade reads the selected RulesetDataFacade and copies its
 * identity, flags, filters and patterns into a new RulesetData. As side effects, it registers a
 * ProgrammingLanguage and a ResourceFileType built from the same facade in the static
 * GISupportedLanguages and GIResourceTypes registries.
 */
package com.talmerel.scanner.util;

import com.talmerel.scanner.resources.GIResourceTypes;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.ProgrammingLanguage;
import com.talmerel.scanner.resources.ResourceFileType;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@XStreamAlias("export")
public class ExportRulesetFacade {
	/**
	 * Serialised as attributes of the export element, with these initial values.
	 */
	@XStreamAsAttribute
	private String domain = "com.talmerel.server.Ruleset";
	
	@XStreamAsAttribute
	private String version = "2";
	
	/**
	 * Implicit list: ruleset elements sit directly under export, with no wrapping collection
	 * element.
	 */
	@XStreamImplicit(itemFieldName="ruleset")
	private List<RulesetDataFacade> rulesets;
	
	/**
	 * Seeds the list with one empty RulesetDataFacade, so getRulesetDataFacade finds an element at
	 * index 0.
	 */
	public ExportRulesetFacade() {
		rulesets = new ArrayList<RulesetDataFacade>();
		
		RulesetDataFacade rsdf = new RulesetDataFacade();
		rulesets.add(rsdf);
	}
	
	public String getDomain() {
		return domain;
	}
	
	public String getVersion() {
		return version;
	}
	
	/**
	 * A size of 1 returns index 0, and any other size returns index 1. With three rulesets the
	 * second is used, and an empty list throws IndexOutOfBoundsException.
	 */
	public RulesetDataFacade getRulesetDataFacade() {
		// prefer the second ruleset when more than one is present
		if (rulesets.size() == 1) return rulesets.get(0); else return rulesets.get(1);
	}
	
	/**
	 * ruleSetOwner becomes the owner, and the result is marked loaded and stamped with the current
	 * time. Each value is read through getRulesetDataFacade, so all of them come from the same
	 * facade as long as the list does not change.
	 */
	public RulesetData deFacade(String ruleSetOwner) {
		RulesetData rsd = new RulesetData();
		rsd.setId(this.getRulesetDataFacade().getId());
		rsd.setName(this.getRulesetDataFacade().getName());
		rsd.setLanguage(this.getRulesetDataFacade().getLanguage());
		rsd.setVariant(this.getRulesetDataFacade().getVariant());
		rsd.setEnabled(this.getRulesetDataFacade().getEnabled());
		rsd.setShared(this.getRulesetDataFacade().getShared());
		rsd.setOwner(ruleSetOwner);
		rsd.setIsLoaded(true);
		rsd.setUpdated(new Date());
		
		// RulesetFileExtensions
		rsd.getFileExtensionsMember().addExtensionFilters(this.getRulesetDataFacade().getFileExtensionFilters());
		rsd.getFileExtensionsMember().addFileExtensions(this.getRulesetDataFacade().getFileExtensions());
		// RulesetEmbeddedStrings
		rsd.getEmbeddedStringsMember().addStringLiteralFilters(this.getRulesetDataFacade().getStringLiteralFilters());
		rsd.getEmbeddedStringsMember().addStringLineFilters(this.getRulesetDataFacade().getStringLineFilters());
		rsd.getEmbeddedStringsMember().addStringMethodFilters(this.getRulesetDataFacade().getStringMethodFilters());
		rsd.getEmbeddedStringsMember().addStringStatementFilters(this.getRulesetDataFacade().getStringStatementFilters());
		rsd.getEmbeddedStringsMember().addStringOperandFilters(this.getRulesetDataFacade().getStringOperandFilters());
		rsd.getEmbeddedStringsMember().addStringRetentionPatterns(this.getRulesetDataFacade().getStringRetentionPatterns());
		rsd.getEmbeddedStringsMember().addStringMethodPatterns(this.getRulesetDataFacade().getStringMethodPatterns());
		rsd.getEmbeddedStringsMember().addStringOperandPatterns(this.getRulesetDataFacade().getStringOperandPatterns());
		rsd.getEmbeddedStringsMember().addStringConcatenationPatterns(this.getRulesetDataFacade().getStringConcatenationPatterns());
		// RulesetGeneralPatterns
		rsd.getGeneralPatternsMember().addGeneralPatterns(this.getRulesetDataFacade().getGeneralPatterns());
		rsd.getGeneralPatternsMember().addGeneralPatternLineFilters(this.getRulesetDataFacade().getGeneralPatternLineFilters());
		// RulesetStaticFiles
		rsd.getStaticFilesMember().addStaticFilePatterns(this.getRulesetDataFacade().getStaticFilePatterns());
		rsd.getStaticFilesMember().addStaticFileFilters(this.getRulesetDataFacade().getStaticFileFilters());
		rsd.getStaticFilesMember().addStaticFileLineFilters(this.getRulesetDataFacade().getStaticFileLineFilters());
		// RulesetHtmlTags
		rsd.getHtmlTagsMember().addHtmlIgnoreTags(this.getRulesetDataFacade().getHtmlIgnoreTags());
		rsd.getHtmlTagsMember().addHtmlIncludeTags(this.getRulesetDataFacade().getHtmlIncludeTags());
		// RulesetLocaleSensitiveMethods
		rsd.getLocaleSensitiveMethodsMember().addAllLocaleSensitiveMethodPatternGroups(this.getRulesetDataFacade().getLocaleSensitiveMethodPatternGroups());
		rsd.getLocaleSensitiveMethodsMember().addMethodLineFilters(this.getRulesetDataFacade().getMethodLineFilters());
		// ProgrammingLanguages
		ProgrammingLanguage pl = new ProgrammingLanguage();
		pl.setName(this.getRulesetDataFacade().getLanguage());
		pl.setHasGeneric(this.getRulesetDataFacade().getProgrammingLanguageFacade().getHasGeneric());
		pl.setStringMethodFilter(this.getRulesetDataFacade().getProgrammingLanguageFacade().getStringMethodFilter());
		pl.setLocaleSensitive(this.getRulesetDataFacade().getProgrammingLanguageFacade().getLocaleSensitive());
		pl.setStmtTerminators(this.getRulesetDataFacade().getProgrammingLanguageFacade().getStmtTerminators());
		pl.setStrDelimiters(this.getRulesetDataFacade().getProgrammingLanguageFacade().getStrDelimiters());
		pl.setCharDelimiters(this.getRulesetDataFacade().getProgrammingLanguageFacade().getCharDelimiters());
		pl.setLineComments(this.getRulesetDataFacade().getProgrammingLanguageFacade().getLineComments());
		pl.setBlockComments(this.getRulesetDataFacade().getProgrammingLanguageFacade().getBlockComments());
		pl.setMethodCallType(this.getRulesetDataFacade().getProgrammingLanguageFacade().getMethodCallType());
		pl.setDefaultResource(this.getRulesetDataFacade().getProgrammingLanguageFacade().getDefaultResource());
		pl.setResources(this.getRulesetDataFacade().getProgrammingLanguageFacade().getResources());
		pl.setStrOperators(this.getRulesetDataFacade().getProgrammingLanguageFacade().getStrOperators());
		pl.setConcatChars(this.getRulesetDataFacade().getProgrammingLanguageFacade().getConcatChars());
		pl.setArrayIndexDelimiters(this.getRulesetDataFacade().getProgrammingLanguageFacade().getArrayIndexDelimiters());
		pl.setArrayInitializer(this.getRulesetDataFacade().getProgrammingLanguageFacade().getArrayInitializer());
		pl.setUseAlternateRetrieval(this.getRulesetDataFacade().getProgrammingLanguageFacade().getUseAlternateRetrieval());
		pl.setClientscript(this.getRulesetDataFacade().getProgrammingLanguageFacade().getClientscript());
		pl.setServerscript(this.getRulesetDataFacade().getProgrammingLanguageFacade().getServerscript());
		pl.setStatementDelims(this.getRulesetDataFacade().getProgrammingLanguageFacade().getStatementDelims());
		pl.setExtensions(this.getRulesetDataFacade().getFileExtensions());
		// Registers in a static registry, so deFacade changes global state even if the returned
		// RulesetData is discarded.
		GISupportedLanguages.addSupportedLanguage(this.getRulesetDataFacade().getLanguage(),pl);
		// ResourceFileTypes
		ResourceFileType rft = new ResourceFileType(
				this.getRulesetDataFacade().getResourceFileTypeFacade().getExtension(), 
				this.getRulesetDataFacade().getResourceFileTypeFacade().getDescription(),
				this.getRulesetDataFacade().getResourceFileTypeFacade().getMethod(), 
				this.getRulesetDataFacade().getResourceFileTypeFacade().getAltmethod(),
				GIResourceTypes.getExtensionFromType(this.getRulesetDataFacade().getResourceFileTypeFacade().getExtension())
		);
		// Registered under the facade's extension; the last constructor argument is derived from
		// that same extension through GIResourceTypes.getExtensionFromType.
		GIResourceTypes.addSupportedResource(this.getRulesetDataFacade().getResourceFileTypeFacade().getExtension(), rft);
		
		return rsd;
	}
}
