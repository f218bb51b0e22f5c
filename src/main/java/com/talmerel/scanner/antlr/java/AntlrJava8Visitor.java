/*
 * Walks an ANTLR parse tree of Java 8 source and fills one ParsedFileInfo with the file's imports,
 * its non-empty string literals, the methods it declares, and the method calls and object
 * creations it makes, each with line and column. Class, method, block, loop, catch and lambda
 * visitors push and pop scopes on a ScopeStack, and each declared variable is stored there as name
 * to type, so a call's receiver and arguments can later be turned into types. Visiting is
 * stateful: fields hold the declaration and the call under way, each call visitor saves and
 * restores the token being built so nested calls stay apart, and a map of calls in progress is
 * attached to every literal found inside them. Most overrides only delegate to the base traversal
 * and return null.
 */
package com.talmerel.scanner.antlr.java;

import com.talmerel.scanner.antlr.EmbeddedStringToken;
import com.talmerel.scanner.antlr.EmbeddedStringTokenId;
import com.talmerel.scanner.antlr.MethodCallToken;
import com.talmerel.scanner.antlr.ParsedFileInfo;
import com.talmerel.scanner.antlr.ScopeStack;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

/**
 * Fields carry state from one visit to the next, so results are only right when the tree is walked
 * through these overrides in the base visitor's order, and every tree walked with one instance
 * adds to the same ParsedFileInfo.
 */
public class AntlrJava8Visitor extends Java8BaseVisitor<Void> {

    /**
     * Compared with the token type of a literal's start token in visitLiteral; only literals whose
     * start token has this type are recorded.
     */
    private static final int STRING_LITERAL = 55;

    private static final int IDENTIFIER = 102;

    /**
     * Stored by visitCreatedName as the receiver name of an object creation.
     */
    private static final String CONSTRUCTOR = "Constructor";

    /**
     * Scope stack of variable name to type entries: declarations add to the top scope, and
     * receivers and arguments are resolved through getItem, whose null or blank result is treated
     * as not found.
     */
    ScopeStack scope = new ScopeStack();

    /**
     * Type and name of the declaration being read: visitUnannType or visitCatchType sets the type
     * first, then visitVariableDeclaratorId sets the name and stores the pair. Scope entries and
     * exits clear both so a type seen outside a scope does not attach to a name inside it.
     */
    private String m_currentVarType     = "";
    private String m_currentVarName     = "";

    /**
     * Calls whose visit is under way, method name to receiver type, handed to each
     * EmbeddedStringToken so a literal carries the calls it sits inside. Keyed by name, so an
     * inner call with the same name as an outer one overwrites the outer entry, and the inner
     * call's removal drops it.
     */
    private Hashtable<String,String> m_methods  = new Hashtable<String,String>();

    private boolean  m_needMethodName    = false;
    /**
     * Scratch values for the call just started: handleMethodCallBefore and visitCreatedName fill
     * them, handleMethodCallAfter reads the name to remove it from m_methods, and resetMethods
     * blanks all three.
     */
    private String   m_methodName        = "";
    private String   m_methodVarName     = "";
    private String   m_methodVarType     = "";

    /**
     * Token of the call or object creation under way; argument types are appended to its parameter
     * list by visitArgumentList or handleMethodCallAfter. Every invocation and creation visitor
     * saves it before visiting children and restores it afterwards, so an inner call hands the
     * outer call its token back.
     */
    private MethodCallToken m_methodCallToken = null;

    /**
     * Created once with the visitor and only ever appended to.
     */
    private ParsedFileInfo m_parsedFileInfo = new ParsedFileInfo();

	/**
	 * Read after the walk of the compilation unit has returned; before that it holds partial
	 * results.
	 */
	public ParsedFileInfo getParsedFileInfo()
	{
		return m_parsedFileInfo;
	}

    /**
     * Called on each scope entry and exit so a pending declaration type or name cannot cross a
     * scope boundary.
     */
    private void resetVariables()
    {
        m_currentVarName    = "";
        m_currentVarType    = "";
    }

    /**
     * Blanks only the per-call scratch values; m_methods and m_methodCallToken are left as they
     * are.
     */
    private void resetMethods()
    {
        m_methodName    = "";
        m_methodVarName = "";
        m_methodVarType = "";
    }

    /**
     * True for null, empty or whitespace-only text, so "  " gives true and " x " gives false; it
     * serves as the not-found test for scope lookups and as the guard against blank names.
     */
    private boolean emptyString( String in )
    {
        if( in== null ) {return true;}
        if( in.trim().length()== 0 ) {return true;}
        return false;
    }

    /**
     * The lambda gets its own scope, and the pending declaration type and name are saved here and
     * put back at the end. In Runnable a = () -> go(), b = null; the reset inside the lambda would
     * otherwise leave the type blank, and b would not be stored because visitVariableDeclaratorId
     * needs a non-blank type.
     */
    @Override
    public Void visitLambdaExpression(Java8Parser.LambdaExpressionContext ctx) {

        String saveCurrentVarName = m_currentVarName;
        String saveCurrentVarType = m_currentVarType;

        // Typed parameters and locals declared inside the lambda land in this scope and are
        // dropped by the pop below.
        scope.pushScope();
        resetVariables();

        super.visitLambdaExpression(ctx);

        scope.popScope();
        resetVariables();

        // Restoring after the exit reset gives the enclosing declaration its values back.
        m_currentVarName = saveCurrentVarName;
        m_currentVarType = saveCurrentVarType;

        return null;
    }

    /**
     * For import java.util.List; the second child is the type name, so java.util.List is added as
     * an import item.
     */
    @Override
    public Void visitSingleTypeImportDeclaration(Java8Parser.SingleTypeImportDeclarationContext ctx) {

        m_parsedFileInfo.addImportItem( ctx.getChild(1).getText() );

        super.visitSingleTypeImportDeclaration(ctx);

        return null;
    }


    /**
     * For import java.util.*; the second child is the name without the trailing .*, so java.util
     * is added as a wildcard item.
     */
    @Override
    public Void visitTypeImportOnDemandDeclaration(Java8Parser.TypeImportOnDemandDeclarationContext ctx) {

        m_parsedFileInfo.addImportWildCardItem( ctx.getChild(1).getText() );

        super.visitTypeImportOnDemandDeclaration(ctx);

        return null;
    }

    /**
     * The static keyword sits at child 1, so the type is child 2 and the member child 4: import
     * static java.lang.Math.max; adds java.lang.Math.max.
     */
    @Override
    public Void visitSingleStaticImportDeclaration(Java8Parser.SingleStaticImportDeclarationContext ctx) {

        m_parsedFileInfo.addImportItem( ctx.getChild(2).getText()+"."+ctx.getChild(4).getText() );

        super.visitSingleStaticImportDeclaration(ctx);

        return null;
    }

    /**
     * For import static java.lang.Math.*; child 2 holds java.lang.Math, which is added as a
     * wildcard item.
     */
    @Override
    public Void visitStaticImportOnDemandDeclaration(Java8Parser.StaticImportOnDemandDeclarationContext ctx) {

        m_parsedFileInfo.addImportWildCardItem( ctx.getChild(2).getText() );

        super.visitStaticImportOnDemandDeclaration(ctx);

        return null;
    }

    /**
     * Sets the pending declaration type from the whole type text cut at the first '<', so
     * Map<String,List<Integer>> becomes Map. Array brackets contain no '<' and stay, so String[]
     * is stored as String[]. In a declaration the type comes before the declarator ids, which read
     * this value.
     */
    @Override
    public Void visitUnannType(Java8Parser.UnannTypeContext ctx) {

        m_currentVarType = ctx.getText();
        int i = m_currentVarType.indexOf('<');
        if( i >=0 ) {
            m_currentVarType = m_currentVarType.substring(0,i).trim();
        }

        // Nested type nodes are visited after the type is set, and none of their visitors change
        // it.
        super.visitUnannType( ctx );

        return null;
    }

    /**
     * The catch parameter gets its own scope, so its name resolves only while the catch clause is
     * visited.
     */
    @Override
    public Void visitCatchClause(Java8Parser.CatchClauseContext ctx) {

        scope.pushScope();
        resetVariables();

        super.visitCatchClause( ctx );

        scope.popScope();
        resetVariables();

        return null;
    }

    @Override
    public Void visitCatchFormalParameter(Java8Parser.CatchFormalParameterContext ctx) {

        super.visitCatchFormalParameter( ctx );

        return null;
    }

    /**
     * A catch parameter's type arrives here rather than through visitUnannType; it is cut at '<'
     * the same way, and since getText joins tokens without spaces a union such as IOException |
     * SQLException is kept as the single string IOException|SQLException.
     */
    @Override
    public Void visitCatchType(Java8Parser.CatchTypeContext ctx) {
        m_currentVarType = ctx.getText();
        int i = m_currentVarType.indexOf('<');
        if( i >=0 ) {
            m_currentVarType = m_currentVarType.substring(0,i).trim();
        }

        super.visitCatchType( ctx );

        return null;
    }


    @Override
    public Void visitUnannClassType(Java8Parser.UnannClassTypeContext ctx) {

        super.visitUnannClassType( ctx );

        return null;
    }

