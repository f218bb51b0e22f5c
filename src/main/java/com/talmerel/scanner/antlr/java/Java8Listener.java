/*
 * Declares the callbacks that a walker such as ANTLR's ParseTreeWalker makes while it walks a
 * parse tree built by Java8Parser. Each context type gets one enter method, called before the
 * node's children are walked, and one exit method, called after all of them. The walk is
 * depth-first, so a node's calls fall inside its parent's enter/exit pair, and each enter is
 * matched by one exit for the same ctx in last-in, first-out order. None of the 520 methods
 * declared here has a body, and ParseTreeListener adds visitTerminal, visitErrorNode,
 * enterEveryRule and exitEveryRule. A class implementing this interface directly must therefore
 * define all 524.
 */
package com.talmerel.scanner.antlr.java;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Listener for a parse tree produced by {@link Java8Parser}.
 */
public interface Java8Listener extends ParseTreeListener {
  /**
   * Each node of this context type produces one enter call. Once its whole subtree has been
   * walked, it produces one exit call with the same ctx object. Work that needs results from child
   * nodes belongs in the exit method. Work that must be in place before any child is seen belongs
   * in the enter method.
   */
  void enterMethodInvocation_lfno_primarySix(@NotNull Java8Parser.MethodInvocation_lfno_primarySixContext ctx);
  void exitMethodInvocation_lfno_primarySix(@NotNull Java8Parser.MethodInvocation_lfno_primarySixContext ctx);

  void enterMethodInvocation_lfno_primaryOne(@NotNull Java8Parser.MethodInvocation_lfno_primaryOneContext ctx);
  void exitMethodInvocation_lfno_primaryOne(@NotNull Java8Parser.MethodInvocation_lfno_primaryOneContext ctx);

  void enterMethodInvocation_lfno_primaryTwo(@NotNull Java8Parser.MethodInvocation_lfno_primaryTwoContext ctx);
  void exitMethodInvocation_lfno_primaryTwo(@NotNull Java8Parser.MethodInvocation_lfno_primaryTwoContext ctx);

  void enterMethodInvocation_lfno_primaryFive(@NotNull Java8Parser.MethodInvocation_lfno_primaryFiveContext ctx);
  void exitMethodInvocation_lfno_primaryFive(@NotNull Java8Parser.MethodInvocation_lfno_primaryFiveContext ctx);

  void enterMethodInvocation_lfno_primaryEight(@NotNull Java8Parser.MethodInvocation_lfno_primaryEightContext ctx);
  void exitMethodInvocation_lfno_primaryEight(@NotNull Java8Parser.MethodInvocation_lfno_primaryEightContext ctx);

  void enterMethodInvocation_lfno_primaryNine(@NotNull Java8Parser.MethodInvocation_lfno_primaryNineContext ctx);
  void exitMethodInvocation_lfno_primaryNine(@NotNull Java8Parser.MethodInvocation_lfno_primaryNineContext ctx);

  void enterMethodInvocation_lfno_primaryThree(@NotNull Java8Parser.MethodInvocation_lfno_primaryThreeContext ctx);
  void exitMethodInvocation_lfno_primaryThree(@NotNull Java8Parser.MethodInvocation_lfno_primaryThreeContext ctx);

  void enterMethodInvocation_lfno_primarySeven(@NotNull Java8Parser.MethodInvocation_lfno_primarySevenContext ctx);
  void exitMethodInvocation_lfno_primarySeven(@NotNull Java8Parser.MethodInvocation_lfno_primarySevenContext ctx);

  void enterMethodInvocation_lfno_primaryFour(@NotNull Java8Parser.MethodInvocation_lfno_primaryFourContext ctx);
  void exitMethodInvocation_lfno_primaryFour(@NotNull Java8Parser.MethodInvocation_lfno_primaryFourContext ctx);

  /**
   * Each numbered variant, MethodInvociationEleven included, takes its own context type. The
   * walker reaches a pair only through the dispatch of the node's own context class. No pair here
   * forwards to another, since none has a body, so a listener that must see every form has to
   * handle each pair it cares about on its own.
   */
  void enterMethodInvociationEleven(@NotNull Java8Parser.MethodInvociationElevenContext ctx);
  void exitMethodInvociationEleven(@NotNull Java8Parser.MethodInvociationElevenContext ctx);

  void enterMethodInvocationFive(@NotNull Java8Parser.MethodInvocationFiveContext ctx);
  void exitMethodInvocationFive(@NotNull Java8Parser.MethodInvocationFiveContext ctx);

  void enterMethodInvocationTen(@NotNull Java8Parser.MethodInvocationTenContext ctx);
  void exitMethodInvocationTen(@NotNull Java8Parser.MethodInvocationTenContext ctx);

  void enterMethodInvocationNine(@NotNull Java8Parser.MethodInvocationNineContext ctx);
  void exitMethodInvocationNine(@NotNull Java8Parser.MethodInvocationNineContext ctx);

  void enterMethodInvocationFour(@NotNull Java8Parser.MethodInvocationFourContext ctx);
  void exitMethodInvocationFour(@NotNull Java8Parser.MethodInvocationFourContext ctx);

  void enterMethodInvocationEight(@NotNull Java8Parser.MethodInvocationEightContext ctx);
  void exitMethodInvocationEight(@NotNull Java8Parser.MethodInvocationEightContext ctx);

  void enterMethodInvocationThree(@NotNull Java8Parser.MethodInvocationThreeContext ctx);
  void exitMethodInvocationThree(@NotNull Java8Parser.MethodInvocationThreeContext ctx);

  void enterMethodInvocationSeven(@NotNull Java8Parser.MethodInvocationSevenContext ctx);
  void exitMethodInvocationSeven(@NotNull Java8Parser.MethodInvocationSevenContext ctx);

  void enterMethodInvocationTwo(@NotNull Java8Parser.MethodInvocationTwoContext ctx);
  void exitMethodInvocationTwo(@NotNull Java8Parser.MethodInvocationTwoContext ctx);

  void enterMethodInvocationSix(@NotNull Java8Parser.MethodInvocationSixContext ctx);
  void exitMethodInvocationSix(@NotNull Java8Parser.MethodInvocationSixContext ctx);

  /**
   * The parameter here is the unsuffixed MethodInvocationContext. As a rule context,
   * ctx.getStart() and ctx.getStop() give the first and last tokens of the matched text, and their
   * getLine() and getCharPositionInLine() place it in the source. For a node whose subtree is a
   * single token, start and stop are that same token.
   */
  void enterMethodInvocationOne(@NotNull Java8Parser.MethodInvocationOneContext ctx);
  void exitMethodInvocationOne(@NotNull Java8Parser.MethodInvocationOneContext ctx);

  /**
   * The _lf_ and _lfno_ pairs are separate from the plain MethodInvocation pair and from each
   * other. Because ctx arrives typed as its exact context class, its child accessors can be
   * reached without a cast. Renaming a context class in Java8Parser changes these signatures and
   * breaks every implementer at compile time.
   */
  void enterMethodInvocation_lf_primaryTwo(@NotNull Java8Parser.MethodInvocation_lf_primaryTwoContext ctx);
  void exitMethodInvocation_lf_primaryTwo(@NotNull Java8Parser.MethodInvocation_lf_primaryTwoContext ctx);

  void enterMethodInvocation_lf_primaryOne(@NotNull Java8Parser.MethodInvocation_lf_primaryOneContext ctx);
  void exitMethodInvocation_lf_primaryOne(@NotNull Java8Parser.MethodInvocation_lf_primaryOneContext ctx);

  /**
   * ctx.getText() joins the text of the tokens beneath this node. For a node whose subtree is a
   * single token, the result is that token's text as it appeared in the input.
   */
  void enterLiteral(@NotNull Java8Parser.LiteralContext ctx);
  void exitLiteral(@NotNull Java8Parser.LiteralContext ctx);

  /**
   * When one type node lies inside another, the calls arrive as enter outer, enter inner, exit
   * inner, exit outer. A listener that records the innermost type must therefore read it at the
   * inner exit, before the outer exit runs and overwrites a shared field.
   */
  void enterType(@NotNull Java8Parser.TypeContext ctx);
  void exitType(@NotNull Java8Parser.TypeContext ctx);

