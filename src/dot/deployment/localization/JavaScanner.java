/*
 * Scans parsed Java sources for localization calls named C, L, M, T or Tc and records each one,
 * with where it appears, in every localization bundle. Unit and scope names come from
 * LocalizationUnit, LocalizationScope and LocalizationUnitAndScope annotations, registered under
 * dotted paths such as package.Outer.Inner.method, and from __localizationUnit__ or
 * __localizationScope__ fields. Each visit method saves the unit, scope and name state, narrows it
 * for its subtree and restores it afterwards, so settings do not leak into sibling declarations.
 * Each compilation unit goes through process, which also collects source paths and the files
 * declaring each scope.
 */
package dot.deployment.localization;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.LiteralTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewArrayTree;
import com.sun.source.tree.PackageTree;
import com.sun.source.tree.StatementTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;
import com.sun.source.util.Trees;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.localization.LocalizationBundleBank;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizationUsage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;

public class JavaScanner extends TreePathScanner<Void, Void> {

	private final JavacTask javacTask;
	private final Trees trees;

	private final Types types;
	private final Elements elements;
	/**
	 * Map<String, Color>, Map<String, Font> and Map<String, Tuple<Color, Font>>; a C argument
	 * assignable to one of these is a style argument, not a format argument.
	 */
	private final TypeMirror colorMapType;
	private final TypeMirror fontMapType;
	private final TypeMirror formatMapType;

	/**
	 * Set by visitPackage and never restored, so it prefixes every path and usage for the rest of
	 * the unit.
	 */
	private String packageName;

	/**
	 * Copy of namePath taken at the innermost enclosing class: class names, plus a method name for
	 * a class declared inside a method, but not the method now being visited.
	 */
	private ArrayList<String> scopeNames;
	private String methodName;

	/**
	 * Simple names of enclosing classes and methods, outermost first; each visit pushes on entry
	 * and pops on exit.
	 */
	private final ArrayList<String> namePath = new ArrayList<>();

	/**
	 * Index of the next recorded call in the current method; with the method name it tells apart
	 * several calls in one method.
	 */
	private int usageCounter;

	@NotNull
	private String localizationUnit = "gui";

	@NotNull
	private String localizationScope = "gui";

	/**
	 * Dotted declaration path to the name its annotation gave; packages and classes look these up
	 * by longest prefix, methods by exact path.
	 */
	private final HashMap<String, String> localizationUnitMap = new HashMap<>();
	private final HashMap<String, String> localizationScopeMap = new HashMap<>();

	/**
	 * Scopes declared by annotations in the current unit only.
	 */
	private final ArrayList<String> localizationScopeList = new ArrayList<>();

	public final HashMap<String, String> unitDescriptionMap = new HashMap<>();
	public final HashMap<String, String> scopeDescriptionMap = new HashMap<>();

	public final ArrayList<String> sourceFilePathList = new ArrayList<>();

	public final HashMap<String, ArrayList<String>> scopeSourceFileMap = new HashMap<>();

	public JavaScanner(JavacTask task) {
		javacTask = task;
		trees = Trees.instance(task);

		types = task.getTypes();
		elements = task.getElements();

		// getTypeElement yields null for a type it cannot resolve, so Map, Tuple, String, Color
		// and Font must all be visible to the task.
		TypeElement mapElement = elements.getTypeElement("java.util.Map");
		TypeElement tupleElement = elements.getTypeElement("dalrovel.Tuple");
		TypeMirror stringType = elements.getTypeElement("java.lang.String").asType();
		TypeMirror colorType = elements.getTypeElement("java.awt.Color").asType();
		TypeMirror fontType = elements.getTypeElement("java.awt.Font").asType();

		colorMapType = types.getDeclaredType(mapElement, stringType, colorType);
		fontMapType = types.getDeclaredType(mapElement, stringType, fontType);
		formatMapType = types.getDeclaredType(mapElement, stringType,
				types.getDeclaredType(tupleElement, colorType, fontType)
		);
	}

