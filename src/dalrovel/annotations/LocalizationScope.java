/*
 * Source-only marker for methods, packages or types that carries a required name and an optional
 * description; the compiler drops it from class files.
 */
package dalrovel.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target ({ElementType.METHOD, ElementType.PACKAGE, ElementType.TYPE})
public @interface LocalizationScope
{
	String name();
	String description() default "";
}
