/*
 * Holds the configuration and results of one scan: encodings, resource file settings, key
 * counters, several comment marker strings, retrieval options, a rule set and four child
 * collections of scan types, paths, result files and history entries. The four file path fields go
 * through GIUtilities.normalizePath on both write and read. getFacade turns the whole object,
 * children and rule set included, into a ScanFacade. update overwrites most settings from another
 * Scan while this object keeps its id, rule set, disabled flag and three of its collections.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ScanFacade;
import com.talmerel.scanner.util.GIUtilities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Scan implements Serializable{
	private Long id;
	private String name;
	private String description;
	/**
	 * Starts as a new RuleSet rather than null, so a freshly built scan can produce a facade
	 * before any rule set is assigned.
	 */
	private RuleSet ruleSet = new RuleSet();
	private String model;	
	private Set<ScanType> scanTypes = new HashSet<ScanType>();
	private String resourceEncoding;
	private String sourceEncoding;
	private String resultEncoding;
	private int linesScanned;
	private Date lastScanDate;
	private String resFileType;
	private int resFileFreq;
	private String tagLib;
	private String retrievalMethod;
	/**
	 * A primitive boolean, so unlike the Boolean flags below it can never hold null.
	 */
	private boolean useRetrievalClass = false;
	private String	retrievalClass;
	private String  retrievalPackage;
	/**
	 * keyCurVal starts at 1 while keyStartVal and keyEndVal start at 0, as do linesScanned and
	 * resFileFreq; nothing here checks that the current value lies between start and end or
	 * advances it.
	 */
	private int keyCurVal = 1;
	private int keyStartVal;
	private int keyEndVal;
	private String advKey;
	private String setUnixCat;
	private String nlCatdVar;
	private String shareStrings;
	private String resFilePath;
	private String headerFilePath;
	private String includeFilePath;
	private String basFilePath;	
	private String todoComment;
	private String ignoreStringComment;
	private String ignoreLineComment;
	private String nextLineIgnoreComment;
	private String startIgnoreComment;
	private String endIgnoreComment;
	private String externalizedStringComment;
	private String hierarchyString; 
	/**
	 * The child sets start empty so getFacade can iterate them on a fresh scan; the getters return
	 * these same objects, so callers that add to them modify the scan directly.
	 */
	private Set<ScanPath> scanPathSet = new HashSet<ScanPath>();
	private Set<ScanResultFile> scanResultFileSet = new HashSet<ScanResultFile>();
	private Set<ScanHistory> scanHistory = new HashSet<ScanHistory>();
	/**
	 * All three flags start as false; only setDisabled turns a null argument into false.
	 */
	private Boolean disabled = false;
	private Boolean usedLocalRuleset = false;
	private Boolean usedMachineLearning = false;
	
	public Scan(){}

	public String getAdvKey() {
		return advKey;
	}

	public String getBasFilePath() {
		// Normalizes on read as well as in setBasFilePath, the same pattern used for the header,
		// include and resource file paths.
		return GIUtilities.normalizePath(basFilePath);
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getModel(){
		return model;
	}
	
	public String getEndIgnoreComment(){
		return endIgnoreComment;
	}
	
	public String getHierarchyString(){
		return hierarchyString;
	}
	
	public String getExternalizedStringComment(){
		return externalizedStringComment;
	}
	
	public String getHeaderFilePath() {
		return GIUtilities.normalizePath(headerFilePath);
	}

	public Long getId() {
		return id;
	}

	public String getIncludeFilePath() {
		return GIUtilities.normalizePath(includeFilePath);
	}

	public int getKeyCurVal() {
		return keyCurVal;
	}

	public int getKeyEndVal() {
		return keyEndVal;
	}

	public int getKeyStartVal() {
		return keyStartVal;
	}

	/**
	 * Returns the stored Date itself rather than a copy, so changes made through the returned
	 * object change this scan.
	 */
	public Date getLastScanDate() {
		return lastScanDate;
	}

	public int getLinesScanned() {
		return linesScanned;
	}

	public String getName() {
		return name;
	}

	public String getNextLineIgnoreComment()
	{
		return nextLineIgnoreComment;
	}

	public String getNlCatdVar()
	{
		return nlCatdVar;
	}

	public int getResFileFreq() {
		return resFileFreq;
	}

	public String getResFilePath() {
		return GIUtilities.normalizePath(resFilePath);
	}

	public String getResFileType() {
		return resFileType;
	}

	public String getResourceEncoding() {
		return resourceEncoding;
	}
	
	public String getResultEncoding(){
		return resultEncoding;
	}
	
	public String getRetrievalMethod() {
		return retrievalMethod;
	}

	public RuleSet getRuleSet() {
		return ruleSet;
	}

	public Set<ScanHistory> getScanHistory() {
		return scanHistory;
	}

	public Set<ScanPath> getScanPathSet() {
		return scanPathSet;
	}
	
	public Set<ScanResultFile> getScanResultFileSet(){
		return this.scanResultFileSet;
	}

	public Set<ScanType> getScanTypes() {
		return scanTypes;
	}

	public String getSetUnixCat() {
		return setUnixCat;
	}
	
	public String getShareStrings() {
		return shareStrings;
	}

	public String getSourceEncoding() {
		return sourceEncoding;
	}
	
	public String getStartIgnoreComment(){
		return startIgnoreComment;
	}

	public String getTagLib() {
		return tagLib;
	}

	public String getIgnoreStringComment(){
		return ignoreStringComment;
	}
	
	public String getIgnoreLineComment(){
		return ignoreLineComment;
	}
	
	public String getTodoComment(){
		return todoComment;
	}
	
	public void setAdvKey(String advKey) {
		this.advKey = advKey;
	}
	
	public void setBasFilePath(String basFilePath) {
		this.basFilePath = GIUtilities.normalizePath(basFilePath);
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setModel(String model){
		this.model = model;
	}
	
	public void setEndIgnoreComment(String endIgnoreComment){
		this.endIgnoreComment = endIgnoreComment;
	}
	
	public void setExternalizedStringComment(String externalizedStringComment){
		this.externalizedStringComment = externalizedStringComment;
	}
	
	public void setHierarchyString(String hierarchyString){
		this.hierarchyString = hierarchyString;
	}
	
	public void setHeaderFilePath(String headerFilePath) {
		this.headerFilePath = GIUtilities.normalizePath(headerFilePath);
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIncludeFilePath(String includeFilePath) {
		this.includeFilePath = GIUtilities.normalizePath(includeFilePath);
	}

	public void setKeyCurVal(int keyCurVal) {
		this.keyCurVal = keyCurVal;
	}

	public void setKeyEndVal(int keyEndVal) {
		this.keyEndVal = keyEndVal;
	}

	public void setKeyStartVal(int keyStartVal) {
		this.keyStartVal = keyStartVal;
	}

	public void setLastScanDate(Date lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

	public void setLinesScanned(int linesScanned) {
		this.linesScanned = linesScanned;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNextLineIgnoreComment(String nextLineIgnoreComment)
	{
		this.nextLineIgnoreComment = nextLineIgnoreComment;
	}

	public void setNlCatdVar(String nlCatdVar)
	{
		this.nlCatdVar = nlCatdVar;
	}

	public void setResFileFreq(int resFileFreq) {
		this.resFileFreq = resFileFreq;
	}

	public void setResFilePath(String resFilePath) {
		this.resFilePath = GIUtilities.normalizePath(resFilePath);
	}
	
	public void setResFileType(String resFileType) {
		this.resFileType = resFileType;
	}
	
	public void setResourceEncoding(String resourceEncoding) {
		this.resourceEncoding = resourceEncoding;
	}
	
	public void setResultEncoding(String resultEncoding){
		this.resultEncoding = resultEncoding;
		
	}

	public void setRetrievalMethod(String retrievalMethod) {
		this.retrievalMethod = retrievalMethod;
	}

	public void setRuleSet(RuleSet ruleSet) {
		this.ruleSet = ruleSet;
	}

	public void setScanHistory(Set<ScanHistory> scanHistory) {
		this.scanHistory = scanHistory;
	}

	public void setScanPathSet(Set<ScanPath> scanPathSet) {
		this.scanPathSet = scanPathSet;
	}
	
	public void setScanResultFileSet(Set<ScanResultFile> scanResultFileSet){
		this.scanResultFileSet = scanResultFileSet;
	}

	public void setScanTypes(Set<ScanType> scanTypes) {
		this.scanTypes = scanTypes;
	}

	public void setSetUnixCat(String setUnixCat) {
		this.setUnixCat = setUnixCat;
	}
	
	public void setShareStrings(String shareStrings) {
		this.shareStrings = shareStrings;
	}

	public void setSourceEncoding(String sourceEncoding) {
		this.sourceEncoding = sourceEncoding;
	}
	
	public void setStartIgnoreComment(String startIgnoreComment){
		this.startIgnoreComment = startIgnoreComment;
	}

	public void setTagLib(String tagLib) {
		this.tagLib = tagLib;
	}

	public void setIgnoreStringComment(String ignoreStringComment){
		this.ignoreStringComment = ignoreStringComment;
	}
	
	public void setIgnoreLineComment(String ignoreLineComment){
		this.ignoreLineComment = ignoreLineComment;
	}

	public void setTodoComment(String todoComment){
		this.todoComment = todoComment;
	}
	
	/**
	 * Returns the field as stored, which is null if the setter was given null; getFacade and
	 * update pass it on unchanged.
	 */
	public Boolean getUsedLocalRuleset() {
		return usedLocalRuleset;
	}

	public void setUsedLocalRuleset(Boolean usedLocalRuleset) {
		this.usedLocalRuleset = usedLocalRuleset;
	}
	
	public Boolean getUsedMachineLearning() {
		return usedMachineLearning;
	}

	public void setUsedMachineLearning(Boolean usedMachineLearning) {
		this.usedMachineLearning = usedMachineLearning;
	}
	
	/**
	 * Copied as a primitive, so getFacade and update always pass a definite true or false.
	 */
	public boolean getUseRetrievalClass() { return useRetrievalClass; }
	public void setUseRetrievalClass(boolean useRetrievalClass) { this.useRetrievalClass = useRetrievalClass; }
	public String getRetrievalClass() { return retrievalClass; }
	public void setRetrievalClass(String retrievalClass) { this.retrievalClass = retrievalClass; }
	public String getRetrievalPackage() { return retrievalPackage; }
	public void setRetrievalPackage(String retrievalPackage) { this.retrievalPackage = retrievalPackage; }

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Unlike the other Boolean setters, null is stored as FALSE, which keeps the unboxing in
	 * isDisabled from throwing NullPointerException.
	 */
	public void setDisabled(Boolean disabled) {
		this.disabled = (disabled == null ) ? Boolean.FALSE : disabled;
	}
	
	/**
	 * Builds a new ScanFacade on each call. Scalar fields are copied through their getters, so the
	 * four path fields arrive already normalized, the rule set is converted through its own
	 * getFacade, and the disabled flag goes through isDisabled as a primitive.
	 */
	public ScanFacade getFacade(){
		ScanFacade facade = new ScanFacade();
		facade.setId(getId());
		facade.setAdvKey(getAdvKey());
		facade.setBasFilePath(getBasFilePath());
		facade.setDescription(getDescription());
		facade.setEndIgnoreComment(getEndIgnoreComment());
		facade.setExternalizedStringComment(getExternalizedStringComment());
		facade.setHierarchyString(getHierarchyString());
		facade.setHeaderFilePath(getHeaderFilePath());
		facade.setIncludeFilePath(getIncludeFilePath());
		facade.setKeyCurVal(getKeyCurVal());
		facade.setKeyEndVal(getKeyEndVal());
		facade.setKeyStartVal(getKeyStartVal());
		facade.setLastScanDate(getLastScanDate());
		facade.setLinesScanned(getLinesScanned());
		facade.setName(getName());
		facade.setNextLineIgnoreComment(getNextLineIgnoreComment());
		facade.setNlCatdVar(getNlCatdVar());
		facade.setResFileFreq(getResFileFreq());
		facade.setResFilePath(getResFilePath());
		facade.setResFileType(getResFileType());
		facade.setResourceEncoding(getResourceEncoding());
		facade.setResultEncoding(getResultEncoding());
		facade.setModel(getModel());
		facade.setRetrievalMethod(getRetrievalMethod());
		facade.setUseRetrievalClass(getUseRetrievalClass());
		facade.setRetrievalClass(getRetrievalClass());
		facade.setRetrievalPackage(getRetrievalPackage());
		facade.setUsedLocalRuleset(getUsedLocalRuleset());
		facade.setUsedMachineLearning(getUsedMachineLearning());
		// getFacade is called on the rule set directly, so a scan whose rule set was set to null
		// throws NullPointerException here.
		facade.setRuleSet(getRuleSet().getFacade());
		facade.setSetUnixCat(getSetUnixCat());
		facade.setShareStrings(getShareStrings());
		facade.setSourceEncoding(getSourceEncoding());
		facade.setStartIgnoreComment(getStartIgnoreComment());
		facade.setTagLib(getTagLib());
		facade.setTodoComment(getTodoComment());
		facade.setIgnoreStringComment(getIgnoreStringComment());
		facade.setIgnoreLineComment(getIgnoreLineComment());
		// Each of the four child sets is walked and every element's facade is added to the
		// facade's matching set; HashSet order is unspecified, so no ordering carries over.
		Iterator<ScanHistory> itHist = getScanHistory().iterator();
		while(itHist.hasNext()){
			facade.getScanHistory().add(itHist.next().getFacade());
		}
		Iterator<ScanPath> itPaths = getScanPathSet().iterator();
		while(itPaths.hasNext()){
			facade.getScanPathSet().add(itPaths.next().getFacade());
		}
		Iterator<ScanResultFile> itResultFiles = getScanResultFileSet().iterator();
		while(itResultFiles.hasNext()){
			facade.getScanResultFileSet().add(itResultFiles.next().getFacade());
		}
		Iterator<ScanType> itTypes = getScanTypes().iterator();
		while(itTypes.hasNext()){
			facade.getScanTypes().add(itTypes.next().getFacade());
		}
		facade.setDisabled(isDisabled());
		return facade;
	}
	
	/**
	 * Copies every scalar setting from the given scan through the setters, so the four path values
	 * are normalized again on the way in. It leaves id, ruleSet, disabled, scanHistory,
	 * scanPathSet and scanResultFileSet as they were, so this scan keeps its identity, rule set
	 * and accumulated children. The argument must not be null.
	 */
	public void update(Scan scan){
		setAdvKey(scan.getAdvKey());
		setBasFilePath(scan.getBasFilePath());
		setDescription(scan.getDescription());
		setEndIgnoreComment(scan.getEndIgnoreComment());
		setExternalizedStringComment(scan.getExternalizedStringComment());
		setHierarchyString(scan.getHierarchyString());
		setHeaderFilePath(scan.getHeaderFilePath());
		setIncludeFilePath(scan.getIncludeFilePath());
		// The key counters are copied as they stand, so keyCurVal takes the other scan's value
		// instead of going back to 1.
		setKeyCurVal(scan.getKeyCurVal());
		setKeyEndVal(scan.getKeyEndVal());
		setKeyStartVal(scan.getKeyStartVal());
		// lastScanDate and linesScanned are also taken from the argument, so result fields are
		// overwritten along with the settings.
		setLastScanDate(scan.getLastScanDate());
		setLinesScanned(scan.getLinesScanned());
		setName(scan.getName());
		setNextLineIgnoreComment(scan.getNextLineIgnoreComment());
		setNlCatdVar(scan.getNlCatdVar());
		setResFileFreq(scan.getResFileFreq());
		setResFilePath(scan.getResFilePath());
		setResFileType(scan.getResFileType());
		setResourceEncoding(scan.getResourceEncoding());
		setResultEncoding(scan.getResultEncoding());
		setModel(scan.getModel());
		setRetrievalMethod(scan.getRetrievalMethod());
		setUseRetrievalClass(scan.getUseRetrievalClass());
		setRetrievalClass(scan.getRetrievalClass());
		setRetrievalPackage(scan.getRetrievalPackage());
		// These two flags are copied as they are, null included, since their setters apply no
		// guard.
		setUsedLocalRuleset(scan.getUsedLocalRuleset());
		setUsedMachineLearning(scan.getUsedMachineLearning());
		setSetUnixCat(scan.getSetUnixCat());
		setShareStrings(scan.getShareStrings());
		setSourceEncoding(scan.getSourceEncoding());
		setStartIgnoreComment(scan.getStartIgnoreComment());
		setTagLib(scan.getTagLib());
		setTodoComment(scan.getTodoComment());
		setIgnoreStringComment(scan.getIgnoreStringComment());
		setIgnoreLineComment(scan.getIgnoreLineComment());
		// Replaces the scan type set with a new HashSet instead of clearing the old one, so a
		// reference obtained earlier through getScanTypes keeps the previous contents. The
		// elements are the same ScanType objects as in the argument, not copies, so both scans
		// then share them.
		scanTypes = new HashSet<ScanType>();
		Iterator<ScanType> itTypes = scan.getScanTypes().iterator();
		while(itTypes.hasNext()){
			scanTypes.add(itTypes.next());
		}
	}
}
