/*
 * An immutable record of one method call or declaration found while parsing: its name, position,
 * constructor and declaration flags, variable type, and parameter types. ParsedFileInfo looks
 * tokens up by line and column.
 */
package com.talmerel.scanner.antlr;

import java.util.List;

public class MethodCallToken
{
	private String methodName;
	private int line;
	private int charPositionInLine;
	private boolean isConstructor;
	private boolean isDeclaration;
	private String varName;
	private String varType;
	private List<String> paramTypes;

	public MethodCallToken(String methodName, boolean isConstructor, boolean isDeclaration, int line, int charPositionInLine, String varType, List<String> paramTypes)
	{
		this.methodName = methodName;
		this.isConstructor = isConstructor;
		this.isDeclaration = isDeclaration;
		this.line = line;
		this.charPositionInLine = charPositionInLine;
		this.varType = varType;
		// The list is stored by reference, not copied; setParamTypes replaces it as a whole.
		this.paramTypes = paramTypes;
	}

	public void setParamTypes(List<String> pTypes)
	{
		paramTypes = pTypes;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public boolean isConstructor()
	{
		return isConstructor;
	}

	public boolean isDeclaration()
	{
		return isDeclaration;
	}

	public int getLine()
	{
		return line;
	}

	public int getCharPositionInLine()
	{
		return charPositionInLine;
	}

	public String getVarType()
	{
		return varType;
	}

	public List<String> getParamTypes()
	{
		return paramTypes;
	}
}
