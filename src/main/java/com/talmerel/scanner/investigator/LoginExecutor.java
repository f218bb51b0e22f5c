/*
 * Logs a user in with the given credentials plus proxy settings from GyzrConfig, then fetches
 * programming language and resource type data. The outcome, the user and the time are kept in
 * static fields, so every caller of the static getters sees the last attempt. Failures are sent to
 * observers as FATAL status reports and recorded as a LoginExecutorStatus, which is returned.
 * Configuration is stored only when all three requests succeed.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.comm.RestResponse;
import com.talmerel.scanner.exceptions.GIInvalidLoginException;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrConfig;
import com.talmerel.scanner.util.GyzrLogger;

import java.util.Date;

public class LoginExecutor extends GObservable
{

	/**
	 * Created once at class load; the private constructor leaves getInstance as the only way to
	 * obtain it.
	 */
	private static final LoginExecutor _instance = new LoginExecutor();

	/**
	 * Set only through setLocalUser and never changed by login.
	 */
	private static LoginUser m_localuser = null;
	private static LoginUser m_user = null;
	/**
	 * Holds class-load time until a login gets an OK user response.
	 */
	private static Date loginAt = new Date();

	/**
	 * Reads SUCCESS before any login has been tried.
	 */
	private static LoginExecutorStatus loginStatus = LoginExecutorStatus.SUCCESS;

	private LoginExecutor( )
	{
	}


	public static LoginExecutor getInstance()
	{
		return _instance;
	}

	public LoginExecutorStatus login( String username, String password )
			throws GIInvalidLoginException
	{

		// Cleared first, so a call rejected for empty credentials leaves no user. A later network
		// failure keeps the new user object.
		m_user = null;
	    
	    // Load Gyzr configuration
	    GyzrConfig gConfig = GyzrConfig.getInstance();

	    // A null or empty username or password fails at once as INVALID_USER, with no network
	    // request.
	    if ( username == null || password == null || username.length() < 1 || password.length() < 1) {
	      reportStatus(CoreMessages.getString("com.talmerel.scanner.investigator.LoginExecutor.YOUMUST_310"), null,
                GObservableReportStatus.FATAL, true);
	      return loginStatus = LoginExecutorStatus.INVALID_USER;
	    }
	    
	    m_user = new LoginUser(username, password, gConfig.getProxyHost(),
	                  gConfig.getProxyPort(), gConfig.getProxyUserName(), gConfig.getProxyPassword());

	    // No response at all means UNABLE_TO_CONNECT. A non-OK response is mapped from its HTTP
	    // status.
	    RestResponse response = GIUtilities.getUser(m_user);
	    if ( response == null ){
	    	reportStatus(CoreMessages.getString("com.talmerel.scanner.investigator.LoginExecutor.GLOBALY_311"), null,
	                GObservableReportStatus.FATAL, true);
	    	return loginStatus = LoginExecutorStatus.UNABLE_TO_CONNECT;
	    } else if (!response.isOK() ) {
	      reportStatus(CoreMessages.getString("com.talmerel.scanner.investigator.LoginExecutor.GLOBALY_311"), null,
	                GObservableReportStatus.FATAL, true);
	      GyzrLogger.getLogger(getClass()).error(response.getContent());
	      return loginStatus = responseToStatus(response);
	    } else {
		      // Both data fetches run even if the first fails. Either failure sets
		      // UNABLE_TO_CONNECT, which also stops storeConfig.
		      loginStatus = LoginExecutorStatus.SUCCESS;
		      response = GIUtilities.getProgrammingLanguageData();
		      if (!response.isOK()) {
			      reportStatus(CoreMessages.getString("com.talmerel.scanner.investigator.LoginExecutor.GLOBALY_311"), null,
			                GObservableReportStatus.FATAL, true);
			      GyzrLogger.getLogger(getClass()).error(response.getContent());
			      loginStatus = LoginExecutorStatus.UNABLE_TO_CONNECT;
		      }
		      response = GIUtilities.getResourceTypeData();
		      if (!response.isOK()) {
			      reportStatus(CoreMessages.getString("com.talmerel.scanner.investigator.LoginExecutor.GLOBALY_311"), null,
			                GObservableReportStatus.FATAL, true);
			      GyzrLogger.getLogger(getClass()).error(response.getContent());
			      loginStatus = LoginExecutorStatus.UNABLE_TO_CONNECT;
		      }
		      if ( isSuccess(loginStatus )) {
		    	  gConfig.storeConfig();
		      }
	    }
	    
	    // Reached only after an OK user response; the early returns skip this reload and the
	    // loginAt update.
	    gConfig.loadConfig();
	    	    
	    loginAt = new Date();
	    return loginStatus;
	}
	
	/**
	 * Maps an HTTP status to a login result. For example, 401 gives INVALID_PASSWORD, and an
	 * unlisted status such as 502 gives FAILED.
	 */
	private static LoginExecutorStatus responseToStatus(RestResponse response){
		switch( response.getStatus() ){
		case 200:
			return LoginExecutorStatus.SUCCESS;
		case 400:
			return LoginExecutorStatus.INVALID_USER;
		case 401:
			return LoginExecutorStatus.INVALID_PASSWORD;
		case 403:
			return LoginExecutorStatus.AGREEMENT_EXPIRED;
		case 404:
			return LoginExecutorStatus.UNABLE_TO_CONNECT;
		case 500:
			return LoginExecutorStatus.NO_COMPANY;
		case 501:
			return LoginExecutorStatus.DISABLED;
		}
		return LoginExecutorStatus.FAILED;
	}
	
	public static boolean isSuccess( LoginExecutorStatus status ){
		if ( status == LoginExecutorStatus.SUCCESS )
			return true;
		return false;
	}
	
	public static boolean isSuccess( ){
		if ( loginStatus == LoginExecutorStatus.SUCCESS )
			return true;
		return false;
	}

	public static LoginUser getUser() {
		return m_user;
	}
	
	public static LoginUser getLocalUser() {
		return m_localuser;
	}
	
	public static void setLocalUser( LoginUser user ){
		m_localuser = user;
	}
	
	public static Date getLoginAt() {
		return loginAt;
	}

	public static LoginExecutorStatus getLoginStatus() {
		return loginStatus;
	}
	
	public static boolean hasRulesets(){

		if ( m_user == null )
			return false;
		
		// Reads the rulesets held by the user from the last login; false when no user is set.
		if ( m_user.getAllRulesets().size() > 0 )
			return true;
		return false;
	}
}