  void enterPrimitiveType(@NotNull Java8Parser.PrimitiveTypeContext ctx);
  void exitPrimitiveType(@NotNull Java8Parser.PrimitiveTypeContext ctx);

  void enterNumericType(@NotNull Java8Parser.NumericTypeContext ctx);
  void exitNumericType(@NotNull Java8Parser.NumericTypeContext ctx);

  void enterIntegralType(@NotNull Java8Parser.IntegralTypeContext ctx);
  void exitIntegralType(@NotNull Java8Parser.IntegralTypeContext ctx);

  void enterFloatingPointType(@NotNull Java8Parser.FloatingPointTypeContext ctx);
  void exitFloatingPointType(@NotNull Java8Parser.FloatingPointTypeContext ctx);

  /**
   * A depth counter shows the order. Increment it in every enter and decrement it in every exit.
   * For a node with two leaf-rule children it reads 1 after the node's enter, 2 at the first
   * child, 1 after that child exits, 2 at the second child, 1 after it exits, and 0 once the node
   * exits. A non-zero value after a finished walk means some handler skipped its update.
   */
  void enterReferenceType(@NotNull Java8Parser.ReferenceTypeContext ctx);
  void exitReferenceType(@NotNull Java8Parser.ReferenceTypeContext ctx);

  void enterClassOrInterfaceType(@NotNull Java8Parser.ClassOrInterfaceTypeContext ctx);
  void exitClassOrInterfaceType(@NotNull Java8Parser.ClassOrInterfaceTypeContext ctx);

  void enterClassType(@NotNull Java8Parser.ClassTypeContext ctx);
  void exitClassType(@NotNull Java8Parser.ClassTypeContext ctx);

  /**
   * ParseTreeWalker calls enterEveryRule just before the specific enter method for a node, and
   * exitEveryRule just after the specific exit method. Generic bookkeeping placed in those two
   * inherited methods therefore brackets the work done in pairs such as this one.
   */
  void enterClassType_lf_classOrInterfaceType(@NotNull Java8Parser.ClassType_lf_classOrInterfaceTypeContext ctx);
  void exitClassType_lf_classOrInterfaceType(@NotNull Java8Parser.ClassType_lf_classOrInterfaceTypeContext ctx);

  void enterClassType_lfno_classOrInterfaceType(@NotNull Java8Parser.ClassType_lfno_classOrInterfaceTypeContext ctx);
  void exitClassType_lfno_classOrInterfaceType(@NotNull Java8Parser.ClassType_lfno_classOrInterfaceTypeContext ctx);

  void enterInterfaceType(@NotNull Java8Parser.InterfaceTypeContext ctx);
  void exitInterfaceType(@NotNull Java8Parser.InterfaceTypeContext ctx);

  void enterInterfaceType_lf_classOrInterfaceType(@NotNull Java8Parser.InterfaceType_lf_classOrInterfaceTypeContext ctx);
  void exitInterfaceType_lf_classOrInterfaceType(@NotNull Java8Parser.InterfaceType_lf_classOrInterfaceTypeContext ctx);

  void enterInterfaceType_lfno_classOrInterfaceType(@NotNull Java8Parser.InterfaceType_lfno_classOrInterfaceTypeContext ctx);
  void exitInterfaceType_lfno_classOrInterfaceType(@NotNull Java8Parser.InterfaceType_lfno_classOrInterfaceTypeContext ctx);

  void enterTypeVariable(@NotNull Java8Parser.TypeVariableContext ctx);
  void exitTypeVariable(@NotNull Java8Parser.TypeVariableContext ctx);

  void enterArrayType(@NotNull Java8Parser.ArrayTypeContext ctx);
  void exitArrayType(@NotNull Java8Parser.ArrayTypeContext ctx);

  /**
   * Nothing in this interface marks the start or end of a walk. A listener instance reused for a
   * second walk still holds the field values set during the first, unless the implementation
   * resets them, for example in the enter method of the root node.
   */
  void enterDims(@NotNull Java8Parser.DimsContext ctx);
  void exitDims(@NotNull Java8Parser.DimsContext ctx);

  void enterTypeParameter(@NotNull Java8Parser.TypeParameterContext ctx);
  void exitTypeParameter(@NotNull Java8Parser.TypeParameterContext ctx);

  void enterTypeParameterModifier(@NotNull Java8Parser.TypeParameterModifierContext ctx);
  void exitTypeParameterModifier(@NotNull Java8Parser.TypeParameterModifierContext ctx);

  void enterTypeBound(@NotNull Java8Parser.TypeBoundContext ctx);
  void exitTypeBound(@NotNull Java8Parser.TypeBoundContext ctx);

  void enterAdditionalBound(@NotNull Java8Parser.AdditionalBoundContext ctx);
  void exitAdditionalBound(@NotNull Java8Parser.AdditionalBoundContext ctx);

  /**
   * A callback that throws ends the walk at that point. The exit calls for the current node and
   * all its open ancestors are never made, so state pushed in enter methods stays unbalanced
   * unless the caller catches the exception and discards the listener's state.
   */
  void enterTypeArguments(@NotNull Java8Parser.TypeArgumentsContext ctx);
  void exitTypeArguments(@NotNull Java8Parser.TypeArgumentsContext ctx);

  void enterTypeArgumentList(@NotNull Java8Parser.TypeArgumentListContext ctx);
  void exitTypeArgumentList(@NotNull Java8Parser.TypeArgumentListContext ctx);

  void enterTypeArgument(@NotNull Java8Parser.TypeArgumentContext ctx);
  void exitTypeArgument(@NotNull Java8Parser.TypeArgumentContext ctx);

  void enterWildcard(@NotNull Java8Parser.WildcardContext ctx);
  void exitWildcard(@NotNull Java8Parser.WildcardContext ctx);

  void enterWildcardBounds(@NotNull Java8Parser.WildcardBoundsContext ctx);
  void exitWildcardBounds(@NotNull Java8Parser.WildcardBoundsContext ctx);

  /**
   * The walker passes the same ctx instance to enter and exit. An implementation can key a map on
   * ctx to carry data from its own enter to its exit, or from a child's exit to its parent's exit.
   * ctx.getParent() leads upward from this node and returns null at the root.
   */
  void enterPackageName(@NotNull Java8Parser.PackageNameContext ctx);
  void exitPackageName(@NotNull Java8Parser.PackageNameContext ctx);

  void enterTypeName(@NotNull Java8Parser.TypeNameContext ctx);
  void exitTypeName(@NotNull Java8Parser.TypeNameContext ctx);

  void enterPackageOrTypeName(@NotNull Java8Parser.PackageOrTypeNameContext ctx);
  void exitPackageOrTypeName(@NotNull Java8Parser.PackageOrTypeNameContext ctx);

  void enterExpressionName(@NotNull Java8Parser.ExpressionNameContext ctx);
  void exitExpressionName(@NotNull Java8Parser.ExpressionNameContext ctx);

  void enterMethodName(@NotNull Java8Parser.MethodNameContext ctx);
  void exitMethodName(@NotNull Java8Parser.MethodNameContext ctx);

  void enterAmbiguousName(@NotNull Java8Parser.AmbiguousNameContext ctx);
  void exitAmbiguousName(@NotNull Java8Parser.AmbiguousNameContext ctx);

  /**
   * If the walk starts at a CompilationUnitContext, this enter is the first rule callback of the
   * walk and this exit is the last. That makes this pair the point to set up and to collect
   * per-walk results.
   */
  void enterCompilationUnit(@NotNull Java8Parser.CompilationUnitContext ctx);
  void exitCompilationUnit(@NotNull Java8Parser.CompilationUnitContext ctx);

  void enterPackageDeclaration(@NotNull Java8Parser.PackageDeclarationContext ctx);
  void exitPackageDeclaration(@NotNull Java8Parser.PackageDeclarationContext ctx);

  void enterPackageModifier(@NotNull Java8Parser.PackageModifierContext ctx);
  void exitPackageModifier(@NotNull Java8Parser.PackageModifierContext ctx);

