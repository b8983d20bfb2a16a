/*
 * Empty base interface with no methods, extended by the global and local storage tags.
 */
package dot.interaction.immediateeffects;

public interface IStorageAccessEffect {
}