	public void process(CompilationUnitTree cut) {
		localizationScopeList.clear();
		super.scan(cut, null);
		// Stores paths relative to the source root, e.g. "src/dot/Main.java" becomes
		// "dot/Main.java"; other paths stay unchanged.
		String sourceFile = cut.getSourceFile().getName().replaceFirst("^src/", "");
		sourceFilePathList.add(sourceFile);
		for (String scope : localizationScopeList) {
			scopeSourceFileMap.computeIfAbsent(scope, s -> new ArrayList<>()).add(sourceFile);
		}
	}

	/**
	 * The prefix test is a plain string test, not split at dots. Example: with unit registrations
	 * "dot" to "core" and "dot.gui" to "menus", text "dot.gui.Panel" gets "menus", as "dot.gui" is
	 * the longer match.
	 */
	private void setUpUnitScope(String text) {
		// Units and scopes registered for the longest matching path prefix apply

		// Set unit
		{
			String value = null;
			String key = "";
			for (Map.Entry<String, String> entry : localizationUnitMap.entrySet()) {
				String pkg = entry.getKey();

				boolean isSuitable = true;
				{
					isSuitable = isSuitable
								 && text.startsWith(pkg)
								 && pkg.length() > key.length();
				}

				if (isSuitable) {
					value = entry.getValue();
					key = pkg;
				}
			}

			// With no match the unit stays as the enclosing declaration left it.
			if (value != null) {
				localizationUnit = value;
			}
		}

		// Set scope
		{
			// The same search over scope registrations, independent of the unit result.
			String value = null;
			String key = "";
			for (Map.Entry<String, String> entry : localizationScopeMap.entrySet()) {
				String pkg = entry.getKey();

				boolean isSuitable = true;
				{
					isSuitable = isSuitable
								 && text.startsWith(pkg)
								 && pkg.length() > key.length();
				}

				if (isSuitable) {
					value = entry.getValue();
					key = pkg;
				}
			}

			if (value != null) {
				localizationScope = value;
			}
		}
	}

	/**
	 * Records each unit or scope annotation's name under the path text and merges its description;
	 * callers then apply it through setUpUnitScope or an exact lookup.
	 */
	private void parseAnnotations(String text, List<? extends AnnotationTree> annotations) {
		for (AnnotationTree annotation : annotations) {
			// Annotation types must be written as simple names, since a qualified one such as
			// @java.lang.Deprecated is not an IdentifierTree and this cast throws.
			IdentifierTree identifier = (IdentifierTree) annotation.getAnnotationType();

			Name name = identifier.getName();
			String nameText = name.toString();
			List<? extends ExpressionTree> arguments = annotation.getArguments();

			boolean isUnit = nameText.equals("LocalizationUnit");
			boolean isScope = nameText.equals("LocalizationScope");

			if (nameText.equals("LocalizationUnitAndScope")) {
				isUnit = true;
				isScope = true;
			}

			if (!isScope && !isUnit) {
				continue;
			}

			if (arguments.size() < 1) {
				continue;
			}

			ExpressionTree argument = arguments.get(0);

			// Both @LocalizationScope("menus") and @LocalizationScope(value = "menus") work; any
			// other form, such as a constant reference, skips the annotation.
			LiteralTree litArg;
			if (argument instanceof LiteralTree literal) {
				litArg = literal;
			} else if (argument instanceof AssignmentTree assignment) {
				litArg = (LiteralTree) assignment.getExpression();
			} else {
				continue;
			}

			String argValue = (String) litArg.getValue();

			String description = "";
			if (arguments.size() > 1) {
				ExpressionTree argument2 = arguments.get(1);
				LiteralTree litArg2 = null;
				if (argument2 instanceof LiteralTree literal) {
					litArg2 = literal;
				} else if (argument2 instanceof AssignmentTree assignment) {
					litArg2 = (LiteralTree) assignment.getExpression();
				}

				if (litArg2 != null) {
					description = (String) litArg2.getValue();
				}
			}

			// Example: unit "menus" first seen with "" stores ""; a later "Menu texts" replaces
			// it; afterwards "Dialogs" throws, while "Menu texts" or "" change nothing.
			if (isUnit) {
				String existingDescription = unitDescriptionMap.get(argValue);
				if (existingDescription == null) {
					unitDescriptionMap.put(argValue, description);
				} else if (!description.isBlank()) {
					if (!existingDescription.isBlank()) {
						if (!existingDescription.equals(description)) {
							throw new RuntimeException(
									"Overwriting description for localization unit '"
									+ argValue + "'."
							);
						}
					}
					unitDescriptionMap.put(argValue, description);
				}
				localizationUnitMap.put(text, argValue);
			}

			if (isScope) {
				String existingDescription = scopeDescriptionMap.get(argValue);
				if (existingDescription == null) {
					scopeDescriptionMap.put(argValue, description);
				} else if (!description.isBlank()) {
					if (!existingDescription.isBlank()) {
						if (!existingDescription.equals(description)) {
							throw new RuntimeException(
									"Overwriting description for localization scope '"
									+ argValue + "'."
							);
						}
					}
					scopeDescriptionMap.put(argValue, description);
				}
				localizationScopeMap.put(text, argValue);
				// Read by process to fill scopeSourceFileMap once the unit is scanned.
				localizationScopeList.add(argValue);
			}
		}
	}

