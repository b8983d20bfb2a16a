/*
 * Empty subinterface of IStorageAccessEffect; it adds no methods and serves only as a type tag.
 */
package dot.interaction.immediateeffects;

public interface ILocalStorageAccessEffect extends IStorageAccessEffect {
}