    /**
     * Stores the name with the pending type in the innermost scope once both are non-blank. The
     * name is the whole id text, so int a[] stores a[] with type int. Only the name is replaced
     * here, so each declarator of int a, b; reuses the type int.
     */
    @Override
    public Void visitVariableDeclaratorId(Java8Parser.VariableDeclaratorIdContext ctx) {

        m_currentVarName = ctx.getText();

        super.visitVariableDeclaratorId( ctx );

        // A blank type, as after a scope reset with no type seen since, means nothing is stored
        // for this name.
        if( !emptyString( m_currentVarName ) && !emptyString( m_currentVarType ) ) {
            scope.addItem(m_currentVarName, m_currentVarType);
        }

        return null;
    }


    /**
     * Opens the class scope and maps this to the class name, taken from the child right after the
     * class keyword: in public class Foo<T> extends Bar the children run modifier, class, Foo, so
     * this maps to Foo. Unqualified calls, which handleMethodCallBefore gets with receiver this,
     * then resolve to Foo.
     */
    @Override
    public Void visitNormalClassDeclaration(Java8Parser.NormalClassDeclarationContext ctx) {

        scope.pushScope();
        resetVariables();

        // index stays -1 when no child reads class, and then no this entry is made; the loop stops
        // at the first match.
        int index = -1;
        for(int i=0;i<ctx.getChildCount();i++ ) {
            if( ctx.getChild(i).getText().equals("class") ) {
                index = i+1;
                break;
            }
        }

        if( index!= -1) {
            scope.addItem( "this",ctx.getChild(index).getText());
        }

        super.visitNormalClassDeclaration( ctx );

        scope.popScope();
        resetVariables();

        return null;
    }


    /**
     * Same as a class declaration but keyed on the enum keyword, so inside enum Color { ... } this
     * maps to Color.
     */
    @Override
    public Void visitEnumDeclaration(Java8Parser.EnumDeclarationContext ctx) {

        scope.pushScope();
        resetVariables();

        int index = -1;
        for(int i=0;i<ctx.getChildCount();i++ ) {
            if( ctx.getChild(i).getText().equals("enum") ) {
                index = i+1;
                break;
            }
        }

        if( index!= -1) {
            scope.addItem( "this",ctx.getChild(index).getText());
        }

        super.visitEnumDeclaration( ctx );

        scope.popScope();
        resetVariables();

        return null;
    }


    /**
     * Parameters and locals of a constructor live in this scope and are dropped when it ends.
     */
    @Override
    public Void visitConstructorDeclaration(Java8Parser.ConstructorDeclarationContext ctx) {

        scope.pushScope();
        resetVariables();

        super.visitConstructorDeclaration( ctx );

        scope.popScope();
        resetVariables();

        return null;
    }


    /**
     * Parameters go into this scope; the body block pushes another scope inside it, so locals sit
     * one level above the parameters on the stack.
     */
    @Override
    public Void visitMethodDeclaration(Java8Parser.MethodDeclarationContext ctx) {

        scope.pushScope();
        resetVariables();

        super.visitMethodDeclaration( ctx );

        scope.popScope();
        resetVariables();

        return null;
    }


    /**
     * Interfaces get a scope but, unlike classes and enums, no this entry is added here.
     */
    @Override
    public Void visitInterfaceDeclaration(Java8Parser.InterfaceDeclarationContext ctx) {

        scope.pushScope();
        resetVariables();

        super.visitInterfaceDeclaration( ctx );

        scope.popScope();
        resetVariables();

        return null;
    }

    /**
     * Each block is a scope for its locals. The pending name and type are cleared on entry but,
     * unlike the other scope visitors, not again after the pop.
     */
    @Override
    public Void visitBlock(Java8Parser.BlockContext ctx) {

        scope.pushScope();
        resetVariables();

        super.visitBlock( ctx );

        scope.popScope();

        return null;
    }

    /**
     * Fields get no scope of their own; their declarator ids store them in the scope opened by the
     * enclosing type declaration.
     */
    @Override
    public Void visitFieldDeclaration(Java8Parser.FieldDeclarationContext ctx) {

        super.visitFieldDeclaration( ctx );

        return null;
    }

    /**
     * Parameters are stored in the scope opened by the enclosing method, constructor or lambda
     * visitor.
     */
    @Override
    public Void visitFormalParameter(Java8Parser.FormalParameterContext ctx) {

        super.visitFormalParameter( ctx );

        return null;
    }

    /**
     * Locals go into the innermost open scope, normally the one visitBlock pushed for the
     * enclosing block.
     */
    @Override
    public Void visitLocalVariableDeclarationStatement(Java8Parser.LocalVariableDeclarationStatementContext ctx) {

        super.visitLocalVariableDeclarationStatement( ctx );

        return null;
    }


    /**
     * Declarations in the loop header, such as the i of for (int i = 0; ...) or the element
     * variable of an enhanced for, are stored in this scope and gone once the loop is left.
     */
    @Override
    public Void visitForStatement(Java8Parser.ForStatementContext ctx) {

        scope.pushScope();
        resetVariables();

        super.visitForStatement( ctx );

        scope.popScope();
        resetVariables();

        return null;
    }



    /**
     * Records each string literal except the two-character empty one, keyed by its line and
     * column. The token text keeps its quotes, so "ab" is stored as four characters, and the
     * current m_methods map is passed along with the names and receiver types of the calls whose
     * visit encloses the literal: in log.info("x") the literal carries info mapped to the type of
     * log.
     */
    @Override
    public Void visitLiteral(Java8Parser.LiteralContext ctx) {

        // skip empty string literals ("")
        if( ctx.start.getType() == STRING_LITERAL && ctx.getText().length() != 2 ) {

            if (!m_methods.isEmpty()) {
                Enumeration<String> enumKey = m_methods.keys();
                while (enumKey.hasMoreElements()) {
                    String key = enumKey.nextElement();
                    String val = m_methods.get(key);
                }
            }

            m_parsedFileInfo.addStringLiteralItem(
                    new EmbeddedStringTokenId(ctx.start.getLine(),ctx.start.getCharPositionInLine()),
                    new EmbeddedStringToken(ctx.start.getText(),
                            ctx.start.getLine(), ctx.start.getCharPositionInLine(),
                            m_methods)
            );

        }

        return super.visitLiteral(ctx);
    }


    /**
     * Adds argument types only while m_methodCallToken reports isConstructor(); arguments of
     * method calls are typed in handleMethodCallAfter. Commas are skipped, as is any child that
     * does not have exactly one child. A quoted argument counts as String and any other is looked
     * up by its text, so new Foo("x", n) with n declared as int gives String, int.
     */
    @Override
    public Void visitArgumentList(Java8Parser.ArgumentListContext ctx) {

        if( m_methodCallToken != null  && m_methodCallToken.isConstructor() ) {
            ctx.getChildCount();
            int numParams = ctx.getChildCount();

            for (int i = 0; i < numParams; i++) {

                String txt = ctx.getChild(i).getText();

                if (txt.equals(",")) {
                    continue;
                }

                if (ctx.getChild(i).getChildCount() != 1) {
                    continue;
                }

                if( txt.charAt(0)== '"' && txt.charAt(txt.length() - 1) == '"' ) {
                    m_methodCallToken.getParamTypes().add("String");
                    continue;
                }
                else {
                    // An argument with no scope entry adds nothing, so the list can hold fewer
                    // types than there are arguments.
                    String varType = scope.getItem(txt);
                    if (!emptyString(varType)) {
                        m_methodCallToken.getParamTypes().add(varType);
                    }
                }
            }
        }

        super.visitArgumentList( ctx ) ;

        return null;
    }

    /**
     * Starts a call: the name comes from the name token, and the receiver text is resolved through
     * the scope, falling back to the receiver text itself when no entry exists, so Math.max(a, b)
     * with no variable Math gets type Math, while an unqualified run() passed in with receiver
     * this gets the class name stored under this. The call is entered in m_methods and a new token
     * with an empty parameter list is built at the name token's position. With a blank name
     * nothing is entered and m_methodCallToken keeps its previous value.
     */
    private void handleMethodCallBefore(Token methodToken, String methodVarName )
    {
        resetMethods();

        m_methodName    = methodToken.getText();
        m_methodVarName = methodVarName;
        m_methodVarType = scope.getItem( m_methodVarName );
        // A receiver of super, or an empty one, with no matching scope entry gets that same text
        // as its type.
        if( emptyString( m_methodVarType ) ) {
            m_methodVarType = m_methodVarName;
        }

        if( !emptyString( m_methodName) ) {
            // A later call with the same name overwrites this entry until one of them removes it.
            m_methods.put(m_methodName, m_methodVarType);

            m_methodCallToken = new MethodCallToken(m_methodName,
                    false, false,
                    methodToken.getLine(), methodToken.getCharPositionInLine(),
                    m_methodVarType, new ArrayList<>() );
        }
    }