  /**
   * ctx.getChildCount() counts both rule and token children of this node, so it can exceed the
   * number of nested rule nodes. Token children reach the listener through visitTerminal, which is
   * called between this node's enter and exit in the order of the child list.
   */
  void enterImportDeclaration(@NotNull Java8Parser.ImportDeclarationContext ctx);
  void exitImportDeclaration(@NotNull Java8Parser.ImportDeclarationContext ctx);

  void enterSingleTypeImportDeclaration(@NotNull Java8Parser.SingleTypeImportDeclarationContext ctx);
  void exitSingleTypeImportDeclaration(@NotNull Java8Parser.SingleTypeImportDeclarationContext ctx);

  void enterTypeImportOnDemandDeclaration(@NotNull Java8Parser.TypeImportOnDemandDeclarationContext ctx);
  void exitTypeImportOnDemandDeclaration(@NotNull Java8Parser.TypeImportOnDemandDeclarationContext ctx);

  void enterSingleStaticImportDeclaration(@NotNull Java8Parser.SingleStaticImportDeclarationContext ctx);
  void exitSingleStaticImportDeclaration(@NotNull Java8Parser.SingleStaticImportDeclarationContext ctx);

  void enterStaticImportOnDemandDeclaration(@NotNull Java8Parser.StaticImportOnDemandDeclarationContext ctx);
  void exitStaticImportOnDemandDeclaration(@NotNull Java8Parser.StaticImportOnDemandDeclarationContext ctx);

  void enterTypeDeclaration(@NotNull Java8Parser.TypeDeclarationContext ctx);
  void exitTypeDeclaration(@NotNull Java8Parser.TypeDeclarationContext ctx);

  /**
   * When one declaration node lies inside another, their pairs nest. A listener that tracks the
   * enclosing declaration needs a stack: push in the enter method and pop in the matching exit. A
   * single field would be overwritten on entering the inner declaration and would hold the wrong
   * value once the inner one exits.
   */
  void enterClassDeclaration(@NotNull Java8Parser.ClassDeclarationContext ctx);
  void exitClassDeclaration(@NotNull Java8Parser.ClassDeclarationContext ctx);

  void enterNormalClassDeclaration(@NotNull Java8Parser.NormalClassDeclarationContext ctx);
  void exitNormalClassDeclaration(@NotNull Java8Parser.NormalClassDeclarationContext ctx);

  void enterClassModifier(@NotNull Java8Parser.ClassModifierContext ctx);
  void exitClassModifier(@NotNull Java8Parser.ClassModifierContext ctx);

  void enterTypeParameters(@NotNull Java8Parser.TypeParametersContext ctx);
  void exitTypeParameters(@NotNull Java8Parser.TypeParametersContext ctx);

  void enterTypeParameterList(@NotNull Java8Parser.TypeParameterListContext ctx);
  void exitTypeParameterList(@NotNull Java8Parser.TypeParameterListContext ctx);

  void enterSuperclass(@NotNull Java8Parser.SuperclassContext ctx);
  void exitSuperclass(@NotNull Java8Parser.SuperclassContext ctx);

  void enterSuperinterfaces(@NotNull Java8Parser.SuperinterfacesContext ctx);
  void exitSuperinterfaces(@NotNull Java8Parser.SuperinterfacesContext ctx);

  void enterInterfaceTypeList(@NotNull Java8Parser.InterfaceTypeListContext ctx);
  void exitInterfaceTypeList(@NotNull Java8Parser.InterfaceTypeListContext ctx);

  void enterClassBody(@NotNull Java8Parser.ClassBodyContext ctx);
  void exitClassBody(@NotNull Java8Parser.ClassBodyContext ctx);

  /**
   * Siblings are walked left to right in the order of their parent's child list, which follows the
   * input. Nodes of this type among siblings therefore reach the listener in source order. A
   * listener that needs another order must collect the nodes and sort them after the walk.
   */
  void enterClassBodyDeclaration(@NotNull Java8Parser.ClassBodyDeclarationContext ctx);
  void exitClassBodyDeclaration(@NotNull Java8Parser.ClassBodyDeclarationContext ctx);

  void enterClassMemberDeclaration(@NotNull Java8Parser.ClassMemberDeclarationContext ctx);
  void exitClassMemberDeclaration(@NotNull Java8Parser.ClassMemberDeclarationContext ctx);

  void enterFieldDeclaration(@NotNull Java8Parser.FieldDeclarationContext ctx);
  void exitFieldDeclaration(@NotNull Java8Parser.FieldDeclarationContext ctx);

  void enterFieldModifier(@NotNull Java8Parser.FieldModifierContext ctx);
  void exitFieldModifier(@NotNull Java8Parser.FieldModifierContext ctx);

  void enterVariableDeclaratorList(@NotNull Java8Parser.VariableDeclaratorListContext ctx);
  void exitVariableDeclaratorList(@NotNull Java8Parser.VariableDeclaratorListContext ctx);

  void enterVariableDeclarator(@NotNull Java8Parser.VariableDeclaratorContext ctx);
  void exitVariableDeclarator(@NotNull Java8Parser.VariableDeclaratorContext ctx);

  void enterVariableDeclaratorId(@NotNull Java8Parser.VariableDeclaratorIdContext ctx);
  void exitVariableDeclaratorId(@NotNull Java8Parser.VariableDeclaratorIdContext ctx);

  void enterVariableInitializer(@NotNull Java8Parser.VariableInitializerContext ctx);
  void exitVariableInitializer(@NotNull Java8Parser.VariableInitializerContext ctx);

  /**
   * Each Unann pair is typed to its own context class, not to the plain type contexts above. A
   * handler written for the plain pairs cannot be reused here directly; shared logic needs a
   * helper that takes a common supertype such as ParserRuleContext.
   */
  void enterUnannType(@NotNull Java8Parser.UnannTypeContext ctx);
  void exitUnannType(@NotNull Java8Parser.UnannTypeContext ctx);

  void enterUnannPrimitiveType(@NotNull Java8Parser.UnannPrimitiveTypeContext ctx);
  void exitUnannPrimitiveType(@NotNull Java8Parser.UnannPrimitiveTypeContext ctx);

  void enterUnannReferenceType(@NotNull Java8Parser.UnannReferenceTypeContext ctx);
  void exitUnannReferenceType(@NotNull Java8Parser.UnannReferenceTypeContext ctx);

  void enterUnannClassOrInterfaceType(@NotNull Java8Parser.UnannClassOrInterfaceTypeContext ctx);
  void exitUnannClassOrInterfaceType(@NotNull Java8Parser.UnannClassOrInterfaceTypeContext ctx);

  void enterUnannClassType(@NotNull Java8Parser.UnannClassTypeContext ctx);
  void exitUnannClassType(@NotNull Java8Parser.UnannClassTypeContext ctx);

  void enterUnannClassType_lf_unannClassOrInterfaceType(@NotNull Java8Parser.UnannClassType_lf_unannClassOrInterfaceTypeContext ctx);
  void exitUnannClassType_lf_unannClassOrInterfaceType(@NotNull Java8Parser.UnannClassType_lf_unannClassOrInterfaceTypeContext ctx);

  void enterUnannClassType_lfno_unannClassOrInterfaceType(@NotNull Java8Parser.UnannClassType_lfno_unannClassOrInterfaceTypeContext ctx);
  void exitUnannClassType_lfno_unannClassOrInterfaceType(@NotNull Java8Parser.UnannClassType_lfno_unannClassOrInterfaceTypeContext ctx);

  void enterUnannInterfaceType(@NotNull Java8Parser.UnannInterfaceTypeContext ctx);
  void exitUnannInterfaceType(@NotNull Java8Parser.UnannInterfaceTypeContext ctx);

  void enterUnannInterfaceType_lf_unannClassOrInterfaceType(@NotNull Java8Parser.UnannInterfaceType_lf_unannClassOrInterfaceTypeContext ctx);
  void exitUnannInterfaceType_lf_unannClassOrInterfaceType(@NotNull Java8Parser.UnannInterfaceType_lf_unannClassOrInterfaceTypeContext ctx);

