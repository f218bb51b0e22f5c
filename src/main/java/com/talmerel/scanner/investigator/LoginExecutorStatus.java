/*
 * Outcomes of a login attempt, as stored and returned by LoginExecutor.
 */
package com.talmerel.scanner.investigator;

public enum LoginExecutorStatus {

	SUCCESS,
	INVALID_USER,
	INVALID_PASSWORD,
	NO_COMPANY,
	AGREEMENT_EXPIRED,
	NO_RULESETS,
	UNABLE_TO_CONNECT,
	CANCELLED,
	DISABLED,
	FAILED

}
