/*
 * Stat families that an item stat interceptor can target through its type field.
 */
package dot.data.statinterceptors;

public enum ItemStatInterceptorType {
	ItemUseSpeed, PlayerPrice, ShopPrice, WeightModifier, StatusEffectTurns, WeaponStat, StandardStat
}