  void enterUnannInterfaceType_lfno_unannClassOrInterfaceType(@NotNull Java8Parser.UnannInterfaceType_lfno_unannClassOrInterfaceTypeContext ctx);
  void exitUnannInterfaceType_lfno_unannClassOrInterfaceType(@NotNull Java8Parser.UnannInterfaceType_lfno_unannClassOrInterfaceTypeContext ctx);

  void enterUnannTypeVariable(@NotNull Java8Parser.UnannTypeVariableContext ctx);
  void exitUnannTypeVariable(@NotNull Java8Parser.UnannTypeVariableContext ctx);

  void enterUnannArrayType(@NotNull Java8Parser.UnannArrayTypeContext ctx);
  void exitUnannArrayType(@NotNull Java8Parser.UnannArrayTypeContext ctx);

  /**
   * State set in this enter method is visible to every callback fired for nodes in this node's
   * subtree. It should be restored in the matching exit so that callbacks for later siblings do
   * not see it.
   */
  void enterMethodDeclaration(@NotNull Java8Parser.MethodDeclarationContext ctx);
  void exitMethodDeclaration(@NotNull Java8Parser.MethodDeclarationContext ctx);

  void enterMethodModifier(@NotNull Java8Parser.MethodModifierContext ctx);
  void exitMethodModifier(@NotNull Java8Parser.MethodModifierContext ctx);

  void enterMethodHeader(@NotNull Java8Parser.MethodHeaderContext ctx);
  void exitMethodHeader(@NotNull Java8Parser.MethodHeaderContext ctx);

  void enterResult(@NotNull Java8Parser.ResultContext ctx);
  void exitResult(@NotNull Java8Parser.ResultContext ctx);

  /**
   * ctx.getText() concatenates the text of the tokens in the subtree with nothing between them.
   * Text from tokens that are not in the tree, such as anything the lexer skipped or sent to a
   * hidden channel, is absent. To get the exact source span, use the start and stop token indices
   * with the token stream the parser read.
   */
  void enterMethodDeclarator(@NotNull Java8Parser.MethodDeclaratorContext ctx);
  void exitMethodDeclarator(@NotNull Java8Parser.MethodDeclaratorContext ctx);

  void enterFormalParameterList(@NotNull Java8Parser.FormalParameterListContext ctx);
  void exitFormalParameterList(@NotNull Java8Parser.FormalParameterListContext ctx);

  void enterFormalParameters(@NotNull Java8Parser.FormalParametersContext ctx);
  void exitFormalParameters(@NotNull Java8Parser.FormalParametersContext ctx);

  void enterFormalParameter(@NotNull Java8Parser.FormalParameterContext ctx);
  void exitFormalParameter(@NotNull Java8Parser.FormalParameterContext ctx);

  void enterVariableModifier(@NotNull Java8Parser.VariableModifierContext ctx);
  void exitVariableModifier(@NotNull Java8Parser.VariableModifierContext ctx);

  void enterLastFormalParameter(@NotNull Java8Parser.LastFormalParameterContext ctx);
  void exitLastFormalParameter(@NotNull Java8Parser.LastFormalParameterContext ctx);

  void enterReceiverParameter(@NotNull Java8Parser.ReceiverParameterContext ctx);
  void exitReceiverParameter(@NotNull Java8Parser.ReceiverParameterContext ctx);

  void enterThrows_(@NotNull Java8Parser.Throws_Context ctx);
  void exitThrows_(@NotNull Java8Parser.Throws_Context ctx);

  void enterExceptionTypeList(@NotNull Java8Parser.ExceptionTypeListContext ctx);
  void exitExceptionTypeList(@NotNull Java8Parser.ExceptionTypeListContext ctx);

  void enterExceptionType(@NotNull Java8Parser.ExceptionTypeContext ctx);
  void exitExceptionType(@NotNull Java8Parser.ExceptionTypeContext ctx);

  void enterMethodBody(@NotNull Java8Parser.MethodBodyContext ctx);
  void exitMethodBody(@NotNull Java8Parser.MethodBodyContext ctx);

  void enterInstanceInitializer(@NotNull Java8Parser.InstanceInitializerContext ctx);
  void exitInstanceInitializer(@NotNull Java8Parser.InstanceInitializerContext ctx);

  void enterStaticInitializer(@NotNull Java8Parser.StaticInitializerContext ctx);
  void exitStaticInitializer(@NotNull Java8Parser.StaticInitializerContext ctx);

  /**
   * On input with syntax errors, the walker reports error nodes through visitErrorNode between the
   * enter and exit of the node that holds them. A context passed here may then lack children that
   * the rule normally has, and its child accessors return null for missing children, so those
   * results are checked before use.
   */
  void enterConstructorDeclaration(@NotNull Java8Parser.ConstructorDeclarationContext ctx);
  void exitConstructorDeclaration(@NotNull Java8Parser.ConstructorDeclarationContext ctx);

  void enterConstructorModifier(@NotNull Java8Parser.ConstructorModifierContext ctx);
  void exitConstructorModifier(@NotNull Java8Parser.ConstructorModifierContext ctx);

  void enterConstructorDeclarator(@NotNull Java8Parser.ConstructorDeclaratorContext ctx);
  void exitConstructorDeclarator(@NotNull Java8Parser.ConstructorDeclaratorContext ctx);

  void enterSimpleTypeName(@NotNull Java8Parser.SimpleTypeNameContext ctx);
  void exitSimpleTypeName(@NotNull Java8Parser.SimpleTypeNameContext ctx);

  void enterConstructorBody(@NotNull Java8Parser.ConstructorBodyContext ctx);
  void exitConstructorBody(@NotNull Java8Parser.ConstructorBodyContext ctx);

  void enterExplicitConstructorInvocation(@NotNull Java8Parser.ExplicitConstructorInvocationContext ctx);
  void exitExplicitConstructorInvocation(@NotNull Java8Parser.ExplicitConstructorInvocationContext ctx);

  void enterEnumDeclaration(@NotNull Java8Parser.EnumDeclarationContext ctx);
  void exitEnumDeclaration(@NotNull Java8Parser.EnumDeclarationContext ctx);

  void enterEnumBody(@NotNull Java8Parser.EnumBodyContext ctx);
  void exitEnumBody(@NotNull Java8Parser.EnumBodyContext ctx);

  void enterEnumConstantList(@NotNull Java8Parser.EnumConstantListContext ctx);
  void exitEnumConstantList(@NotNull Java8Parser.EnumConstantListContext ctx);

  void enterEnumConstant(@NotNull Java8Parser.EnumConstantContext ctx);
  void exitEnumConstant(@NotNull Java8Parser.EnumConstantContext ctx);

  void enterEnumConstantModifier(@NotNull Java8Parser.EnumConstantModifierContext ctx);
  void exitEnumConstantModifier(@NotNull Java8Parser.EnumConstantModifierContext ctx);

  void enterEnumBodyDeclarations(@NotNull Java8Parser.EnumBodyDeclarationsContext ctx);
  void exitEnumBodyDeclarations(@NotNull Java8Parser.EnumBodyDeclarationsContext ctx);

  /**
   * To reach a particular ancestor, an implementation can follow ctx.getParent() until it finds an
   * instance of the wanted context class or reaches null at the root. For a node three levels
   * below the root, that takes at most three steps.
   */
  void enterInterfaceDeclaration(@NotNull Java8Parser.InterfaceDeclarationContext ctx);
  void exitInterfaceDeclaration(@NotNull Java8Parser.InterfaceDeclarationContext ctx);

  void enterNormalInterfaceDeclaration(@NotNull Java8Parser.NormalInterfaceDeclarationContext ctx);
  void exitNormalInterfaceDeclaration(@NotNull Java8Parser.NormalInterfaceDeclarationContext ctx);

  void enterInterfaceModifier(@NotNull Java8Parser.InterfaceModifierContext ctx);
  void exitInterfaceModifier(@NotNull Java8Parser.InterfaceModifierContext ctx);

  void enterExtendsInterfaces(@NotNull Java8Parser.ExtendsInterfacesContext ctx);
  void exitExtendsInterfaces(@NotNull Java8Parser.ExtendsInterfacesContext ctx);