	/**
	 * The class declarations are siblings of the package node, so they are visited after this
	 * restore; they find the package registration again through the longest-prefix match in
	 * visitClass.
	 */
	@Override
	public Void visitPackage(PackageTree pkg, Void p) {
		ExpressionTree packageNameExpr = pkg.getPackageName();
		String packageName = packageNameExpr.toString();
		this.packageName = packageName;

		String oldScope = this.localizationScope;
		String oldUnit = this.localizationUnit;

		parseAnnotations(packageName, pkg.getAnnotations());
		setUpUnitScope(packageName);

		Void r = super.visitPackage(pkg, p);

		this.localizationScope = oldScope;
		this.localizationUnit = oldUnit;

		return r;
	}

	@Override
	public Void visitClass(ClassTree clazz, Void p) {
		Name nameExpr = clazz.getSimpleName();
		String name = nameExpr.toString();
		ArrayList<String> oldScopeNames = this.scopeNames;
		String oldMethodName = this.methodName;
		// An anonymous class pushes an empty name.
		namePath.add(name);
		this.scopeNames = new ArrayList<>(namePath);
		this.methodName = "";

		// Only an outermost class does this, so each one passes its package and simple name to
		// clearUsages on every entry of every bundle before any usage inside it is recorded.
		if (namePath.size() == 1) {
			// Clear local usages
			LocalizationBundleBank.instance
					.items
					.values()
					.stream()
					.flatMap(b -> b.localizationDataMap.values().stream())
					.forEach(
							v -> v.clearUsages(packageName, name)
					);
		}

		String oldScope = this.localizationScope;
		String oldUnit = this.localizationUnit;

		// Example: Inner nested in Outer in package dot.gui gives "dot.gui.Outer.Inner"; a local
		// class Local declared in Outer's method run gives "dot.gui.Outer.run.Local".
		String text = packageName + "." + String.join(".", scopeNames);

		parseAnnotations(text, clazz.getModifiers().getAnnotations());
		setUpUnitScope(text);

		List<? extends Tree> members = clazz.getMembers();
		// Marker fields are read after setUpUnitScope, so they win over annotations; only direct
		// members are checked, the initializer must be a literal string, and the change lasts
		// until this class is left.
		for (Tree member : members) {
			if (member instanceof VariableTree var) {
				Name varNameExpr = var.getName();
				String varName = varNameExpr.toString();
				switch (varName) {
					case "__localizationScope__":
						LiteralTree initializationExpr = (LiteralTree) var.getInitializer();
						this.localizationScope = (String) initializationExpr.getValue();
						break;
					case "__localizationUnit__":
						LiteralTree initializationExpr2 = (LiteralTree) var.getInitializer();
						this.localizationUnit = (String) initializationExpr2.getValue();
						break;
				}
			}
		}

		Void r = super.visitClass(clazz, p);
		// Restored so that later members of the outer class see the outer path.
		namePath.remove(namePath.size() - 1);
		this.scopeNames = oldScopeNames;
		this.methodName = oldMethodName;

		this.localizationScope = oldScope;
		this.localizationUnit = oldUnit;

		return r;
	}