    /**
     * Finishes a call after its children were visited: removes its name from m_methods, types the
     * arguments of the node at expressionIndex, and adds m_methodCallToken to the results; -1
     * means no argument list. Each non-comma child counts as String if it starts with a quote,
     * otherwise its text up to the first '+' is looked up: for ("a"+x, count+1, y) the types are
     * String, the type of count and the type of y.
     */
    private void handleMethodCallAfter( ParserRuleContext ctx, int expressionIndex )
    {
        // m_methodName is blank here whenever a call nested in the arguments finished first, since
        // that call's own pass through here reset it; the outer entry then stays in m_methods
        // until visitBlockStatement clears it.
        if( !emptyString( m_methodName) ) {
            m_methods.remove( m_methodName );
        }

        resetMethods();

        // With no token there is nothing to type or record.
        if( m_methodCallToken == null)  {
            return;
        }

        if( expressionIndex != -1 ) {
            // The argument node's direct children are the arguments and the commas between them.
            int numParams = ctx.getChild( expressionIndex ).getChildCount();
            for( int i=0; i<numParams; i++ ) {

                String txt = ctx.getChild( expressionIndex ).getChild( i ).getText();

                if( txt.equals(",") ) {
                    continue;
                }

                if( txt.charAt(0) == '\"' ) {
                    if( m_methodCallToken !=null ) {
                        m_methodCallToken.getParamTypes().add( "String" );
                    }
                }
                else {
                    // could have "  + name " e.g. concat call
                    int indx = txt.indexOf( '+' );
                    if( indx >=0 ) {
                        txt = txt.substring( 0,indx );
                    }

                    String varType = scope.getItem( txt );
                    if( !emptyString( varType ) ) {
                        if( m_methodCallToken !=null ) {
                            m_methodCallToken.getParamTypes().add( varType );
                        }
                    }
                }
            }
        }

        m_parsedFileInfo.addMethodCallItem( m_methodCallToken );
    }

    /**
     * A call written without a receiver, such as run(x): the name token is the first child of the
     * first child, and this is passed as receiver so it resolves to the enclosing class name. With
     * four children the argument list is child 2, the one before last; other counts mean no
     * arguments and give -1. The token saved here is restored last, so every call hands its
     * enclosing call the token back, and a call nested in the arguments restores this call's token
     * before handleMethodCallAfter reads it.
     */
    @Override
    public Void visitMethodInvocationOne(Java8Parser.MethodInvocationOneContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore( (( TerminalNodeImpl) ctx.getChild(0).getChild(0) ).getSymbol(), "this" );

        super.visitMethodInvocationOne( ctx );

        int index = ctx.getChildCount() == 4 ? 2 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver text is child 0 and the name child 2, as in list.add(item), where list resolves to
     * its declared type; with six children the argument list is child 4.
     */
    @Override
    public Void visitMethodInvocationTwo(Java8Parser.MethodInvocationTwoContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(2)).getSymbol(), ctx.getChild(0).getText());

        super.visitMethodInvocationTwo( ctx );

