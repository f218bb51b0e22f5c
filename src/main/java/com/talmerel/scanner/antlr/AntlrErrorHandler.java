/*
 * Reports an ANTLR recognition error by building a localized message from the source name, line,
 * column and the caller's text, and logging it at debug level. For the ANTLR exception subtypes
 * listed, it also logs the caller's text together with the exception, so its stack trace is
 * recorded. Other RecognitionException types get only the formatted entry. Nothing is thrown, and
 * callers receive no message back.
 */
package com.talmerel.scanner.antlr;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.util.GyzrLogger;

import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.FailedPredicateException;
import org.antlr.runtime.MismatchedNotSetException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.MismatchedTreeNodeException;
import org.antlr.runtime.MissingTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.UnwantedTokenException;

public class AntlrErrorHandler
{

	public static String handleErrorMessage(String sourceName, RecognitionException e, String errorMessage)
	{
		// A null sourceName is reported as "unknown", so the format call always gets a file name.
		String fileName = (sourceName != null ? sourceName : "unknown");
		// line and charPositionInLine are public fields of RecognitionException, set where the
		// parser failed.
		String message = CoreMessages.format(CoreMessages.getString("com.talmerel.scanner.antlr.AntlrErrorHandler.SCANNER_50"), fileName, e.line, e.charPositionInLine, errorMessage); //$NON-NLS-1$

		GyzrLogger.getLogger(AntlrErrorHandler.class).debug(message);

		// Each matching branch adds a second debug entry carrying the exception itself.
		if (e instanceof UnwantedTokenException)
		{
			UnwantedTokenException ex = (UnwantedTokenException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, ex);

		}
		else if (e instanceof MissingTokenException)
		{
			MissingTokenException mte = (MissingTokenException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, mte);

		}
		else if (e instanceof MismatchedTokenException)
		{
			MismatchedTokenException mte = (MismatchedTokenException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, mte);

		}
		else if (e instanceof MismatchedTreeNodeException)
		{
			MismatchedTreeNodeException mtne = (MismatchedTreeNodeException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, mtne);

		}
		else if (e instanceof NoViableAltException)
		{
			NoViableAltException nvae = (NoViableAltException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, nvae);

		}
		else if (e instanceof EarlyExitException)
		{
			EarlyExitException eee = (EarlyExitException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, eee);

		}
		else if (e instanceof MismatchedSetException)
		{
			MismatchedSetException mse = (MismatchedSetException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, mse);

		}
		else if (e instanceof MismatchedNotSetException)
		{
			MismatchedNotSetException mse = (MismatchedNotSetException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, mse);

		}
		else if (e instanceof FailedPredicateException)
		{
			FailedPredicateException fpe = (FailedPredicateException) e;
			GyzrLogger.getLogger(AntlrErrorHandler.class).debug(errorMessage, fpe);

		}

		// The only return value is null; the message exists only in the log.
		return null;
	}
}