	@Override
	public Void visitMethod(MethodTree method, Void p) {
		Name nameExpr = method.getName();
		String name = nameExpr.toString();
		String oldMethodName = this.methodName;
		int oldUsageCounter = this.usageCounter;
		this.methodName = name;
		namePath.add(name);

		String oldScope = this.localizationScope;
		String oldUnit = this.localizationUnit;

		// Example: method draw of class Outer in package dot.gui gives "dot.gui.Outer.draw".
		String text = packageName + "." + String.join(".", namePath);

		parseAnnotations(text, method.getModifiers().getAnnotations());
		// Methods get no prefix search: only a registration on this exact path changes unit or
		// scope, otherwise the class values stay.
		String methodUnit = localizationUnitMap.get(text);
		if (methodUnit != null) {
			localizationUnit = methodUnit;
		}
		String methodScope = localizationScopeMap.get(text);
		if (methodScope != null) {
			localizationScope = methodScope;
		}

		// Numbering restarts at 0 per method and the saved count is put back after, so methods of
		// a local or anonymous class do not shift the numbering of the method around them.
		usageCounter = 0;
		Void r = super.visitMethod(method, p);
		namePath.remove(namePath.size() - 1);
		this.methodName = oldMethodName;
		this.usageCounter = oldUsageCounter;

		this.localizationScope = oldScope;
		this.localizationUnit = oldUnit;
		return r;
	}

	/**
	 * Walks up from the current call, keeping the last StatementTree seen, until the first
	 * enclosing block, or a class once a statement is found. Example: for foo(L("Hi")); in a
	 * method body the walk passes both calls and the expression statement and returns that
	 * statement; for if (c) return L("x"); it returns the whole if; for a field initializer, the
	 * variable declaration.
	 */
	private String getStatementString() {
		Tree statement = null;
		TreePath pathIter = getCurrentPath();
		while (pathIter != null) {
			Tree node = pathIter.getLeaf();
			if (node instanceof BlockTree
				|| (node instanceof ClassTree && statement != null)) {
				break;
			}
			if (node instanceof StatementTree) {
				statement = node;
			}
			pathIter = pathIter.getParentPath();
		}

		assert statement != null;
		String statementPretty = statement.toString();
		statementPretty = StringUtils.standardMultiline(statementPretty);

		return statementPretty;
	}

