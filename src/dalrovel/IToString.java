/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package dalrovel;

public interface IToString {
}
