package com.talmerel.scanner.dictionary;

import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Builds the Lucene index of the dictionary from the word lists (one word a line) in the data dictionary folder
 * (HibernateFactory.getDataDictionaryFilesDir()). The index is kept in the folder "index" inside it and is built
 * again whenever a word list is newer than it.
 */
public class Indexer
{
	static final String WORD_FIELD = "word";

	private static final String INDEX_DIRECTORY = "index";

	/**
	 * @return when the dictionary index was last modified (ms), 0 when there is no index
	 */
	public static synchronized long getDictIndexLastModified()
	{
		File indexDir = updateIndex();
		if (indexDir == null)
		{
			return 0;
		}
		try
		{
			Directory directory = FSDirectory.open(indexDir);
			try
			{
				return IndexReader.lastModified(directory);
			}
			finally
			{
				directory.close();
			}
		}
		catch (IOException e)
		{
			GyzrLogger.getLogger(Indexer.class).error("Unable to read the dictionary index: " + indexDir, e); //$NON-NLS-1$
			return 0;
		}
	}

	/**
	 * Builds the index when it is missing or older than a word list.
	 * 
	 * @return the index folder, or null when there is no index
	 */
	static synchronized File updateIndex()
	{
		String dictionaryDir = HibernateFactory.getDataDictionaryFilesDir();
		if (dictionaryDir == null || !new File(dictionaryDir).isDirectory())
		{
			return null;
		}
		File indexDir = new File(dictionaryDir, INDEX_DIRECTORY);
		try
		{
			Directory directory = FSDirectory.open(indexDir);
			try
			{
				boolean exists = IndexReader.indexExists(directory);
				long indexModified = exists ? IndexReader.lastModified(directory) : 0;
				boolean changed = false;
				File[] wordLists = new File(dictionaryDir).listFiles();
				for (File wordList : wordLists)
				{
					if (wordList.isFile() && wordList.lastModified() > indexModified)
					{
						changed = true;
					}
				}
				if (changed)
				{
					buildIndex(directory, wordLists);
					exists = true;
				}
				return exists ? indexDir : null;
			}
			finally
			{
				directory.close();
			}
		}
		catch (IOException e)
		{
			GyzrLogger.getLogger(Indexer.class).error("Unable to build the dictionary index: " + indexDir, e); //$NON-NLS-1$
			return null;
		}
	}

	private static void buildIndex(Directory directory, File[] wordLists) throws IOException
	{
		IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36, new KeywordAnalyzer());
		config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		IndexWriter writer = new IndexWriter(directory, config);
		try
		{
			Set<String> words = new HashSet<String>();
			for (File wordList : wordLists)
			{
				if (!wordList.isFile())
				{
					continue;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(wordList), "UTF-8")); //$NON-NLS-1$
				try
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						String word = line.trim().toLowerCase();
						if (word.length() > 0 && words.add(word))
						{
							Document document = new Document();
							document.add(new Field(WORD_FIELD, word, Field.Store.NO, Field.Index.NOT_ANALYZED_NO_NORMS));
							writer.addDocument(document);
						}
					}
				}
				finally
				{
					reader.close();
				}
			}
		}
		finally
		{
			writer.close();
		}
	}
}
