/*
 * A linked-list stack of scope tables, each mapping variable name to type. pushScope opens a
 * scope, addItem records into the innermost one, and popScope discards it. getItem searches from
 * the innermost scope outward, so an inner declaration shadows an outer one with the same name.
 */
package com.talmerel.scanner.antlr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class ScopeStack
{
	private class Node
	{
		public Hashtable<String, String> data;
		public Node next;

		public Node(Hashtable<String, String> data, Node next)
		{
			this.data = data;
			this.next = next;
		}
	}

	private Node top = null;

	public void pushScope()
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		top = new Node(table, top);
	}

	public Hashtable<String, String> popScope()
	{
		// peek throws NoSuchElementException on an empty stack before top is touched.
		Hashtable<String, String> table = peek();
		top = top.next;
		return table;
	}

	public void addItem(String varName, String varType)
	{
		Hashtable<String, String> table = peek();
		// Needs at least one pushed scope; Hashtable rejects a null name or type.
		table.put(varName, varType);
	}

	public String getItem(String varName)
	{
		for (Node searchNode = top; searchNode != null; searchNode = searchNode.next)
		{
			Hashtable<String, String> table = searchNode.data;
			if (table.containsKey(varName))
			{
				return table.get(varName);
			}
		}

		// Null means no open scope declares the name.
		return null;
	}

	public boolean isEmpty()
	{
		return top == null;
	}

	public Hashtable<String, String> peek()
	{
		if (top == null)
		{
			throw new NoSuchElementException();
		}
		return top.data;
	}

	public void printStack()
	{
		String key;
		String val;
		Node printNode = top;

		System.out.println("ScopeStack:");
		System.out.println("------------------");
		for (; printNode != null; printNode = printNode.next)
		{
			Hashtable<String, String> table = printNode.data;
			Enumeration<String> enumKey = table.keys();
			while (enumKey.hasMoreElements())
			{
				key = enumKey.nextElement();
				val = table.get(key);
				System.out.println(key + "/" + val);
			}
			System.out.println("------------------");
		}
	}

}
