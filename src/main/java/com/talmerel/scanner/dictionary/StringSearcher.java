package com.talmerel.scanner.dictionary;

import com.talmerel.database.hibernate.util.ScanPriorityType;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;

/**
 * Ranks the text of an embedded string by the words it holds: the more words, the higher its priority.
 * With the dictionary index only dictionary words count; without it every word of two letters or more does.
 */
public class StringSearcher
{
	/**
	 * @return a reader of the dictionary index, or null when there is no index
	 */
	public static IndexReader openDictionaryReader()
	{
		File indexDir = Indexer.updateIndex();
		if (indexDir == null)
		{
			return null;
		}
		try
		{
			return IndexReader.open(FSDirectory.open(indexDir));
		}
		catch (IOException e)
		{
			GyzrLogger.getLogger(StringSearcher.class).error("Unable to open the dictionary index: " + indexDir, e); //$NON-NLS-1$
			return null;
		}
	}

	public static void closeDictionaryReader(IndexReader reader)
	{
		if (reader == null)
		{
			return;
		}
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			GyzrLogger.getLogger(StringSearcher.class).error("Unable to close the dictionary index", e); //$NON-NLS-1$
		}
	}

	/**
	 * @param reader
	 *            the dictionary reader, may be null
	 * @param useDictionary
	 *            whether the caller filters strings without dictionary words (StringAnalyzer does it)
	 * @param text
	 *            the string without its quotes
	 * @return PRIORITY_1 (four words or more) to PRIORITY_4 (one word), UNDEFINED when no word counts
	 */
	public static ScanPriorityType calculatePriority(IndexReader reader, boolean useDictionary, String text)
	{
		int count = 0;
		for (String word : text.split("[^\\p{L}]+")) //$NON-NLS-1$
		{
			if (reader != null ? isDictionaryWord(reader, word) : word.length() > 1)
			{
				count++;
			}
		}
		if (count == 0)
		{
			return ScanPriorityType.UNDEFINED;
		}
		return ScanPriorityType.value(Math.max(1, 5 - count));
	}

	private static boolean isDictionaryWord(IndexReader reader, String word)
	{
		if (word.length() == 0)
		{
			return false;
		}
		try
		{
			return reader.docFreq(new Term(Indexer.WORD_FIELD, word.toLowerCase())) > 0;
		}
		catch (IOException e)
		{
			GyzrLogger.getLogger(StringSearcher.class).error("Unable to search the dictionary index", e); //$NON-NLS-1$
			return false;
		}
	}
}
