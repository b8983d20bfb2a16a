/*
 * How a layer combines items: all, first only, or one weighted pick.
 */
package dalrovel.selection;

public enum SelectionLayerType {
    And, None, Or
}