  void enterInterfaceBody(@NotNull Java8Parser.InterfaceBodyContext ctx);
  void exitInterfaceBody(@NotNull Java8Parser.InterfaceBodyContext ctx);

  void enterInterfaceMemberDeclaration(@NotNull Java8Parser.InterfaceMemberDeclarationContext ctx);
  void exitInterfaceMemberDeclaration(@NotNull Java8Parser.InterfaceMemberDeclarationContext ctx);

  void enterConstantDeclaration(@NotNull Java8Parser.ConstantDeclarationContext ctx);
  void exitConstantDeclaration(@NotNull Java8Parser.ConstantDeclarationContext ctx);

  void enterConstantModifier(@NotNull Java8Parser.ConstantModifierContext ctx);
  void exitConstantModifier(@NotNull Java8Parser.ConstantModifierContext ctx);

  void enterInterfaceMethodDeclaration(@NotNull Java8Parser.InterfaceMethodDeclarationContext ctx);
  void exitInterfaceMethodDeclaration(@NotNull Java8Parser.InterfaceMethodDeclarationContext ctx);

  void enterInterfaceMethodModifier(@NotNull Java8Parser.InterfaceMethodModifierContext ctx);
  void exitInterfaceMethodModifier(@NotNull Java8Parser.InterfaceMethodModifierContext ctx);

  /**
   * ctx.depth() counts the node and each ancestor. The root has depth 1 and a child of the root
   * has depth 2. Indenting by depth() minus one therefore starts the root at the left margin when
   * printing the tree from these callbacks.
   */
  void enterAnnotationTypeDeclaration(@NotNull Java8Parser.AnnotationTypeDeclarationContext ctx);
  void exitAnnotationTypeDeclaration(@NotNull Java8Parser.AnnotationTypeDeclarationContext ctx);

  void enterAnnotationTypeBody(@NotNull Java8Parser.AnnotationTypeBodyContext ctx);
  void exitAnnotationTypeBody(@NotNull Java8Parser.AnnotationTypeBodyContext ctx);

  void enterAnnotationTypeMemberDeclaration(@NotNull Java8Parser.AnnotationTypeMemberDeclarationContext ctx);
  void exitAnnotationTypeMemberDeclaration(@NotNull Java8Parser.AnnotationTypeMemberDeclarationContext ctx);

  void enterAnnotationTypeElementDeclaration(@NotNull Java8Parser.AnnotationTypeElementDeclarationContext ctx);
  void exitAnnotationTypeElementDeclaration(@NotNull Java8Parser.AnnotationTypeElementDeclarationContext ctx);

  void enterAnnotationTypeElementModifier(@NotNull Java8Parser.AnnotationTypeElementModifierContext ctx);
  void exitAnnotationTypeElementModifier(@NotNull Java8Parser.AnnotationTypeElementModifierContext ctx);

  void enterDefaultValue(@NotNull Java8Parser.DefaultValueContext ctx);
  void exitDefaultValue(@NotNull Java8Parser.DefaultValueContext ctx);

  /**
   * ctx.getSourceInterval() gives the inclusive range of token indices from the start token to the
   * stop token. For example, a node whose tokens run from index 12 to index 15 yields 12..15, and
   * length() reports 4 for it. For a node whose stop comes before its start, the interval returned
   * is Interval.INVALID.
   */
  void enterAnnotation(@NotNull Java8Parser.AnnotationContext ctx);
  void exitAnnotation(@NotNull Java8Parser.AnnotationContext ctx);

  void enterNormalAnnotation(@NotNull Java8Parser.NormalAnnotationContext ctx);
  void exitNormalAnnotation(@NotNull Java8Parser.NormalAnnotationContext ctx);

  void enterElementValuePairList(@NotNull Java8Parser.ElementValuePairListContext ctx);
  void exitElementValuePairList(@NotNull Java8Parser.ElementValuePairListContext ctx);

  void enterElementValuePair(@NotNull Java8Parser.ElementValuePairContext ctx);
  void exitElementValuePair(@NotNull Java8Parser.ElementValuePairContext ctx);

  void enterElementValue(@NotNull Java8Parser.ElementValueContext ctx);
  void exitElementValue(@NotNull Java8Parser.ElementValueContext ctx);

  void enterElementValueArrayInitializer(@NotNull Java8Parser.ElementValueArrayInitializerContext ctx);
  void exitElementValueArrayInitializer(@NotNull Java8Parser.ElementValueArrayInitializerContext ctx);

  void enterElementValueList(@NotNull Java8Parser.ElementValueListContext ctx);
  void exitElementValueList(@NotNull Java8Parser.ElementValueListContext ctx);

  void enterMarkerAnnotation(@NotNull Java8Parser.MarkerAnnotationContext ctx);
  void exitMarkerAnnotation(@NotNull Java8Parser.MarkerAnnotationContext ctx);

  void enterSingleElementAnnotation(@NotNull Java8Parser.SingleElementAnnotationContext ctx);
  void exitSingleElementAnnotation(@NotNull Java8Parser.SingleElementAnnotationContext ctx);

  void enterArrayInitializer(@NotNull Java8Parser.ArrayInitializerContext ctx);
  void exitArrayInitializer(@NotNull Java8Parser.ArrayInitializerContext ctx);

  void enterVariableInitializerList(@NotNull Java8Parser.VariableInitializerListContext ctx);
  void exitVariableInitializerList(@NotNull Java8Parser.VariableInitializerListContext ctx);

  /**
   * A stack pushed in this enter method and popped in this exit method stays balanced at any
   * nesting depth, because the walker pairs the calls exactly. A node of this type inside another
   * gives two pushes before the first pop, and the inner one is popped first.
   */
  void enterBlock(@NotNull Java8Parser.BlockContext ctx);
  void exitBlock(@NotNull Java8Parser.BlockContext ctx);

  void enterBlockStatements(@NotNull Java8Parser.BlockStatementsContext ctx);
  void exitBlockStatements(@NotNull Java8Parser.BlockStatementsContext ctx);

  void enterBlockStatement(@NotNull Java8Parser.BlockStatementContext ctx);
  void exitBlockStatement(@NotNull Java8Parser.BlockStatementContext ctx);

  void enterLocalVariableDeclarationStatement(@NotNull Java8Parser.LocalVariableDeclarationStatementContext ctx);
  void exitLocalVariableDeclarationStatement(@NotNull Java8Parser.LocalVariableDeclarationStatementContext ctx);

  void enterLocalVariableDeclaration(@NotNull Java8Parser.LocalVariableDeclarationContext ctx);
  void exitLocalVariableDeclaration(@NotNull Java8Parser.LocalVariableDeclarationContext ctx);

  /**
   * ParseTreeWalker.DEFAULT recurses once per tree level. A very deeply nested tree can therefore
   * exhaust the thread's stack during the walk, ending it with an error before every callback has
   * run.
   */
  void enterStatement(@NotNull Java8Parser.StatementContext ctx);
  void exitStatement(@NotNull Java8Parser.StatementContext ctx);

  void enterStatementNoShortIf(@NotNull Java8Parser.StatementNoShortIfContext ctx);
  void exitStatementNoShortIf(@NotNull Java8Parser.StatementNoShortIfContext ctx);

  void enterStatementWithoutTrailingSubstatement(@NotNull Java8Parser.StatementWithoutTrailingSubstatementContext ctx);
  void exitStatementWithoutTrailingSubstatement(@NotNull Java8Parser.StatementWithoutTrailingSubstatementContext ctx);

  void enterEmptyStatement(@NotNull Java8Parser.EmptyStatementContext ctx);
  void exitEmptyStatement(@NotNull Java8Parser.EmptyStatementContext ctx);

  void enterLabeledStatement(@NotNull Java8Parser.LabeledStatementContext ctx);
  void exitLabeledStatement(@NotNull Java8Parser.LabeledStatementContext ctx);

  void enterLabeledStatementNoShortIf(@NotNull Java8Parser.LabeledStatementNoShortIfContext ctx);
  void exitLabeledStatementNoShortIf(@NotNull Java8Parser.LabeledStatementNoShortIfContext ctx);

