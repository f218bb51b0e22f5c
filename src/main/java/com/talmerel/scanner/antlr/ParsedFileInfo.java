/*
 * Gathers what one parse of a source file yields: string literal tokens keyed by id, plain and
 * wildcard imports, and method call tokens in the order they were added. The getters return the
 * live collections, so callers can still modify them after parsing.
 */
package com.talmerel.scanner.antlr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ParsedFileInfo
{
	private Hashtable<EmbeddedStringTokenId, EmbeddedStringToken> m_embeddedStringTable = new Hashtable<EmbeddedStringTokenId, EmbeddedStringToken>();
	private List<String> m_importList;
	private List<String> m_importWildCardList;
	private List<MethodCallToken> m_methodCallTokenList = new ArrayList<MethodCallToken>();

	public ParsedFileInfo()
	{
		m_importList = new ArrayList<String>();
		m_importWildCardList = new ArrayList<String>();
		// java.lang is seeded because its classes need no import, which lets wildcard resolution
		// find them.
		m_importWildCardList.add("java.lang");
	}

	public void addImportItem(String item)
	{
		m_importList.add(item);
	}

	public void addImportWildCardItem(String item)
	{
		m_importWildCardList.add(item);
	}

	public void addStringLiteralItem(EmbeddedStringTokenId eid, EmbeddedStringToken t)
	{
		// A token whose id equals an existing key replaces the earlier one; Hashtable rejects a
		// null id or token with NullPointerException.
		m_embeddedStringTable.put(eid, t);
	}

	public void addMethodCallItem(MethodCallToken t)
	{
		m_methodCallTokenList.add(t);
	}

	/**
	 * Linear scan that returns the first non-null token whose line and column equal mid's, or null
	 * when there is none; duplicates at one position shadow later ones.
	 */
	public MethodCallToken getMethodCallToken(MethodCallTokenId mid)
	{
		for (MethodCallToken t : m_methodCallTokenList)
		{
			if (t != null)
			{
				if ((t.getLine() == mid.getLine()) && (t.getCharPositionInLine() == mid.getCharPositionInLine()))
				{
					return t;
				}
			}
		}

		return null;
	}

	public EmbeddedStringToken getEmbeddedStringToken(EmbeddedStringTokenId eid)
	{
		return m_embeddedStringTable.get(eid);
	}

	public List<String> getImportList()
	{
		return m_importList;
	}

	public List<String> getImportWildCardList()
	{
		return m_importWildCardList;
	}

	public List<MethodCallToken> getMethodCallTokenList()
	{
		return m_methodCallTokenList;
	}

	public void printEmbeddedStringTokens()
	{
		EmbeddedStringTokenId key;
		String key2;
		EmbeddedStringToken val;
		String val2;
		Enumeration<String> enumKey2;
		// Hashtable enumeration order is unspecified, so literals print in no fixed order.
		Enumeration<EmbeddedStringTokenId> enumKey = m_embeddedStringTable.keys();

		System.out.println("");
		System.out.println("String Literals:");
		System.out.println("----------------");
		while (enumKey.hasMoreElements())
		{
			key = enumKey.nextElement();
			val = m_embeddedStringTable.get(key);
			System.out.println(val.getText() + "/" + val.getLine() + "/" + val.getCharPositionInLine());

			enumKey2 = val.getMethods().keys();
			while (enumKey2.hasMoreElements())
			{
				key2 = enumKey2.nextElement();
				val2 = val.getMethods().get(key2);
				System.out.println("   Method name = " + key2 + "     Method var type = " + val2);
			}
		}
	}

	public void printMethodCallTokens()
	{
		for (MethodCallToken t : m_methodCallTokenList)
		{
			System.out.println("MethodCall: " + t.getMethodName());
			System.out.println("     IsConstructor: " + t.isConstructor());
			System.out.println("     IsDeclaration: " + t.isDeclaration());
			System.out.println("     Line: " + t.getLine());
			System.out.println("     CharPositionInLine: " + t.getCharPositionInLine());
			System.out.println("     VarType: " + t.getVarType());
			System.out.println("     ParamTypes:");
			// Each token's paramTypes must be non-null here, or the loop throws
			// NullPointerException.
			for (String p : t.getParamTypes())
			{
				System.out.println("          " + p);
			}
		}
	}

	public Hashtable<EmbeddedStringTokenId, EmbeddedStringToken> getEmbeddedStringTable()
	{
		return m_embeddedStringTable;
	}
}