        int index = ctx.getChildCount() == 6 ? 4 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Same positions as visitMethodInvocationTwo: receiver child 0, name child 2, argument list
     * child 4 when there are six children.
     */
    @Override
    public Void visitMethodInvocationSix(Java8Parser.MethodInvocationSixContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(2)).getSymbol(), ctx.getChild(0).getText());

        super.visitMethodInvocationSix( ctx );

        int index = ctx.getChildCount() == 6 ? 4 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Same layout as visitMethodInvocationOne: name under the first child, receiver this, argument
     * list child 2 when there are four children.
     */
    @Override
    public Void visitMethodInvocation_lfno_primaryOne(Java8Parser.MethodInvocation_lfno_primaryOneContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore((( TerminalNodeImpl) ctx.getChild(0).getChild(0) ).getSymbol(), "this" );

        super.visitMethodInvocation_lfno_primaryOne( ctx );

        int index = ctx.getChildCount() == 4 ? 2 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver child 0, name child 2, argument list child 4 out of six, as in
     * visitMethodInvocationTwo.
     */
    @Override
    public Void visitMethodInvocation_lfno_primaryTwo(Java8Parser.MethodInvocation_lfno_primaryTwoContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(2)).getSymbol(), ctx.getChild(0).getText());

        super.visitMethodInvocation_lfno_primaryTwo( ctx );

        int index = ctx.getChildCount() == 6 ? 4 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * The name is child 1 and the receiver is passed empty, so the recorded receiver type is
     * blank; with five children the argument list is child 3.
     */
    @Override
    public Void visitMethodInvocation_lf_primaryOne(Java8Parser.MethodInvocation_lf_primaryOneContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        TerminalNodeImpl terminalNode = ( TerminalNodeImpl) ctx.getChild(1);
        handleMethodCallBefore( terminalNode.getSymbol(), "" );

        super.visitMethodInvocation_lf_primaryOne( ctx );

        int index = ctx.getChildCount() == 5 ? 3 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver fixed to super, name child 2, argument list child 4 out of six; the type stays
     * super unless the scope holds an entry under that name.
     */
    @Override
    public Void visitMethodInvocation_lfno_primarySix(Java8Parser.MethodInvocation_lfno_primarySixContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(2)).getSymbol(), "super" );

        super.visitMethodInvocation_lfno_primarySix( ctx );

        int index = ctx.getChildCount() == 6 ? 4 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Records a declared method, not a call: the first child is the name, the receiver type is
     * this, and the flag pair false, true is shared only with visitSimpleTypeName, while call
     * sites use false, false and object creations true, false. The token is added at once and its
     * parameter list stays empty, since parameters only go to the scope.
     */
    @Override
    public Void visitMethodDeclarator(Java8Parser.MethodDeclaratorContext ctx) {

        String tempMethodName = ctx.getChild(0).getText();
        if( !emptyString( tempMethodName ) ) {
            MethodCallToken tempToken = new MethodCallToken(
                    tempMethodName,
                    false, true,
                    ctx.start.getLine(), ctx.start.getCharPositionInLine(),
                    "this", new ArrayList<>() );
            m_parsedFileInfo.addMethodCallItem( tempToken );
        }

        super.visitMethodDeclarator( ctx );

        return null;
    }


    @Override
    public Void visitConstructorDeclarator(Java8Parser.ConstructorDeclaratorContext ctx) {

        super.visitConstructorDeclarator( ctx );

        return null;
    }

    /**
     * Records the node's text as a declared name with the same flags and this receiver as
     * visitMethodDeclarator, positioned at its start token; every simple type name visited is
     * recorded this way.
     */
    @Override
    public Void visitSimpleTypeName(Java8Parser.SimpleTypeNameContext ctx) {

        String tempMethodName = ctx.getText();
        if( !emptyString( tempMethodName ) ) {
            MethodCallToken tempToken = new MethodCallToken(
                    tempMethodName,
                    false, true,
                    ctx.start.getLine(), ctx.start.getCharPositionInLine(),
                    "this", new ArrayList<>() );
            m_parsedFileInfo.addMethodCallItem( tempToken );
        }

        super.visitSimpleTypeName( ctx );

        return null;
    }


    /**
     * One more child before the name than in visitMethodInvocationTwo shifts both positions by
     * one: receiver child 0, name child 3, argument list child 5 out of seven.
     */
    @Override
    public Void visitMethodInvocationThree(Java8Parser.MethodInvocationThreeContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(3)).getSymbol(), ctx.getChild(0).getText());

        super.visitMethodInvocationThree( ctx );

        int index = ctx.getChildCount() == 7 ? 5 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver child 0, name child 2, argument list child 4 when there are six children.
     */
    @Override
    public Void visitMethodInvocationFour(Java8Parser.MethodInvocationFourContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(2)).getSymbol(), ctx.getChild(0).getText());

        super.visitMethodInvocationFour( ctx );

        int index = ctx.getChildCount() == 6 ? 4 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver child 0, name child 3, argument list child 5 when there are seven children.
     */
    @Override
    public Void visitMethodInvocationFive(Java8Parser.MethodInvocationFiveContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(3)).getSymbol(), ctx.getChild(0).getText());

        super.visitMethodInvocationFive( ctx );

        int index = ctx.getChildCount() == 7 ? 5 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Same positions as visitMethodInvocationFive: name child 3, argument list child 5 out of
     * seven.
     */
    @Override
    public Void visitMethodInvocationSeven(Java8Parser.MethodInvocationSevenContext ctx) {

        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(3)).getSymbol(), ctx.getChild(0).getText());

        super.visitMethodInvocationSeven( ctx );

        int index = ctx.getChildCount() == 7 ? 5 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver fixed to super, name child 2, argument list child 4 out of six.
     */
    @Override
    public Void visitMethodInvocationEight(Java8Parser.MethodInvocationEightContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(2)).getSymbol(), "super" );

        super.visitMethodInvocationEight( ctx );

        int index = ctx.getChildCount() == 6 ? 4 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver fixed to super with one extra child before the name: name child 3, argument list
     * child 5 out of seven.
     */
    @Override
    public Void visitMethodInvocationNine(Java8Parser.MethodInvocationNineContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(3)).getSymbol(), "super" );

        super.visitMethodInvocationNine(  ctx );

        int index = ctx.getChildCount() == 7 ? 5 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Only child 0 is taken as receiver text, so the type comes from that first part alone; name
     * child 4, argument list child 6 out of eight.
     */
    @Override
    public Void visitMethodInvocationTen(Java8Parser.MethodInvocationTenContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(4)).getSymbol(), ctx.getChild(0).getText() );

        super.visitMethodInvocationTen( ctx );

        int index = ctx.getChildCount() == 8 ? 6 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver child 0, name child 5, argument list child 7 out of nine, the longest of these
     * layouts.
     */
    @Override
    public Void visitMethodInvociationEleven(Java8Parser.MethodInvociationElevenContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(5)).getSymbol(), ctx.getChild(0).getText() );

        super.visitMethodInvociationEleven( ctx );

        int index = ctx.getChildCount() == 9 ? 7 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Empty receiver as in visitMethodInvocation_lf_primaryOne, but the name is child 2 and the
     * argument list child 4 out of six.
     */
    @Override
    public Void visitMethodInvocation_lf_primaryTwo(Java8Parser.MethodInvocation_lf_primaryTwoContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(2)).getSymbol(), "");

        super.visitMethodInvocation_lf_primaryTwo( ctx );

        int index = ctx.getChildCount() == 6 ? 4 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver child 0, name child 3, argument list child 5 out of seven.
     */
    @Override
    public Void visitMethodInvocation_lfno_primaryThree(Java8Parser.MethodInvocation_lfno_primaryThreeContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(3)).getSymbol(), ctx.getChild(0).getText() );

        super.visitMethodInvocation_lfno_primaryThree( ctx );

        int index = ctx.getChildCount() == 7 ? 5 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver child 0, name child 2, argument list child 4 out of six.
     */
    @Override
    public Void visitMethodInvocation_lfno_primaryFour(Java8Parser.MethodInvocation_lfno_primaryFourContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(2)).getSymbol(), ctx.getChild(0).getText() );

        super.visitMethodInvocation_lfno_primaryFour( ctx );

        int index = ctx.getChildCount() == 6 ? 4 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver child 0, name child 3, argument list child 5 out of seven.
     */
    @Override
    public Void visitMethodInvocation_lfno_primaryFive(Java8Parser.MethodInvocation_lfno_primaryFiveContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(3)).getSymbol(), ctx.getChild(0).getText() );

        super.visitMethodInvocation_lfno_primaryFive( ctx );

        int index = ctx.getChildCount() == 7 ? 5 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver fixed to super, name child 3, argument list child 5 out of seven.
     */
    @Override
    public Void visitMethodInvocation_lfno_primarySeven(Java8Parser.MethodInvocation_lfno_primarySevenContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(3)).getSymbol(), "super" );

        super.visitMethodInvocation_lfno_primarySeven( ctx );

        int index = ctx.getChildCount() == 7 ? 5 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Only child 0 is the receiver text; name child 4, argument list child 6 out of eight.
     */
    @Override
    public Void visitMethodInvocation_lfno_primaryEight(Java8Parser.MethodInvocation_lfno_primaryEightContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(4)).getSymbol(), ctx.getChild(0).getText() );

        super.visitMethodInvocation_lfno_primaryEight( ctx );

        int index = ctx.getChildCount() == 8 ? 6 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }


    /**
     * Receiver child 0, name child 5, argument list child 7 out of nine.
     */
    @Override
    public Void visitMethodInvocation_lfno_primaryNine(Java8Parser.MethodInvocation_lfno_primaryNineContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        handleMethodCallBefore(((TerminalNodeImpl) ctx.getChild(5)).getSymbol(), ctx.getChild(0).getText() );

        super.visitMethodInvocation_lfno_primaryNine( ctx );

        int index = ctx.getChildCount() == 9 ? 7 : -1;
        handleMethodCallAfter( ctx, index );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }

    /**
     * Starts an object creation: the created type's text cut at '<' becomes the receiver type, and
     * its part after the last '.' becomes the name. For java.util.ArrayList<String> the type is
     * java.util.ArrayList, the last '.' is at index 9, so offset is 10, the name is ArrayList and
     * the column moves 10 right to point at it. The token uses the flag pair true, false and is
     * entered in m_methods.
     */
    @Override
    public Void visitCreatedName(Java8Parser.CreatedNameContext ctx) {

        m_methodName = ctx.getText();
        int i = m_methodName.indexOf('<');
        if( i >=0 ) {
            m_methodName = m_methodName.substring(0,i).trim();
        }

        m_methodVarName = CONSTRUCTOR;
        m_methodVarType = m_methodName;

        // offset stays 0 for an unqualified name, so the column is the node's own start.
        int offset = 0;
        i = m_methodName.lastIndexOf('.');
        if( i >= 0)  {
            offset = i+1;
            m_methodName = m_methodName.substring(offset, m_methodName.length());
        }

        if( !emptyString( m_methodName) ) {
            m_methods.put(m_methodName, m_methodVarType);
            m_methodCallToken = new MethodCallToken(m_methodName,
                    true, false,
                    ctx.start.getLine(), ctx.start.getCharPositionInLine()+offset,
                    m_methodVarType, new ArrayList<>() );
        }

        // The token is added after the children are visited and stays in m_methodCallToken
        // afterwards, so visitArgumentList can still append argument types to it until the
        // enclosing creation visitor restores the previous token.
        super.visitCreatedName( ctx );

        if( m_methodCallToken !=null) {
            m_parsedFileInfo.addMethodCallItem(m_methodCallToken);
        }

        return null;
    }

    /**
     * Saves m_methodCallToken and restores it after the whole creation, so the token
     * visitCreatedName leaves set does not replace that of an enclosing call: in list.add(new
     * Foo("x")) handleMethodCallAfter for add still reads add's token.
     */
    @Override
    public Void visitClassInstanceCreationExpression(Java8Parser.ClassInstanceCreationExpressionContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        super.visitClassInstanceCreationExpression( ctx );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }

    /**
     * Same save and restore as visitClassInstanceCreationExpression, for this form of the rule.
     */
    @Override
    public Void visitClassInstanceCreationExpression_lf_primary(Java8Parser.ClassInstanceCreationExpression_lf_primaryContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        super.visitClassInstanceCreationExpression_lf_primary( ctx );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }

    /**
     * Same save and restore again, for the remaining form of the creation rule.
     */
    @Override
    public Void visitClassInstanceCreationExpression_lfno_primary(Java8Parser.ClassInstanceCreationExpression_lfno_primaryContext ctx) {
        MethodCallToken saveMethodCallToken = m_methodCallToken;

        super.visitClassInstanceCreationExpression_lfno_primary( ctx );

        m_methodCallToken = saveMethodCallToken;
        return null;
    }

    /**
     * Empties the map of open calls before and after each statement of a block, so each block
     * statement starts with no open calls and any entry left behind, such as an outer call whose
     * removal was skipped in handleMethodCallAfter, is dropped. A block statement nested inside a
     * call, as in a lambda body passed as an argument, also empties the map for the rest of that
     * outer call.
     */
    @Override
    public Void visitBlockStatement(Java8Parser.BlockStatementContext ctx) {
        m_methods.clear();

        super.visitBlockStatement( ctx );

        m_methods.clear();
        return null;
    }

    /**
     * Plain statements leave m_methods alone; only block statements clear it.
     */
    @Override
    public Void visitStatement(Java8Parser.StatementContext ctx) {
        super.visitStatement( ctx );
        return null;
    }

    /**
     * Only delegates; the invocation visitors read the name token directly from their own
     * children.
     */
    @Override
    public Void visitMethodName(Java8Parser.MethodNameContext ctx) {
        super.visitMethodName( ctx );
        return null;
    }

    /**
     * Types outside declarations, such as cast targets or type arguments, pass through here and
     * leave m_currentVarType unchanged; only visitUnannType and visitCatchType set it.
     */
    @Override
    public Void visitType(Java8Parser.TypeContext ctx) {
        super.visitType( ctx );
        return null;
    }

    @Override
    public Void visitPrimitiveType(Java8Parser.PrimitiveTypeContext ctx) {
        super.visitPrimitiveType( ctx );
        return null;
    }

    @Override
    public Void visitNumericType(Java8Parser.NumericTypeContext ctx) {
        super.visitNumericType( ctx );
        return null;
    }

    @Override
    public Void visitIntegralType(Java8Parser.IntegralTypeContext ctx) {
        super.visitIntegralType( ctx );
        return null;
    }

    @Override
    public Void visitFloatingPointType(Java8Parser.FloatingPointTypeContext ctx) {
        super.visitFloatingPointType( ctx );
        return null;
    }

    @Override
    public Void visitReferenceType(Java8Parser.ReferenceTypeContext ctx) {
        super.visitReferenceType( ctx );
        return null;
    }

    @Override
    public Void visitClassOrInterfaceType(Java8Parser.ClassOrInterfaceTypeContext ctx) {
        super.visitClassOrInterfaceType( ctx );
        return null;
    }

    /**
     * Class type nodes record nothing; object creations are recorded through visitCreatedName.
     */
    @Override
    public Void visitClassType(Java8Parser.ClassTypeContext ctx) {
        super.visitClassType( ctx );
        return null;
    }

    @Override
    public Void visitClassType_lf_classOrInterfaceType(Java8Parser.ClassType_lf_classOrInterfaceTypeContext ctx) {
        super.visitClassType_lf_classOrInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitClassType_lfno_classOrInterfaceType(Java8Parser.ClassType_lfno_classOrInterfaceTypeContext ctx) {
        super.visitClassType_lfno_classOrInterfaceType(  ctx );
        return null;
    }

    @Override
    public Void visitInterfaceType(Java8Parser.InterfaceTypeContext ctx) {
        super.visitInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitInterfaceType_lf_classOrInterfaceType(Java8Parser.InterfaceType_lf_classOrInterfaceTypeContext ctx) {
        super.visitInterfaceType_lf_classOrInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitInterfaceType_lfno_classOrInterfaceType(Java8Parser.InterfaceType_lfno_classOrInterfaceTypeContext ctx) {
        super.visitInterfaceType_lfno_classOrInterfaceType(  ctx );
        return null;
    }

    @Override
    public Void visitTypeVariable(Java8Parser.TypeVariableContext ctx) {
        super.visitTypeVariable( ctx );
        return null;
    }

    @Override
    public Void visitArrayType(Java8Parser.ArrayTypeContext ctx) {
        super.visitArrayType( ctx );
        return null;
    }

    @Override
    public Void visitDims(Java8Parser.DimsContext ctx) {
        super.visitDims( ctx );
        return null;
    }

    @Override
    public Void visitTypeParameter(Java8Parser.TypeParameterContext ctx) {
        super.visitTypeParameter(  ctx );
        return null;
    }

    @Override
    public Void visitTypeParameterModifier(Java8Parser.TypeParameterModifierContext ctx) {
        super.visitTypeParameterModifier(  ctx );
        return null;
    }

    @Override
    public Void visitTypeBound(Java8Parser.TypeBoundContext ctx) {
        super.visitTypeBound( ctx );
        return null;
    }

    @Override
    public Void visitAdditionalBound(Java8Parser.AdditionalBoundContext ctx) {
        super.visitAdditionalBound( ctx );
        return null;
    }

    /**
     * Type arguments inside a declaration's type are visited after visitUnannType has already cut
     * them from m_currentVarType, and they do not set it again.
     */
    @Override
    public Void visitTypeArguments(Java8Parser.TypeArgumentsContext ctx) {
        super.visitTypeArguments( ctx );
        return null;
    }

    @Override
    public Void visitTypeArgumentList(Java8Parser.TypeArgumentListContext ctx) {
        super.visitTypeArgumentList( ctx );
        return null;
    }

    @Override
    public Void visitTypeArgument(Java8Parser.TypeArgumentContext ctx) {
        super.visitTypeArgument( ctx );
        return null;
    }

    @Override
    public Void visitWildcard(Java8Parser.WildcardContext ctx) {
        super.visitWildcard( ctx );
        return null;
    }

    @Override
    public Void visitWildcardBounds(Java8Parser.WildcardBoundsContext ctx) {
        super.visitWildcardBounds(  ctx );
        return null;
    }

    @Override
    public Void visitPackageName(Java8Parser.PackageNameContext ctx) {
        super.visitPackageName( ctx );
        return null;
    }

    @Override
    public Void visitTypeName(Java8Parser.TypeNameContext ctx) {
        super.visitTypeName( ctx );
        return null;
    }

    @Override
    public Void visitPackageOrTypeName(Java8Parser.PackageOrTypeNameContext ctx) {
        super.visitPackageOrTypeName( ctx );
        return null;
    }

    /**
     * Names used in expressions are not looked up here; lookups happen only for call receivers and
     * arguments.
     */
    @Override
    public Void visitExpressionName(Java8Parser.ExpressionNameContext ctx) {
        super.visitExpressionName( ctx );
        return null;
    }

    @Override
    public Void visitAmbiguousName(Java8Parser.AmbiguousNameContext ctx) {
        super.visitAmbiguousName( ctx );
        return null;
    }

    /**
     * Visiting a compilation unit walks the whole file, after which getParsedFileInfo holds its
     * results.
     */
    @Override
    public Void visitCompilationUnit(Java8Parser.CompilationUnitContext ctx) {
        super.visitCompilationUnit( ctx );
        return null;
    }

    /**
     * The package name is not recorded; only the import forms above add to the results.
     */
    @Override
    public Void visitPackageDeclaration(Java8Parser.PackageDeclarationContext ctx) {
        super.visitPackageDeclaration( ctx );
        return null;
    }

    @Override
    public Void visitPackageModifier(Java8Parser.PackageModifierContext ctx) {
        super.visitPackageModifier( ctx );
        return null;
    }

    /**
     * Its children are the specific import forms, whose visitors do the recording.
     */
    @Override
    public Void visitImportDeclaration(Java8Parser.ImportDeclarationContext ctx) {
        super.visitImportDeclaration( ctx );
        return null;
    }

    @Override
    public Void visitTypeDeclaration(Java8Parser.TypeDeclarationContext ctx) {
        super.visitTypeDeclaration( ctx );
        return null;
    }

    /**
     * The scope and this entry are set one level down, in visitNormalClassDeclaration or
     * visitEnumDeclaration.
     */
    @Override
    public Void visitClassDeclaration(Java8Parser.ClassDeclarationContext ctx) {
        super.visitClassDeclaration( ctx );
        return null;
    }

    @Override
    public Void visitClassModifier(Java8Parser.ClassModifierContext ctx) {
        super.visitClassModifier( ctx );
        return null;
    }

    @Override
    public Void visitTypeParameters(Java8Parser.TypeParametersContext ctx) {
        super.visitTypeParameters(  ctx );
        return null;
    }

    @Override
    public Void visitTypeParameterList(Java8Parser.TypeParameterListContext ctx) {
        super.visitTypeParameterList( ctx );
        return null;
    }

    @Override
    public Void visitSuperclass(Java8Parser.SuperclassContext ctx) {
        super.visitSuperclass( ctx );
        return null;
    }

    @Override
    public Void visitSuperinterfaces(Java8Parser.SuperinterfacesContext ctx) {
        super.visitSuperinterfaces( ctx );
        return null;
    }

    @Override
    public Void visitInterfaceTypeList(Java8Parser.InterfaceTypeListContext ctx) {
        super.visitInterfaceTypeList( ctx );
        return null;
    }

    /**
     * The body shares the class scope; no further scope is pushed for it.
     */
    @Override
    public Void visitClassBody(Java8Parser.ClassBodyContext ctx) {
        super.visitClassBody( ctx );
        return null;
    }

    @Override
    public Void visitClassBodyDeclaration(Java8Parser.ClassBodyDeclarationContext ctx) {
        super.visitClassBodyDeclaration( ctx );
        return null;
    }

    @Override
    public Void visitClassMemberDeclaration(Java8Parser.ClassMemberDeclarationContext ctx) {
        super.visitClassMemberDeclaration( ctx );
        return null;
    }

    @Override
    public Void visitFieldModifier(Java8Parser.FieldModifierContext ctx) {
        super.visitFieldModifier( ctx );
        return null;
    }

    @Override
    public Void visitVariableDeclaratorList(Java8Parser.VariableDeclaratorListContext ctx) {
        super.visitVariableDeclaratorList( ctx );
        return null;
    }

    /**
     * The id is stored by visitVariableDeclaratorId before the initializer is visited, so the
     * initializer can already resolve the new name.
     */
    @Override
    public Void visitVariableDeclarator(Java8Parser.VariableDeclaratorContext ctx) {
        super.visitVariableDeclarator( ctx );
        return null;
    }

    @Override
    public Void visitVariableInitializer(Java8Parser.VariableInitializerContext ctx) {
        super.visitVariableInitializer( ctx );
        return null;
    }

    @Override
    public Void visitUnannPrimitiveType(Java8Parser.UnannPrimitiveTypeContext ctx) {
        super.visitUnannPrimitiveType( ctx );
        return null;
    }

    @Override
    public Void visitUnannReferenceType(Java8Parser.UnannReferenceTypeContext ctx) {
        super.visitUnannReferenceType( ctx );
        return null;
    }

    @Override
    public Void visitUnannClassOrInterfaceType(Java8Parser.UnannClassOrInterfaceTypeContext ctx) {
        super.visitUnannClassOrInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitUnannClassType_lf_unannClassOrInterfaceType(Java8Parser.UnannClassType_lf_unannClassOrInterfaceTypeContext ctx) {
        super.visitUnannClassType_lf_unannClassOrInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitUnannClassType_lfno_unannClassOrInterfaceType(Java8Parser.UnannClassType_lfno_unannClassOrInterfaceTypeContext ctx) {
        super.visitUnannClassType_lfno_unannClassOrInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitUnannInterfaceType(Java8Parser.UnannInterfaceTypeContext ctx) {
        super.visitUnannInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitUnannInterfaceType_lf_unannClassOrInterfaceType(Java8Parser.UnannInterfaceType_lf_unannClassOrInterfaceTypeContext ctx) {
        super.visitUnannInterfaceType_lf_unannClassOrInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitUnannInterfaceType_lfno_unannClassOrInterfaceType(Java8Parser.UnannInterfaceType_lfno_unannClassOrInterfaceTypeContext ctx) {
        super.visitUnannInterfaceType_lfno_unannClassOrInterfaceType( ctx );
        return null;
    }

    @Override
    public Void visitUnannTypeVariable(Java8Parser.UnannTypeVariableContext ctx) {
        super.visitUnannTypeVariable( ctx );
        return null;
    }

    /**
     * The array type text has already reached visitUnannType, which keeps its brackets in the
     * stored type.
     */
    @Override
    public Void visitUnannArrayType(Java8Parser.UnannArrayTypeContext ctx) {
        super.visitUnannArrayType( ctx );
        return null;
    }

    @Override
    public Void visitMethodModifier(Java8Parser.MethodModifierContext ctx) {
        super.visitMethodModifier( ctx );
        return null;
    }

    @Override
    public Void visitMethodHeader(Java8Parser.MethodHeaderContext ctx) {
        super.visitMethodHeader( ctx );
        return null;
    }

    @Override
    public Void visitResult(Java8Parser.ResultContext ctx) {
        super.visitResult( ctx );
        return null;
    }


    @Override
    public Void visitFormalParameterList(Java8Parser.FormalParameterListContext ctx) {
        super.visitFormalParameterList( ctx );
        return null;
    }

    @Override
    public Void visitFormalParameters(Java8Parser.FormalParametersContext ctx) {
        super.visitFormalParameters( ctx );
        return null;
    }

    @Override
    public Void visitVariableModifier(Java8Parser.VariableModifierContext ctx) {
        super.visitVariableModifier( ctx );
        return null;
    }

    /**
     * For a varargs parameter such as String... args the type is set by visitUnannType, so String
     * is stored without the dots.
     */
    @Override
    public Void visitLastFormalParameter(Java8Parser.LastFormalParameterContext ctx) {
        super.visitLastFormalParameter( ctx );
        return null;
    }

    @Override
    public Void visitReceiverParameter(Java8Parser.ReceiverParameterContext ctx) {
        super.visitReceiverParameter( ctx );
        return null;
    }

    @Override
    public Void visitThrows_(Java8Parser.Throws_Context ctx) {
        super.visitThrows_( ctx );
        return null;
    }

    @Override
    public Void visitExceptionTypeList(Java8Parser.ExceptionTypeListContext ctx) {
        super.visitExceptionTypeList( ctx );
        return null;
    }

    @Override
    public Void visitExceptionType(Java8Parser.ExceptionTypeContext ctx) {
        super.visitExceptionType( ctx );
        return null;
    }

    @Override
    public Void visitMethodBody(Java8Parser.MethodBodyContext ctx) {
        super.visitMethodBody(  ctx) ;
        return null;
    }

    /**
     * No scope is pushed here; the initializer's block opens one through visitBlock.
     */
    @Override
    public Void visitInstanceInitializer(Java8Parser.InstanceInitializerContext ctx) {
        super.visitInstanceInitializer(  ctx) ;
        return null;
    }

    /**
     * Like the instance initializer, the scope comes from the block inside.
     */
    @Override
    public Void visitStaticInitializer(Java8Parser.StaticInitializerContext ctx) {
        super.visitStaticInitializer(  ctx) ;
        return null;
    }

    @Override
    public Void visitConstructorModifier(Java8Parser.ConstructorModifierContext ctx) {
        super.visitConstructorModifier(  ctx) ;
        return null;
    }

    @Override
    public Void visitConstructorBody(Java8Parser.ConstructorBodyContext ctx) {
        super.visitConstructorBody(  ctx) ;
        return null;
    }

    /**
     * this(...) and super(...) calls at the start of a constructor produce no MethodCallToken
     * here.
     */
    @Override
    public Void visitExplicitConstructorInvocation(Java8Parser.ExplicitConstructorInvocationContext ctx) {
        super.visitExplicitConstructorInvocation(  ctx ) ;
        return null;
    }

    @Override
    public Void visitEnumBody(Java8Parser.EnumBodyContext ctx) {
        super.visitEnumBody(  ctx ) ;
        return null;
    }

    @Override
    public Void visitEnumConstantList(Java8Parser.EnumConstantListContext ctx) {
        super.visitEnumConstantList(  ctx ) ;
        return null;
    }

    /**
     * Enum constants are not stored in the scope; only declarator ids add entries.
     */
    @Override
    public Void visitEnumConstant(Java8Parser.EnumConstantContext ctx) {
        super.visitEnumConstant(  ctx ) ;
        return null;
    }

    @Override
    public Void visitEnumConstantModifier(Java8Parser.EnumConstantModifierContext ctx) {
        super.visitEnumConstantModifier( ctx) ;
        return null;
    }

    @Override
    public Void visitEnumBodyDeclarations(Java8Parser.EnumBodyDeclarationsContext ctx) {
        super.visitEnumBodyDeclarations( ctx) ;
        return null;
    }

    /**
     * The scope is pushed by visitInterfaceDeclaration around this node; nothing further is added
     * here.
     */
    @Override
    public Void visitNormalInterfaceDeclaration(Java8Parser.NormalInterfaceDeclarationContext ctx) {
        super.visitNormalInterfaceDeclaration( ctx) ;
        return null;
    }


    @Override
    public Void visitInterfaceModifier(Java8Parser.InterfaceModifierContext ctx) {
        super.visitInterfaceModifier( ctx) ;
        return null;
    }

    @Override
    public Void visitExtendsInterfaces(Java8Parser.ExtendsInterfacesContext ctx) {
        super.visitExtendsInterfaces( ctx) ;
        return null;
    }

    @Override
    public Void visitInterfaceBody(Java8Parser.InterfaceBodyContext ctx) {
        super.visitInterfaceBody( ctx) ;
        return null;
    }

    @Override
    public Void visitInterfaceMemberDeclaration(Java8Parser.InterfaceMemberDeclarationContext ctx) {
        super.visitInterfaceMemberDeclaration( ctx) ;
        return null;
    }

    /**
     * Interface constants are stored like fields: the type comes from visitUnannType and each
     * declarator id adds its name to the interface's scope.
     */
    @Override
    public Void visitConstantDeclaration(Java8Parser.ConstantDeclarationContext ctx) {
        super.visitConstantDeclaration( ctx) ;
        return null;
    }

    @Override
    public Void visitConstantModifier(Java8Parser.ConstantModifierContext ctx) {
        super.visitConstantModifier( ctx) ;
        return null;
    }

    /**
     * Interface methods get no scope of their own here, unlike class methods in
     * visitMethodDeclaration, so their parameters go into the innermost open scope; their name is
     * still recorded by visitMethodDeclarator.
     */
    @Override
    public Void visitInterfaceMethodDeclaration(Java8Parser.InterfaceMethodDeclarationContext ctx) {
        super.visitInterfaceMethodDeclaration( ctx) ;
        return null;
    }

    @Override
    public Void visitInterfaceMethodModifier(Java8Parser.InterfaceMethodModifierContext ctx) {
        super.visitInterfaceMethodModifier( ctx) ;
        return null;
    }

    /**
     * No this entry is made for annotation types.
     */
    @Override
    public Void visitAnnotationTypeDeclaration(Java8Parser.AnnotationTypeDeclarationContext ctx) {
        super.visitAnnotationTypeDeclaration( ctx) ;
        return null;
    }

    @Override
    public Void visitAnnotationTypeBody(Java8Parser.AnnotationTypeBodyContext ctx) {
        super.visitAnnotationTypeBody( ctx) ;
        return null;
    }

    @Override
    public Void visitAnnotationTypeMemberDeclaration(Java8Parser.AnnotationTypeMemberDeclarationContext ctx) {
        super.visitAnnotationTypeMemberDeclaration( ctx) ;
        return null;
    }

    @Override
    public Void visitAnnotationTypeElementDeclaration(Java8Parser.AnnotationTypeElementDeclarationContext ctx) {
        super.visitAnnotationTypeElementDeclaration( ctx) ;
        return null;
    }

    @Override
    public Void visitAnnotationTypeElementModifier(Java8Parser.AnnotationTypeElementModifierContext ctx) {
        super.visitAnnotationTypeElementModifier( ctx) ;
        return null;
    }

    @Override
    public Void visitDefaultValue(Java8Parser.DefaultValueContext ctx) {
        super.visitDefaultValue( ctx) ;
        return null;
    }

    /**
     * Annotation values are visited like other expressions, so a string literal inside an
     * annotation is recorded by visitLiteral.
     */
    @Override
    public Void visitAnnotation(Java8Parser.AnnotationContext ctx) {
        super.visitAnnotation( ctx) ;
        return null;
    }

    @Override
    public Void visitNormalAnnotation(Java8Parser.NormalAnnotationContext ctx) {
        super.visitNormalAnnotation( ctx) ;
        return null;
    }

    @Override
    public Void visitElementValuePairList(Java8Parser.ElementValuePairListContext ctx) {
        super.visitElementValuePairList( ctx) ;
        return null;
    }

    @Override
    public Void visitElementValuePair(Java8Parser.ElementValuePairContext ctx) {
        super.visitElementValuePair( ctx) ;
        return null;
    }

    @Override
    public Void visitElementValue(Java8Parser.ElementValueContext ctx) {
        super.visitElementValue( ctx) ;
        return null;
    }

    @Override
    public Void visitElementValueArrayInitializer(Java8Parser.ElementValueArrayInitializerContext ctx) {
        super.visitElementValueArrayInitializer( ctx) ;
        return null;
    }

    @Override
    public Void visitElementValueList(Java8Parser.ElementValueListContext ctx) {
        super.visitElementValueList( ctx) ;
        return null;
    }

    @Override
    public Void visitMarkerAnnotation(Java8Parser.MarkerAnnotationContext ctx) {
        super.visitMarkerAnnotation( ctx) ;
        return null;
    }

    @Override
    public Void visitSingleElementAnnotation(Java8Parser.SingleElementAnnotationContext ctx) {
        super.visitSingleElementAnnotation( ctx) ;
        return null;
    }

    @Override
    public Void visitArrayInitializer(Java8Parser.ArrayInitializerContext ctx) {
        super.visitArrayInitializer( ctx) ;
        return null;
    }

    @Override
    public Void visitVariableInitializerList(Java8Parser.VariableInitializerListContext ctx) {
        super.visitVariableInitializerList( ctx) ;
        return null;
    }

    /**
     * The statement list does not clear m_methods; visitBlockStatement does that for each
     * statement.
     */
    @Override
    public Void visitBlockStatements(Java8Parser.BlockStatementsContext ctx) {
        super.visitBlockStatements( ctx) ;
        return null;
    }

    @Override
    public Void visitLocalVariableDeclaration(Java8Parser.LocalVariableDeclarationContext ctx) {
        super.visitLocalVariableDeclaration( ctx) ;
        return null;
    }


    @Override
    public Void visitStatementNoShortIf(Java8Parser.StatementNoShortIfContext ctx) {
        super.visitStatementNoShortIf( ctx) ;
        return null;
    }

    @Override
    public Void visitStatementWithoutTrailingSubstatement(Java8Parser.StatementWithoutTrailingSubstatementContext ctx) {
        super.visitStatementWithoutTrailingSubstatement( ctx) ;
        return null;
    }

    @Override
    public Void visitEmptyStatement(Java8Parser.EmptyStatementContext ctx) {
        super.visitEmptyStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitLabeledStatement(Java8Parser.LabeledStatementContext ctx) {
        super.visitLabeledStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitLabeledStatementNoShortIf(Java8Parser.LabeledStatementNoShortIfContext ctx) {
        super.visitLabeledStatementNoShortIf( ctx) ;
        return null;
    }

    @Override
    public Void visitExpressionStatement(Java8Parser.ExpressionStatementContext ctx) {
        super.visitExpressionStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitStatementExpression(Java8Parser.StatementExpressionContext ctx) {
        super.visitStatementExpression( ctx) ;
        return null;
    }

    @Override
    public Void visitIfThenStatement(Java8Parser.IfThenStatementContext ctx) {
        super.visitIfThenStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitIfThenElseStatement(Java8Parser.IfThenElseStatementContext ctx) {
        super.visitIfThenElseStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitIfThenElseStatementNoShortIf(Java8Parser.IfThenElseStatementNoShortIfContext ctx) {
        super.visitIfThenElseStatementNoShortIf( ctx) ;
        return null;
    }

    @Override
    public Void visitAssertStatement(Java8Parser.AssertStatementContext ctx) {
        super.visitAssertStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitSwitchStatement(Java8Parser.SwitchStatementContext ctx) {
        super.visitSwitchStatement( ctx) ;
        return null;
    }

    /**
     * Switch bodies get no scope of their own; declarations in case groups go into the innermost
     * scope already open.
     */
    @Override
    public Void visitSwitchBlock(Java8Parser.SwitchBlockContext ctx) {
        super.visitSwitchBlock( ctx) ;
        return null;
    }

    @Override
    public Void visitSwitchBlockStatementGroup(Java8Parser.SwitchBlockStatementGroupContext ctx) {
        super.visitSwitchBlockStatementGroup( ctx) ;
        return null;
    }

    @Override
    public Void visitSwitchLabels(Java8Parser.SwitchLabelsContext ctx) {
        super.visitSwitchLabels( ctx) ;
        return null;
    }

    @Override
    public Void visitSwitchLabel(Java8Parser.SwitchLabelContext ctx) {
        super.visitSwitchLabel( ctx) ;
        return null;
    }

    @Override
    public Void visitEnumConstantName(Java8Parser.EnumConstantNameContext ctx) {
        super.visitEnumConstantName( ctx) ;
        return null;
    }

    @Override
    public Void visitWhileStatement(Java8Parser.WhileStatementContext ctx) {
        super.visitWhileStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitWhileStatementNoShortIf(Java8Parser.WhileStatementNoShortIfContext ctx) {
        super.visitWhileStatementNoShortIf( ctx) ;
        return null;
    }

    @Override
    public Void visitDoStatement(Java8Parser.DoStatementContext ctx) {
        super.visitDoStatement( ctx) ;
        return null;
    }

    /**
     * Unlike visitForStatement, no scope is pushed for this form, so declarations in its header go
     * into the innermost scope already open.
     */
    @Override
    public Void visitForStatementNoShortIf(Java8Parser.ForStatementNoShortIfContext ctx) {
        super.visitForStatementNoShortIf( ctx) ;
        return null;
    }

    @Override
    public Void visitBasicForStatement(Java8Parser.BasicForStatementContext ctx) {
        super.visitBasicForStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitBasicForStatementNoShortIf(Java8Parser.BasicForStatementNoShortIfContext ctx) {
        super.visitBasicForStatementNoShortIf( ctx) ;
        return null;
    }

    @Override
    public Void visitForInit(Java8Parser.ForInitContext ctx) {
        super.visitForInit( ctx) ;
        return null;
    }

    @Override
    public Void visitForUpdate(Java8Parser.ForUpdateContext ctx) {
        super.visitForUpdate( ctx) ;
        return null;
    }

    @Override
    public Void visitStatementExpressionList(Java8Parser.StatementExpressionListContext ctx) {
        super.visitStatementExpressionList(  ctx) ;
        return null;
    }

    @Override
    public Void visitEnhancedForStatement(Java8Parser.EnhancedForStatementContext ctx) {
        super.visitEnhancedForStatement(  ctx) ;
        return null;
    }

    @Override
    public Void visitEnhancedForStatementNoShortIf(Java8Parser.EnhancedForStatementNoShortIfContext ctx) {
        super.visitEnhancedForStatementNoShortIf(  ctx) ;
        return null;
    }

    @Override
    public Void visitBreakStatement(Java8Parser.BreakStatementContext ctx) {
        super.visitBreakStatement(  ctx) ;
        return null;
    }

    @Override
    public Void visitContinueStatement(Java8Parser.ContinueStatementContext ctx) {
        super.visitContinueStatement(  ctx) ;
        return null;
    }

    @Override
    public Void visitReturnStatement(Java8Parser.ReturnStatementContext ctx) {
        super.visitReturnStatement(  ctx) ;
        return null;
    }

    @Override
    public Void visitThrowStatement(Java8Parser.ThrowStatementContext ctx) {
        super.visitThrowStatement(   ctx) ;
        return null;
    }

    @Override
    public Void visitSynchronizedStatement(Java8Parser.SynchronizedStatementContext ctx) {
        super.visitSynchronizedStatement(   ctx) ;
        return null;
    }

    @Override
    public Void visitTryStatement(Java8Parser.TryStatementContext ctx) {
        super.visitTryStatement(   ctx) ;
        return null;
    }

    @Override
    public Void visitCatches(Java8Parser.CatchesContext ctx) {
        super.visitCatches(  ctx) ;
        return null;
    }

    @Override
    public Void visitFinally_(Java8Parser.Finally_Context ctx) {
        super.visitFinally_(   ctx) ;
        return null;
    }

    /**
     * No scope is pushed for the resources; a resource variable is stored in the innermost scope
     * already open.
     */
    @Override
    public Void visitTryWithResourcesStatement(Java8Parser.TryWithResourcesStatementContext ctx) {
        super.visitTryWithResourcesStatement( ctx) ;
        return null;
    }

    @Override
    public Void visitResourceSpecification(Java8Parser.ResourceSpecificationContext ctx) {
        super.visitResourceSpecification( ctx) ;
        return null;
    }

    @Override
    public Void visitResourceList(Java8Parser.ResourceListContext ctx) {
        super.visitResourceList( ctx) ;
        return null;
    }

    @Override
    public Void visitResource(Java8Parser.ResourceContext ctx) {
        super.visitResource( ctx) ;
        return null;
    }

    @Override
    public Void visitPrimary(Java8Parser.PrimaryContext ctx) {
        super.visitPrimary( ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray(Java8Parser.PrimaryNoNewArrayContext ctx) {
        super.visitPrimaryNoNewArray( ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray_lf_arrayAccess(Java8Parser.PrimaryNoNewArray_lf_arrayAccessContext ctx) {
        super.visitPrimaryNoNewArray_lf_arrayAccess( ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray_lfno_arrayAccess(Java8Parser.PrimaryNoNewArray_lfno_arrayAccessContext ctx) {
        super.visitPrimaryNoNewArray_lfno_arrayAccess( ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray_lf_primary(Java8Parser.PrimaryNoNewArray_lf_primaryContext ctx) {
        super.visitPrimaryNoNewArray_lf_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray_lf_primary_lf_arrayAccess_lf_primary(Java8Parser.PrimaryNoNewArray_lf_primary_lf_arrayAccess_lf_primaryContext ctx) {
        super.visitPrimaryNoNewArray_lf_primary_lf_arrayAccess_lf_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray_lf_primary_lfno_arrayAccess_lf_primary(Java8Parser.PrimaryNoNewArray_lf_primary_lfno_arrayAccess_lf_primaryContext ctx) {
        super.visitPrimaryNoNewArray_lf_primary_lfno_arrayAccess_lf_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray_lfno_primary(Java8Parser.PrimaryNoNewArray_lfno_primaryContext ctx) {
        super.visitPrimaryNoNewArray_lfno_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray_lfno_primary_lf_arrayAccess_lfno_primary(Java8Parser.PrimaryNoNewArray_lfno_primary_lf_arrayAccess_lfno_primaryContext ctx) {
        super.visitPrimaryNoNewArray_lfno_primary_lf_arrayAccess_lfno_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitPrimaryNoNewArray_lfno_primary_lfno_arrayAccess_lfno_primary(Java8Parser.PrimaryNoNewArray_lfno_primary_lfno_arrayAccess_lfno_primaryContext ctx) {
        super.visitPrimaryNoNewArray_lfno_primary_lfno_arrayAccess_lfno_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitTypeArgumentsOrDiamond(Java8Parser.TypeArgumentsOrDiamondContext ctx) {
        super.visitTypeArgumentsOrDiamond(  ctx) ;
        return null;
    }

    /**
     * Field accesses such as this.name are not resolved; only call receivers and arguments are
     * looked up.
     */
    @Override
    public Void visitFieldAccess(Java8Parser.FieldAccessContext ctx) {
        super.visitFieldAccess(  ctx) ;
        return null;
    }

    @Override
    public Void visitFieldAccess_lf_primary(Java8Parser.FieldAccess_lf_primaryContext ctx) {
        super.visitFieldAccess_lf_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitFieldAccess_lfno_primary(Java8Parser.FieldAccess_lfno_primaryContext ctx) {
        super.visitFieldAccess_lfno_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitArrayAccess(Java8Parser.ArrayAccessContext ctx) {
        super.visitArrayAccess(  ctx) ;
        return null;
    }

    @Override
    public Void visitArrayAccess_lf_primary(Java8Parser.ArrayAccess_lf_primaryContext ctx) {
        super.visitArrayAccess_lf_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitArrayAccess_lfno_primary(Java8Parser.ArrayAccess_lfno_primaryContext ctx) {
        super.visitArrayAccess_lfno_primary(  ctx) ;
        return null;
    }

    /**
     * Method references such as Foo::bar create no MethodCallToken; only the invocation and
     * creation visitors do.
     */
    @Override
    public Void visitMethodReference(Java8Parser.MethodReferenceContext ctx) {
        super.visitMethodReference(  ctx) ;
        return null;
    }

    @Override
    public Void visitMethodReference_lf_primary(Java8Parser.MethodReference_lf_primaryContext ctx) {
        super.visitMethodReference_lf_primary(  ctx) ;
        return null;
    }

    @Override
    public Void visitMethodReference_lfno_primary(Java8Parser.MethodReference_lfno_primaryContext ctx) {
        super.visitMethodReference_lfno_primary(  ctx) ;
        return null;
    }

    /**
     * No token is added for an array creation.
     */
    @Override
    public Void visitArrayCreationExpression(Java8Parser.ArrayCreationExpressionContext ctx) {
        super.visitArrayCreationExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitDimExprs(Java8Parser.DimExprsContext ctx) {
        super.visitDimExprs(   ctx) ;
        return null;
    }

    @Override
    public Void visitDimExpr(Java8Parser.DimExprContext ctx) {
        super.visitDimExpr(  ctx) ;
        return null;
    }

    @Override
    public Void visitConstantExpression(Java8Parser.ConstantExpressionContext ctx) {
        super.visitConstantExpression(  ctx) ;
        return null;
    }

    @Override
    public Void visitExpression(Java8Parser.ExpressionContext ctx) {
        super.visitExpression(  ctx) ;
        return null;
    }

    @Override
    public Void visitLambdaParameters(Java8Parser.LambdaParametersContext ctx) {
        super.visitLambdaParameters(  ctx) ;
        return null;
    }

    @Override
    public Void visitInferredFormalParameterList(Java8Parser.InferredFormalParameterListContext ctx) {
        super.visitInferredFormalParameterList(  ctx) ;
        return null;
    }

    /**
     * The body is visited inside the scope pushed by visitLambdaExpression.
     */
    @Override
    public Void visitLambdaBody(Java8Parser.LambdaBodyContext ctx) {
        super.visitLambdaBody(  ctx) ;
        return null;
    }

    @Override
    public Void visitAssignmentExpression(Java8Parser.AssignmentExpressionContext ctx) {
        super.visitAssignmentExpression(  ctx) ;
        return null;
    }

    /**
     * Assignments add nothing to the scope; only declarations do.
     */
    @Override
    public Void visitAssignment(Java8Parser.AssignmentContext ctx) {
        super.visitAssignment(  ctx) ;
        return null;
    }

    @Override
    public Void visitLeftHandSide(Java8Parser.LeftHandSideContext ctx) {
        super.visitLeftHandSide(  ctx) ;
        return null;
    }

    @Override
    public Void visitAssignmentOperator(Java8Parser.AssignmentOperatorContext ctx) {
        super.visitAssignmentOperator(  ctx) ;
        return null;
    }

    @Override
    public Void visitConditionalExpression(Java8Parser.ConditionalExpressionContext ctx) {
        super.visitConditionalExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitConditionalOrExpression(Java8Parser.ConditionalOrExpressionContext ctx) {
        super.visitConditionalOrExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitConditionalAndExpression(Java8Parser.ConditionalAndExpressionContext ctx) {
        super.visitConditionalAndExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitInclusiveOrExpression(Java8Parser.InclusiveOrExpressionContext ctx) {
        super.visitInclusiveOrExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitExclusiveOrExpression(Java8Parser.ExclusiveOrExpressionContext ctx) {
        super.visitExclusiveOrExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitAndExpression(Java8Parser.AndExpressionContext ctx) {
        super.visitAndExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitEqualityExpression(Java8Parser.EqualityExpressionContext ctx) {
        super.visitEqualityExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitRelationalExpression(Java8Parser.RelationalExpressionContext ctx) {
        super.visitRelationalExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitShiftExpression(Java8Parser.ShiftExpressionContext ctx) {
        super.visitShiftExpression(   ctx) ;
        return null;
    }

    /**
     * Each literal of a concatenation is recorded separately by visitLiteral; as a call argument
     * the whole concatenation is one child, typed in handleMethodCallAfter by its text before the
     * first '+'.
     */
    @Override
    public Void visitAdditiveExpression(Java8Parser.AdditiveExpressionContext ctx) {
        super.visitAdditiveExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitMultiplicativeExpression(Java8Parser.MultiplicativeExpressionContext ctx) {
        super.visitMultiplicativeExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitUnaryExpression(Java8Parser.UnaryExpressionContext ctx) {
        super.visitUnaryExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitPreIncrementExpression(Java8Parser.PreIncrementExpressionContext ctx) {
        super.visitPreIncrementExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitPreDecrementExpression(Java8Parser.PreDecrementExpressionContext ctx) {
        super.visitPreDecrementExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitUnaryExpressionNotPlusMinus(Java8Parser.UnaryExpressionNotPlusMinusContext ctx) {
        super.visitUnaryExpressionNotPlusMinus(   ctx) ;
        return null;
    }

    @Override
    public Void visitPostfixExpression(Java8Parser.PostfixExpressionContext ctx) {
        super.visitPostfixExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitPostIncrementExpression(Java8Parser.PostIncrementExpressionContext ctx) {
        super.visitPostIncrementExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitPostIncrementExpression_lf_postfixExpression(Java8Parser.PostIncrementExpression_lf_postfixExpressionContext ctx) {
        super.visitPostIncrementExpression_lf_postfixExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitPostDecrementExpression(Java8Parser.PostDecrementExpressionContext ctx) {
        super.visitPostDecrementExpression(   ctx) ;
        return null;
    }

    @Override
    public Void visitPostDecrementExpression_lf_postfixExpression(Java8Parser.PostDecrementExpression_lf_postfixExpressionContext ctx) {
        super.visitPostDecrementExpression_lf_postfixExpression(   ctx) ;
        return null;
    }

    /**
     * The cast target type is not recorded and does not change m_currentVarType.
     */
    @Override
    public Void visitCastExpression(Java8Parser.CastExpressionContext ctx) {
        super.visitCastExpression(   ctx) ;
        return null;
    }

}