  void enterExpressionStatement(@NotNull Java8Parser.ExpressionStatementContext ctx);
  void exitExpressionStatement(@NotNull Java8Parser.ExpressionStatementContext ctx);

  void enterStatementExpression(@NotNull Java8Parser.StatementExpressionContext ctx);
  void exitStatementExpression(@NotNull Java8Parser.StatementExpressionContext ctx);

  void enterIfThenStatement(@NotNull Java8Parser.IfThenStatementContext ctx);
  void exitIfThenStatement(@NotNull Java8Parser.IfThenStatementContext ctx);

  void enterIfThenElseStatement(@NotNull Java8Parser.IfThenElseStatementContext ctx);
  void exitIfThenElseStatement(@NotNull Java8Parser.IfThenElseStatementContext ctx);

  void enterIfThenElseStatementNoShortIf(@NotNull Java8Parser.IfThenElseStatementNoShortIfContext ctx);
  void exitIfThenElseStatementNoShortIf(@NotNull Java8Parser.IfThenElseStatementNoShortIfContext ctx);

  void enterAssertStatement(@NotNull Java8Parser.AssertStatementContext ctx);
  void exitAssertStatement(@NotNull Java8Parser.AssertStatementContext ctx);

  /**
   * Every method returns void, so a result cannot be passed back through the walker to a parent
   * node. A listener that needs per-node results stores them itself, for example in fields or in a
   * map keyed by ctx, and reads them in a later callback.
   */
  void enterSwitchStatement(@NotNull Java8Parser.SwitchStatementContext ctx);
  void exitSwitchStatement(@NotNull Java8Parser.SwitchStatementContext ctx);

  void enterSwitchBlock(@NotNull Java8Parser.SwitchBlockContext ctx);
  void exitSwitchBlock(@NotNull Java8Parser.SwitchBlockContext ctx);

  void enterSwitchBlockStatementGroup(@NotNull Java8Parser.SwitchBlockStatementGroupContext ctx);
  void exitSwitchBlockStatementGroup(@NotNull Java8Parser.SwitchBlockStatementGroupContext ctx);

  void enterSwitchLabels(@NotNull Java8Parser.SwitchLabelsContext ctx);
  void exitSwitchLabels(@NotNull Java8Parser.SwitchLabelsContext ctx);

  void enterSwitchLabel(@NotNull Java8Parser.SwitchLabelContext ctx);
  void exitSwitchLabel(@NotNull Java8Parser.SwitchLabelContext ctx);

  void enterEnumConstantName(@NotNull Java8Parser.EnumConstantNameContext ctx);
  void exitEnumConstantName(@NotNull Java8Parser.EnumConstantNameContext ctx);

  void enterWhileStatement(@NotNull Java8Parser.WhileStatementContext ctx);
  void exitWhileStatement(@NotNull Java8Parser.WhileStatementContext ctx);

  void enterWhileStatementNoShortIf(@NotNull Java8Parser.WhileStatementNoShortIfContext ctx);
  void exitWhileStatementNoShortIf(@NotNull Java8Parser.WhileStatementNoShortIfContext ctx);

  void enterDoStatement(@NotNull Java8Parser.DoStatementContext ctx);
  void exitDoStatement(@NotNull Java8Parser.DoStatementContext ctx);

  void enterForStatement(@NotNull Java8Parser.ForStatementContext ctx);
  void exitForStatement(@NotNull Java8Parser.ForStatementContext ctx);

  void enterForStatementNoShortIf(@NotNull Java8Parser.ForStatementNoShortIfContext ctx);
  void exitForStatementNoShortIf(@NotNull Java8Parser.ForStatementNoShortIfContext ctx);

  void enterBasicForStatement(@NotNull Java8Parser.BasicForStatementContext ctx);
  void exitBasicForStatement(@NotNull Java8Parser.BasicForStatementContext ctx);

  void enterBasicForStatementNoShortIf(@NotNull Java8Parser.BasicForStatementNoShortIfContext ctx);
  void exitBasicForStatementNoShortIf(@NotNull Java8Parser.BasicForStatementNoShortIfContext ctx);

  void enterForInit(@NotNull Java8Parser.ForInitContext ctx);
  void exitForInit(@NotNull Java8Parser.ForInitContext ctx);

  void enterForUpdate(@NotNull Java8Parser.ForUpdateContext ctx);
  void exitForUpdate(@NotNull Java8Parser.ForUpdateContext ctx);

  void enterStatementExpressionList(@NotNull Java8Parser.StatementExpressionListContext ctx);
  void exitStatementExpressionList(@NotNull Java8Parser.StatementExpressionListContext ctx);

  void enterEnhancedForStatement(@NotNull Java8Parser.EnhancedForStatementContext ctx);
  void exitEnhancedForStatement(@NotNull Java8Parser.EnhancedForStatementContext ctx);

  void enterEnhancedForStatementNoShortIf(@NotNull Java8Parser.EnhancedForStatementNoShortIfContext ctx);
  void exitEnhancedForStatementNoShortIf(@NotNull Java8Parser.EnhancedForStatementNoShortIfContext ctx);

  void enterBreakStatement(@NotNull Java8Parser.BreakStatementContext ctx);
  void exitBreakStatement(@NotNull Java8Parser.BreakStatementContext ctx);

  void enterContinueStatement(@NotNull Java8Parser.ContinueStatementContext ctx);
  void exitContinueStatement(@NotNull Java8Parser.ContinueStatementContext ctx);

  void enterReturnStatement(@NotNull Java8Parser.ReturnStatementContext ctx);
  void exitReturnStatement(@NotNull Java8Parser.ReturnStatementContext ctx);

  void enterThrowStatement(@NotNull Java8Parser.ThrowStatementContext ctx);
  void exitThrowStatement(@NotNull Java8Parser.ThrowStatementContext ctx);

  void enterSynchronizedStatement(@NotNull Java8Parser.SynchronizedStatementContext ctx);
  void exitSynchronizedStatement(@NotNull Java8Parser.SynchronizedStatementContext ctx);

  /**
   * One listener instance keeps its state in its own fields. Two walks running at the same time on
   * a single instance would interleave their callbacks on that shared state, so concurrent walks
   * each need their own listener.
   */
  void enterTryStatement(@NotNull Java8Parser.TryStatementContext ctx);
  void exitTryStatement(@NotNull Java8Parser.TryStatementContext ctx);

  void enterCatches(@NotNull Java8Parser.CatchesContext ctx);
  void exitCatches(@NotNull Java8Parser.CatchesContext ctx);

  void enterCatchClause(@NotNull Java8Parser.CatchClauseContext ctx);
  void exitCatchClause(@NotNull Java8Parser.CatchClauseContext ctx);

  void enterCatchFormalParameter(@NotNull Java8Parser.CatchFormalParameterContext ctx);
  void exitCatchFormalParameter(@NotNull Java8Parser.CatchFormalParameterContext ctx);

  void enterCatchType(@NotNull Java8Parser.CatchTypeContext ctx);
  void exitCatchType(@NotNull Java8Parser.CatchTypeContext ctx);

  void enterFinally_(@NotNull Java8Parser.Finally_Context ctx);
  void exitFinally_(@NotNull Java8Parser.Finally_Context ctx);

  void enterTryWithResourcesStatement(@NotNull Java8Parser.TryWithResourcesStatementContext ctx);
  void exitTryWithResourcesStatement(@NotNull Java8Parser.TryWithResourcesStatementContext ctx);

  void enterResourceSpecification(@NotNull Java8Parser.ResourceSpecificationContext ctx);
  void exitResourceSpecification(@NotNull Java8Parser.ResourceSpecificationContext ctx);

  void enterResourceList(@NotNull Java8Parser.ResourceListContext ctx);
  void exitResourceList(@NotNull Java8Parser.ResourceListContext ctx);

  void enterResource(@NotNull Java8Parser.ResourceContext ctx);
  void exitResource(@NotNull Java8Parser.ResourceContext ctx);

