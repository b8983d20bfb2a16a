/*
 * Source-retained marker for methods, packages or types with a mandatory name and an optional
 * description; it never reaches class files.
 */
package dalrovel.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target ({ElementType.METHOD, ElementType.PACKAGE, ElementType.TYPE})
public @interface LocalizationUnit
{
	String name();
	String description() default "";
}
