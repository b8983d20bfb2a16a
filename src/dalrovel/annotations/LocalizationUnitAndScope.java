/*
 * Source-only marker on methods, packages or types that takes a required name and an optional
 * description; it is discarded at compile time.
 */
package dalrovel.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target ({ElementType.METHOD, ElementType.PACKAGE, ElementType.TYPE})
public @interface LocalizationUnitAndScope
{
	String name();
	String description() default "";
}
