/*
 * Passes scanner and import/export progress to java.util.Observable listeners, carrying a status,
 * a message, an exit flag and attached data. The reportStatus overloads store these fields and
 * then notify observers with this object as the argument, so listeners read the getters during the
 * callback. The setStatus variants that take a message pass the message string as the argument
 * instead, and they let observer exceptions propagate.
 */
package com.talmerel.scanner.util;

import java.util.Observable;

public class GObservable extends Observable {
	private GObservableReportStatus m_status;
	private boolean                 m_exitApp;
	private String                  m_message;
	/**
	 * Only the overloads that take data or a Throwable replace this, so plain
	 * reportStatus(message, status) keeps the previous value.
	 */
	private Object                  userData;

	public enum GObservableReportStatus {
		// Debug, info, warning and error tracking
		DEBUG,
		INFO,
		WARNING,
		ERROR,
		FATAL,
		OUT_OF_MEMORY,

		// Scanner related states
		SET_BASE_PATH,
		SCANNING_FILE,
		SKIPPING_FILTERED_FILE,
		SKIPPING_FILTERED_DIRECTORY,
		DONE,
		FINISHED,
		SCAN_RESULT_TYPE,
		
		// Import/Export Related States
		RECONCILE_ALL_IMPORT_DATA,
		RECONCILE_PROJECT_IMPORT_DATA,
		RECONCILE_SCAN_IMPORT_DATA,
		OVERWRITE_PROJECT_IMPORT_DATA,
		MERGE_PROJECT_IMPORT,
		OVERWRITE_SCAN_IMPORT_DATA,
		EXPORT_STARTING,
		EXPORTED_DATA,
		EXPORTING_RULE_SET,
		EXPORTING_MACHINE_LEARNING,
		EXPORTING_SCAN_RESULTS,
		EXPORTED_SCAN_RESULTS,
		EXPORT_FINISHED,
		EXPORT_FAILED,
		IMPORT_STARTING,
		IMPORTED_DATA,
		IMPORTING_SCAN_RESULTS,
		IMPORTED_SCAN_RESULTS,
		IMPORT_FINISHED,
		IMPORT_FAILED
	}

	public boolean getExitApp(){
		return m_exitApp;
	}
	public String getMessage(){
		return m_message;
	}
	public Object getUserData() { return userData;}
	public void setUserData(Object data) { userData = data;}

	public GObservableReportStatus getStatus(){
		return m_status;
	}

	/** 
	 * default constructor, Sets status to DEBUG
	 */
	public GObservable(){ 
		userData = null;
		m_message = null;
		m_exitApp = false;
		m_status = GObservableReportStatus.DEBUG;
	}
	/**
	 * Sets message and status
	 * @param status
	 * @param message
	 */
	public GObservable(GObservableReportStatus status, String message){
		// The exit flag and user data stay at their field defaults, false and null.
		m_message = message;
		m_status = status;
	}
	
	public void setStatus(GObservableReportStatus status){
		m_status = status;
	}
	
	/**
	 * Sets the status of the GObservable
	 * @param message
	 * @param status
	 */
	public void reportStatus(String message, GObservableReportStatus status){
		reportStatus(message, status, false);
	}

	public void reportStatus(String message, Object data, GObservableReportStatus status) {
		userData = data;
		reportStatus(message, status, false);
	}
	public void reportStatus(String message, Object data, GObservableReportStatus status, boolean exit) {
		userData = data;
		reportStatus(message, status, exit);
	}
	
	private void reportStatus(String message, GObservableReportStatus status, boolean exit){
		try{
			
			// Fields are assigned before setChanged so the observers notified below see the new
			// values. Observable.notifyObservers clears the changed flag itself, and any exception
			// from an observer is caught here, with only the message logged.
			m_exitApp = exit;
			m_message = message;
			m_status = status;
			
			setChanged();
			notifyObservers(this);
		}catch(Exception e){
			GyzrLogger.getLogger(this.getClass()).error(message);
		}
		
	}

	public static boolean isError(GObservableReportStatus status) {
		// True for ERROR, FATAL, EXPORT_FAILED, IMPORT_FAILED and OUT_OF_MEMORY; WARNING and every
		// progress state count as non-errors.
		return status == GObservableReportStatus.ERROR
				|| status == GObservableReportStatus.FATAL
				|| status == GObservableReportStatus.EXPORT_FAILED
				|| status == GObservableReportStatus.FATAL
				|| status == GObservableReportStatus.IMPORT_FAILED
				|| status == GObservableReportStatus.OUT_OF_MEMORY;
	}
	
	/**
	 * Set message of the observable
	 * @param message
	 */
	public void setMessage(String message){
		m_message = message;
	}

	public void setStatus(GObservableReportStatus status, String message) {
		setStatus(status);
		setMessage(message);
		setChanged();
		// Observers receive the message string here rather than this object, so they read the
		// status through the Observable passed as the first argument of update.
		notifyObservers(message);
		clearChanged();
	}

	public void setStatus(GObservableReportStatus status, String message, Throwable t) {
		setStatus(status);
		setMessage(message);
		// The Throwable is kept as user data for observers to fetch via getUserData.
		setUserData(t);
		setChanged();
		notifyObservers(message);
		clearChanged();
	}
}
