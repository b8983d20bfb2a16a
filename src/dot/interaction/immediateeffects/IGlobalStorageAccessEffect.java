/*
 * Declares no members; implementing it only tags a type as an IStorageAccessEffect.
 */
package dot.interaction.immediateeffects;

public interface IGlobalStorageAccessEffect extends IStorageAccessEffect {
}