  /**
   * ParseTreeWalker.DEFAULT.walk(listener, tree) starts the traversal at the given tree. Passing a
   * subtree instead of the root limits the callbacks to that subtree, so the enter and exit
   * methods for its ancestors are not called for that walk.
   */
  void enterPrimary(@NotNull Java8Parser.PrimaryContext ctx);
  void exitPrimary(@NotNull Java8Parser.PrimaryContext ctx);

  void enterPrimaryNoNewArray(@NotNull Java8Parser.PrimaryNoNewArrayContext ctx);
  void exitPrimaryNoNewArray(@NotNull Java8Parser.PrimaryNoNewArrayContext ctx);

  void enterPrimaryNoNewArray_lf_arrayAccess(@NotNull Java8Parser.PrimaryNoNewArray_lf_arrayAccessContext ctx);
  void exitPrimaryNoNewArray_lf_arrayAccess(@NotNull Java8Parser.PrimaryNoNewArray_lf_arrayAccessContext ctx);

  void enterPrimaryNoNewArray_lfno_arrayAccess(@NotNull Java8Parser.PrimaryNoNewArray_lfno_arrayAccessContext ctx);
  void exitPrimaryNoNewArray_lfno_arrayAccess(@NotNull Java8Parser.PrimaryNoNewArray_lfno_arrayAccessContext ctx);

  void enterPrimaryNoNewArray_lf_primary(@NotNull Java8Parser.PrimaryNoNewArray_lf_primaryContext ctx);
  void exitPrimaryNoNewArray_lf_primary(@NotNull Java8Parser.PrimaryNoNewArray_lf_primaryContext ctx);

  void enterPrimaryNoNewArray_lf_primary_lf_arrayAccess_lf_primary(@NotNull Java8Parser.PrimaryNoNewArray_lf_primary_lf_arrayAccess_lf_primaryContext ctx);
  void exitPrimaryNoNewArray_lf_primary_lf_arrayAccess_lf_primary(@NotNull Java8Parser.PrimaryNoNewArray_lf_primary_lf_arrayAccess_lf_primaryContext ctx);

  void enterPrimaryNoNewArray_lf_primary_lfno_arrayAccess_lf_primary(@NotNull Java8Parser.PrimaryNoNewArray_lf_primary_lfno_arrayAccess_lf_primaryContext ctx);
  void exitPrimaryNoNewArray_lf_primary_lfno_arrayAccess_lf_primary(@NotNull Java8Parser.PrimaryNoNewArray_lf_primary_lfno_arrayAccess_lf_primaryContext ctx);

  void enterPrimaryNoNewArray_lfno_primary(@NotNull Java8Parser.PrimaryNoNewArray_lfno_primaryContext ctx);
  void exitPrimaryNoNewArray_lfno_primary(@NotNull Java8Parser.PrimaryNoNewArray_lfno_primaryContext ctx);

  void enterPrimaryNoNewArray_lfno_primary_lf_arrayAccess_lfno_primary(@NotNull Java8Parser.PrimaryNoNewArray_lfno_primary_lf_arrayAccess_lfno_primaryContext ctx);
  void exitPrimaryNoNewArray_lfno_primary_lf_arrayAccess_lfno_primary(@NotNull Java8Parser.PrimaryNoNewArray_lfno_primary_lf_arrayAccess_lfno_primaryContext ctx);

  void enterPrimaryNoNewArray_lfno_primary_lfno_arrayAccess_lfno_primary(@NotNull Java8Parser.PrimaryNoNewArray_lfno_primary_lfno_arrayAccess_lfno_primaryContext ctx);
  void exitPrimaryNoNewArray_lfno_primary_lfno_arrayAccess_lfno_primary(@NotNull Java8Parser.PrimaryNoNewArray_lfno_primary_lfno_arrayAccess_lfno_primaryContext ctx);

  /**
   * This pair and its two suffixed variants each receive their own context type. A count of all
   * such nodes has to add up the calls made to each pair this listener handles.
   */
  void enterClassInstanceCreationExpression(@NotNull Java8Parser.ClassInstanceCreationExpressionContext ctx);
  void exitClassInstanceCreationExpression(@NotNull Java8Parser.ClassInstanceCreationExpressionContext ctx);

  void enterClassInstanceCreationExpression_lf_primary(@NotNull Java8Parser.ClassInstanceCreationExpression_lf_primaryContext ctx);
  void exitClassInstanceCreationExpression_lf_primary(@NotNull Java8Parser.ClassInstanceCreationExpression_lf_primaryContext ctx);

  void enterClassInstanceCreationExpression_lfno_primary(@NotNull Java8Parser.ClassInstanceCreationExpression_lfno_primaryContext ctx);
  void exitClassInstanceCreationExpression_lfno_primary(@NotNull Java8Parser.ClassInstanceCreationExpression_lfno_primaryContext ctx);

  void enterCreatedName(@NotNull Java8Parser.CreatedNameContext ctx);
  void exitCreatedName(@NotNull Java8Parser.CreatedNameContext ctx);

  void enterTypeArgumentsOrDiamond(@NotNull Java8Parser.TypeArgumentsOrDiamondContext ctx);
  void exitTypeArgumentsOrDiamond(@NotNull Java8Parser.TypeArgumentsOrDiamondContext ctx);

  void enterFieldAccess(@NotNull Java8Parser.FieldAccessContext ctx);
  void exitFieldAccess(@NotNull Java8Parser.FieldAccessContext ctx);

  void enterFieldAccess_lf_primary(@NotNull Java8Parser.FieldAccess_lf_primaryContext ctx);
  void exitFieldAccess_lf_primary(@NotNull Java8Parser.FieldAccess_lf_primaryContext ctx);

  void enterFieldAccess_lfno_primary(@NotNull Java8Parser.FieldAccess_lfno_primaryContext ctx);
  void exitFieldAccess_lfno_primary(@NotNull Java8Parser.FieldAccess_lfno_primaryContext ctx);

  void enterArrayAccess(@NotNull Java8Parser.ArrayAccessContext ctx);
  void exitArrayAccess(@NotNull Java8Parser.ArrayAccessContext ctx);

  void enterArrayAccess_lf_primary(@NotNull Java8Parser.ArrayAccess_lf_primaryContext ctx);
  void exitArrayAccess_lf_primary(@NotNull Java8Parser.ArrayAccess_lf_primaryContext ctx);

  void enterArrayAccess_lfno_primary(@NotNull Java8Parser.ArrayAccess_lfno_primaryContext ctx);
  void exitArrayAccess_lfno_primary(@NotNull Java8Parser.ArrayAccess_lfno_primaryContext ctx);

  void enterMethodInvocation(@NotNull Java8Parser.MethodInvocationContext ctx);
  void exitMethodInvocation(@NotNull Java8Parser.MethodInvocationContext ctx);

  void enterMethodInvocation_lf_primary(@NotNull Java8Parser.MethodInvocation_lf_primaryContext ctx);
  void exitMethodInvocation_lf_primary(@NotNull Java8Parser.MethodInvocation_lf_primaryContext ctx);

  void enterMethodInvocation_lfno_primary(@NotNull Java8Parser.MethodInvocation_lfno_primaryContext ctx);
  void exitMethodInvocation_lfno_primary(@NotNull Java8Parser.MethodInvocation_lfno_primaryContext ctx);

  void enterArgumentList(@NotNull Java8Parser.ArgumentListContext ctx);
  void exitArgumentList(@NotNull Java8Parser.ArgumentListContext ctx);

  /**
   * The plain, _lf_primary and _lfno_primary forms are three separate pairs with three context
   * types. Code meant to cover them all sits in each handler or in a shared helper taking
   * ParserRuleContext.
   */
  void enterMethodReference(@NotNull Java8Parser.MethodReferenceContext ctx);
  void exitMethodReference(@NotNull Java8Parser.MethodReferenceContext ctx);

  void enterMethodReference_lf_primary(@NotNull Java8Parser.MethodReference_lf_primaryContext ctx);
  void exitMethodReference_lf_primary(@NotNull Java8Parser.MethodReference_lf_primaryContext ctx);

  void enterMethodReference_lfno_primary(@NotNull Java8Parser.MethodReference_lfno_primaryContext ctx);
  void exitMethodReference_lfno_primary(@NotNull Java8Parser.MethodReference_lfno_primaryContext ctx);