	/**
	 * For __value__("Sv") with name "__value__" this returns "Sv", also when the call is
	 * qualified, as in GameContextService.LocalizationValue.__value__("Sv"). The first argument
	 * must be a literal.
	 */
	private static String getCalledLiteralString(ExpressionTree e, String name) {
		if (e instanceof MethodInvocationTree methodCall) {
			ExpressionTree methodExpr = methodCall.getMethodSelect();
			Name identifierNameExpr = null;
			if (methodExpr instanceof IdentifierTree identifier) {
				identifierNameExpr = identifier.getName();
			} else if (methodExpr instanceof MemberSelectTree member) {
				identifierNameExpr = member.getIdentifier();
			}
			if (identifierNameExpr != null) {
				List<? extends ExpressionTree> args = methodCall.getArguments();
				String identifierName = identifierNameExpr.toString();
				if (identifierName.equals(name)
					&& !args.isEmpty()) {
					LiteralTree valueLit = (LiteralTree) args.get(0);
					return (String) valueLit.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Consumes a leading marker call named argumentName from exprs and returns its literal, else
	 * defaultValue; the removal tells the caller it was used. A marker in any later position goes
	 * to Utils.NOT_IMPLEMENTED_YET. Example: for [__value__("Sv"), __description__("Menu")] the
	 * "__value__" call returns "Sv" and leaves [__description__("Menu")].
	 */
	private static String checkExtraArguments(ArrayList<? extends ExpressionTree> exprs,
											  String argumentName, String defaultValue) {
		if (exprs.isEmpty()) {
			return defaultValue;
		} else {
			ExpressionTree firstArgExpr = exprs.get(0);

			String name = getCalledLiteralString(firstArgExpr, argumentName);

			for (ExpressionTree remainingExpr : exprs.subList(1, exprs.size())) {
				String name2 = getCalledLiteralString(remainingExpr, argumentName);
				if (name2 != null) {
					Utils.NOT_IMPLEMENTED_YET();
				}
			}
			if (name != null) {
				exprs.remove(0);
				return name;
			} else {
				return defaultValue;
			}
		}
	}

	/**
	 * Matches calls by simple method name alone, whatever they resolve to, and returns true only
	 * when a usage was recorded.
	 */
	private boolean checkMethodInvocation(MethodInvocationTree node) {
		ExpressionTree methodNameExpr = node.getMethodSelect();
		Name methodNameName;
		if (methodNameExpr instanceof IdentifierTree methodNameIdentifier) {
			methodNameName = methodNameIdentifier.getName();
		} else if (methodNameExpr instanceof MemberSelectTree methodNameMember) {
			methodNameName = methodNameMember.getIdentifier();
		} else {
			return (Boolean) Utils.NOT_IMPLEMENTED_YET();
		}

		String methodName = methodNameName.toString();
		List<? extends ExpressionTree> args = node.getArguments();

		if ((methodName.equals("C") || methodName.equals("L") || methodName.equals("M") || methodName.equals("T") || methodName.equals("Tc")) && !args.isEmpty()) {
			String value = null;
			ExpressionTree firstArgExpr = args.get(0);
			if (firstArgExpr instanceof LiteralTree literalTree) {
				Object obj = literalTree.getValue();

				if (!(obj instanceof String)) {
					return false;
				}

				value = (String) obj;
			} else if (firstArgExpr instanceof MemberSelectTree member) {
				if (!methodName.equals("M")) {
					return false;
				}
				Name firstArgNameExpr = member.getIdentifier();
				value = firstArgNameExpr.toString();
			}

			if (value == null) {
				return false;
			} else {
				// Mutable copy of the arguments after the text, since checkExtraArguments removes
				// markers it consumes.
				ArrayList<? extends ExpressionTree> exprs = new ArrayList<>(args.subList(1, args.size()));

				// The lookup order means __value__ must precede __description__. Example:
				// M("Save", __value__("Sv"), __description__("Menu")) gives "Sv" and "Menu";
				// without markers valueExtra is the text itself.
				String valueExtra = checkExtraArguments(exprs, "__value__", value);
				String description = checkExtraArguments(exprs, "__description__", "");

				// C may take up to three optional style arguments before its format arguments, in
				// the order colour map, font map, format map, each dropped when assignable.
				// Example: C("Hi %s", colors, name) drops colors and keeps [name].
				if (methodName.equals("C")) {
					TreePath path = this.getCurrentPath();
					for (TypeMirror type : new TypeMirror[]{colorMapType, fontMapType, formatMapType}) {
						if (exprs.isEmpty()) {
							break;
						}

						ExpressionTree firstExtraArgExpr = exprs.get(0);
						TypeMirror firstExtraArgType = trees.getTypeMirror(new TreePath(path, firstExtraArgExpr));
						if (types.isAssignable(firstExtraArgType, type)) {
							exprs.remove(0);
						}
					}
				}

				boolean checkFormat = methodName.equals("C") || methodName.equals("L") || methodName.equals("T");

				// An explicit array, as in L("%1$s %2$s", new Object[] { a, b }), holds the format
				// arguments itself.
				int argumentCount = exprs.size();
				if (argumentCount == 1 && exprs.get(0) instanceof NewArrayTree array && array.getInitializers() != null) {
					argumentCount = array.getInitializers().size();
				}

				// Runs only when arguments remain; formatting with null placeholders throws on a
				// reference past the count, such as "%2$s" with one argument.
				if (!exprs.isEmpty() && checkFormat) {
					try {
						String.format(value, new Object[argumentCount]);
					} catch (Exception e) {
						Utils.NOT_IMPLEMENTED_YET();
					}
				}

				// value is assigned in several branches, so it is not effectively final and the
				// lambda needs this copy.
				String rawValue = value;

				String statementPretty = getStatementString();

				System.out.println(packageName + " / " + scopeNames + " / " + this.methodName + "():");
				System.out.println("  " + statementPretty);
				System.out.println("  " + rawValue);

				String descriptionNormalized = StringUtils.normalizeMultiline(description, 100, 75);

				// Locates the call by package, class path, method and index within the method,
				// with the statement text and the unit and scope in force.
				LocalizationUsage localizationUsage = new LocalizationUsage(
						packageName, String.join(".", scopeNames),
						this.methodName,
						usageCounter, statementPretty,
						localizationUnit, localizationScope, descriptionNormalized
				);

				LocalizationBundleBank
						.instance
						.items
						.values()
						.forEach(
								b -> b.updateKey(rawValue, valueExtra, descriptionNormalized, localizationUsage)
						);

				usageCounter++;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the call, then descends into its arguments, so a call like L(...) nested in another
	 * call's arguments is found too.
	 */
	@Override
	public Void visitMethodInvocation(MethodInvocationTree node, Void p) {
		checkMethodInvocation(node);
		return super.visitMethodInvocation(node, p);
	}

	/**
	 * Runtime counterparts of the scanned calls; the description marker has no effect here.
	 */
	public static String M(String value) {
		return value;
	}

	public static String M(String value, Object... args) {
		return StringUtils.format(value, args);
	}

	/**
	 * Example: with GameSettings.localizationDisabled set, text "Save" with a LocalizationValue
	 * holding "Sv" returns "Sv"; otherwise "Save".
	 */
	public static String M(String value, GameContextService.LocalizationValue actualValue) {
		if (GameSettings.localizationDisabled) {
			return actualValue.value;
		} else {
			return value;
		}
	}

	/**
	 * The text is chosen first, so the format arguments apply to whichever text was chosen.
	 */
	public static String M(String value, GameContextService.LocalizationValue __value__, Object... args) {
		value = M(value, __value__);
		return StringUtils.format(value, args);
	}

	public static String M(String actualValue, GameContextService.LocalizationDescription __ignored__) {
		return M(actualValue);
	}

	public static String M(String actualValue, GameContextService.LocalizationValue __value__, GameContextService.LocalizationDescription __ignored__) {
		return M(actualValue, __value__);
	}

	public static String M(String actualValue, GameContextService.LocalizationValue __value__, GameContextService.LocalizationDescription __ignored__, Object... args) {
		return M(actualValue, __value__, args);
	}

	public static String M(String actualValue, GameContextService.LocalizationDescription __ignored__, Object... args) {
		return M(actualValue, args);
	}

	/**
	 * Non-string values pass through; String arguments pick the more specific String overloads.
	 */
	public static <T> T M(T value) {
		return value;
	}

	public static <T> T M(T value, GameContextService.LocalizationDescription __ignored__) {
		return M(value);
	}

}
