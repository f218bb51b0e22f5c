package com.talmerel.scanner.investigator;

import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.RulesetTable;

import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 * The user logged in to the Gyzr server, with the licence data and the rulesets the server
 * gives that user. A user is a demo user until the server says otherwise.
 */
public class LoginUser
{
	private final String username;
	private final String password;
	private String email;

	private RulesetTable rulesets = new RulesetTable();
	private RulesetTable allRulesets = new RulesetTable();

	private boolean demo = true;
	private boolean cmdline = false;
	private String companyName = "";
	private Date endDate = new Date(0L);
	private int numLines;
	private int numProjects;
	private int numProducts;
	private int numRepositories;

	/**
	 * The proxy settings are taken from GyzrConfig when the server is called.
	 */
	public LoginUser( String username, String password, String proxyHost, String proxyPort,
			String proxyUser, String proxyPassword )
	{
		this.username = username;
		this.password = password;
		this.email = username;
	}

	/**
	 * Reads the user element the server answers to a login: its licence attributes and,
	 * in its rulesets child, the summary of every ruleset the user may use.
	 */
	public void parse( Element root )
	{
		String value = root.getAttributeValue("email");
		email = (value != null) ? GIUtilities.decode(value) : username;
		companyName = GIUtilities.decode(root.getAttributeValue("company", ""));
		demo = !"false".equals(root.getAttributeValue("demo"));
		cmdline = Boolean.parseBoolean(root.getAttributeValue("cmdline"));
		endDate = new Date(Long.parseLong(root.getAttributeValue("enddate", "0")));
		numLines = Integer.parseInt(root.getAttributeValue("numlines", "0"));
		numProjects = Integer.parseInt(root.getAttributeValue("numprojects", "0"));
		numProducts = Integer.parseInt(root.getAttributeValue("numproducts", "0"));
		numRepositories = Integer.parseInt(root.getAttributeValue("numrepositories", "0"));

		RulesetTable own = new RulesetTable();
		RulesetTable all = new RulesetTable();
		Element list = root.getChild("rulesets");
		if ( list != null ) {
			for (Element item : (List<Element>) list.getChildren()) {
				RulesetData data = new RulesetData(item);
				all.put(data.getId(), data);
				if ( data.getOwner().equalsIgnoreCase(email) ) {
					own.put(data.getId(), data);
				}
			}
		}
		Date now = new Date();
		own.setReloadDate(now);
		all.setReloadDate(now);
		rulesets = own;
		allRulesets = all;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * @return the rulesets the user owns
	 */
	public RulesetTable getRulesets() {
		return rulesets;
	}

	/**
	 * @return the rulesets the user owns and those shared with the user
	 */
	public RulesetTable getAllRulesets() {
		return allRulesets;
	}

	public RulesetData getRuleset( long id ) {
		return allRulesets.get(id);
	}

	public boolean isDemo() {
		return demo;
	}

	public boolean isCmdline() {
		return cmdline;
	}

	public String getCompanyName() {
		return companyName;
	}

	public Date getEndDate() {
		return endDate;
	}

	public int getNumLines() {
		return numLines;
	}

	public int getNumProjects() {
		return numProjects;
	}

	public int getNumProducts() {
		return numProducts;
	}

	public int getNumRepositories() {
		return numRepositories;
	}
}