  void enterArrayCreationExpression(@NotNull Java8Parser.ArrayCreationExpressionContext ctx);
  void exitArrayCreationExpression(@NotNull Java8Parser.ArrayCreationExpressionContext ctx);

  void enterDimExprs(@NotNull Java8Parser.DimExprsContext ctx);
  void exitDimExprs(@NotNull Java8Parser.DimExprsContext ctx);

  void enterDimExpr(@NotNull Java8Parser.DimExprContext ctx);
  void exitDimExpr(@NotNull Java8Parser.DimExprContext ctx);

  void enterConstantExpression(@NotNull Java8Parser.ConstantExpressionContext ctx);
  void exitConstantExpression(@NotNull Java8Parser.ConstantExpressionContext ctx);

  /**
   * Bottom-up evaluation computes a node's value in its exit method, after its children's exits
   * have run. Storing each child's result in a ParseTreeProperty keyed by the child's ctx lets the
   * parent's exit read them. For example, if two children stored 2 and 3 and the node combines
   * them by adding, the parent's exit reads both and stores 5 for itself.
   */
  void enterExpression(@NotNull Java8Parser.ExpressionContext ctx);
  void exitExpression(@NotNull Java8Parser.ExpressionContext ctx);

  void enterLambdaExpression(@NotNull Java8Parser.LambdaExpressionContext ctx);
  void exitLambdaExpression(@NotNull Java8Parser.LambdaExpressionContext ctx);

  void enterLambdaParameters(@NotNull Java8Parser.LambdaParametersContext ctx);
  void exitLambdaParameters(@NotNull Java8Parser.LambdaParametersContext ctx);

  void enterInferredFormalParameterList(@NotNull Java8Parser.InferredFormalParameterListContext ctx);
  void exitInferredFormalParameterList(@NotNull Java8Parser.InferredFormalParameterListContext ctx);

  void enterLambdaBody(@NotNull Java8Parser.LambdaBodyContext ctx);
  void exitLambdaBody(@NotNull Java8Parser.LambdaBodyContext ctx);

  void enterAssignmentExpression(@NotNull Java8Parser.AssignmentExpressionContext ctx);
  void exitAssignmentExpression(@NotNull Java8Parser.AssignmentExpressionContext ctx);

  void enterAssignment(@NotNull Java8Parser.AssignmentContext ctx);
  void exitAssignment(@NotNull Java8Parser.AssignmentContext ctx);

  void enterLeftHandSide(@NotNull Java8Parser.LeftHandSideContext ctx);
  void exitLeftHandSide(@NotNull Java8Parser.LeftHandSideContext ctx);

  void enterAssignmentOperator(@NotNull Java8Parser.AssignmentOperatorContext ctx);
  void exitAssignmentOperator(@NotNull Java8Parser.AssignmentOperatorContext ctx);

  /**
   * The enter method runs before any callback for this node's children, so it cannot see values
   * those children will produce. Any decision that depends on them has to wait for the exit
   * method.
   */
  void enterConditionalExpression(@NotNull Java8Parser.ConditionalExpressionContext ctx);
  void exitConditionalExpression(@NotNull Java8Parser.ConditionalExpressionContext ctx);

  void enterConditionalOrExpression(@NotNull Java8Parser.ConditionalOrExpressionContext ctx);
  void exitConditionalOrExpression(@NotNull Java8Parser.ConditionalOrExpressionContext ctx);

  void enterConditionalAndExpression(@NotNull Java8Parser.ConditionalAndExpressionContext ctx);
  void exitConditionalAndExpression(@NotNull Java8Parser.ConditionalAndExpressionContext ctx);

  void enterInclusiveOrExpression(@NotNull Java8Parser.InclusiveOrExpressionContext ctx);
  void exitInclusiveOrExpression(@NotNull Java8Parser.InclusiveOrExpressionContext ctx);

  void enterExclusiveOrExpression(@NotNull Java8Parser.ExclusiveOrExpressionContext ctx);
  void exitExclusiveOrExpression(@NotNull Java8Parser.ExclusiveOrExpressionContext ctx);

  void enterAndExpression(@NotNull Java8Parser.AndExpressionContext ctx);
  void exitAndExpression(@NotNull Java8Parser.AndExpressionContext ctx);

  void enterEqualityExpression(@NotNull Java8Parser.EqualityExpressionContext ctx);
  void exitEqualityExpression(@NotNull Java8Parser.EqualityExpressionContext ctx);

  void enterRelationalExpression(@NotNull Java8Parser.RelationalExpressionContext ctx);
  void exitRelationalExpression(@NotNull Java8Parser.RelationalExpressionContext ctx);

  void enterShiftExpression(@NotNull Java8Parser.ShiftExpressionContext ctx);
  void exitShiftExpression(@NotNull Java8Parser.ShiftExpressionContext ctx);

  void enterAdditiveExpression(@NotNull Java8Parser.AdditiveExpressionContext ctx);
  void exitAdditiveExpression(@NotNull Java8Parser.AdditiveExpressionContext ctx);

  void enterMultiplicativeExpression(@NotNull Java8Parser.MultiplicativeExpressionContext ctx);
  void exitMultiplicativeExpression(@NotNull Java8Parser.MultiplicativeExpressionContext ctx);

  /**
   * A listener that visits only some node types can still leave the other methods empty. Every
   * method must exist on the implementing class, but an empty body lets the walker pass through
   * those nodes while still walking their children.
   */
  void enterUnaryExpression(@NotNull Java8Parser.UnaryExpressionContext ctx);
  void exitUnaryExpression(@NotNull Java8Parser.UnaryExpressionContext ctx);

  void enterPreIncrementExpression(@NotNull Java8Parser.PreIncrementExpressionContext ctx);
  void exitPreIncrementExpression(@NotNull Java8Parser.PreIncrementExpressionContext ctx);

  void enterPreDecrementExpression(@NotNull Java8Parser.PreDecrementExpressionContext ctx);
  void exitPreDecrementExpression(@NotNull Java8Parser.PreDecrementExpressionContext ctx);

  void enterUnaryExpressionNotPlusMinus(@NotNull Java8Parser.UnaryExpressionNotPlusMinusContext ctx);
  void exitUnaryExpressionNotPlusMinus(@NotNull Java8Parser.UnaryExpressionNotPlusMinusContext ctx);

  void enterPostfixExpression(@NotNull Java8Parser.PostfixExpressionContext ctx);
  void exitPostfixExpression(@NotNull Java8Parser.PostfixExpressionContext ctx);

  /**
   * The _lf_postfixExpression variant is a separate pair with its own context type from
   * PostIncrementExpression. A handler for one is not given nodes of the other's type.
   */
  void enterPostIncrementExpression(@NotNull Java8Parser.PostIncrementExpressionContext ctx);
  void exitPostIncrementExpression(@NotNull Java8Parser.PostIncrementExpressionContext ctx);

  void enterPostIncrementExpression_lf_postfixExpression(@NotNull Java8Parser.PostIncrementExpression_lf_postfixExpressionContext ctx);
  void exitPostIncrementExpression_lf_postfixExpression(@NotNull Java8Parser.PostIncrementExpression_lf_postfixExpressionContext ctx);

  void enterPostDecrementExpression(@NotNull Java8Parser.PostDecrementExpressionContext ctx);
  void exitPostDecrementExpression(@NotNull Java8Parser.PostDecrementExpressionContext ctx);

  void enterPostDecrementExpression_lf_postfixExpression(@NotNull Java8Parser.PostDecrementExpression_lf_postfixExpressionContext ctx);
  void exitPostDecrementExpression_lf_postfixExpression(@NotNull Java8Parser.PostDecrementExpression_lf_postfixExpressionContext ctx);

  /**
   * This is the last method declared, but declaration order has no effect. The walker calls these
   * methods according to the shape of the tree and each context's dispatch, not the order in which
   * they appear in this interface.
   */
  void enterCastExpression(@NotNull Java8Parser.CastExpressionContext ctx);
  void exitCastExpression(@NotNull Java8Parser.CastExpressionContext ctx);
}
