package modules.core.interaction;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import modules.core.statusEffects.MomentumStatusEffect;

/// Tracks and adjusts the player's current combat momentum status effect
/// If the player lands a physical attack while fighting unarmed, CombatMomentum is incremented
/// If any weapon is equipped, CombatMomentum is removed
/// Non-aggressive, non-physical and magic attacks leave CombatMomentum unchanged
public class PlayerGainsCombatMomentum implements IConsumes<PlayerAttackedEnemyEvent>, ISubscribes {
	private static final long serialVersionUID = 5183210333144423170L;

	private GameContextService service;

	public PlayerGainsCombatMomentum(GameContextService service) {
		
		this.service = service;
	}

	
	// status effects removed once the player is no longer unarmed
	private static final String[] MOMENTUM_STATUS_KEYS = {
		"momentum",
		"rapid_strikes_status",
		"quickfire_status",
		"flash_step_status",
		};
	
	@Override
	public void subscribe() {

		EventBus.subscribe(PlayerAttackedEnemyEvent.class, this);

		//clear momentum whenever an equipment change leaves the player armed
		PlayerGainsCombatMomentum parent = this; 
		// The anonymous consumer reaches back through parent. Every equip event is checked, and
		// momentum is cleared only when the player ends up armed.
		EventBus.subscribe(ItemEquipEvent.class, new IConsumes<ItemEquipEvent>() {
			@Override
			public void consumeEvent(ItemEquipEvent event) {
				
				parent.clearMomentumIfArmed();
			}
		});
	}

	
	private void clearMomentumIfArmed() {

		Entity player = this.service.player;
		StatusEffectsService statusEffectsService = this.service.statusEffectsService;
		
		
		// Still unarmed, so every momentum-related status is kept.
		if(player.equipmentComponent.isUnarmedCombat()) return;
		
		for(String key : MOMENTUM_STATUS_KEYS) {
			statusEffectsService.removeByKeyOrName(player, key);	
		}
	}

	@Override
	public void consumeEvent(PlayerAttackedEnemyEvent event) {
		
		Entity player = this.service.player;
		StatusEffectsService statusEffectsService = this.service.statusEffectsService;

		
		boolean isUnarmed = player.equipmentComponent.isUnarmedCombat();
		
		//only unarmed attacks build momentum
		if (!isUnarmed) return;

		
		// This stat only gates the gain. A qualifying hit always adds exactly 1 turn, whatever the
		// stat's size.
		double increase = player.statsComponent.getTotal("CombatMomentumIncrease");
		if(increase <= 0) return;
		
		AttackResult attackResult = event.attackResult;
		
		boolean isNonAggressive = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.NonAggressive);
		if(isNonAggressive) return;
		
		boolean isNonPhysical = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.NonPhysical);
		if(isNonPhysical) return;
		
		boolean isMagic = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.IsMagic);
		if(isMagic) return;
		
		
		
		// Only the first momentum effect is used if several share the key.
		ActiveStatusEffect momentumStatusEffect = statusEffectsService.getByKey(player, "momentum").stream().findFirst().orElse(null);
		
		
		// no momentum yet: start a new momentum status effect
		if(momentumStatusEffect == null) {
			MomentumStatusEffect newStatus = new MomentumStatusEffect();
			newStatus.recalculate(this.service);
			newStatus.doNotReduceNextTurn = true;
			
			momentumStatusEffect = newStatus;
			statusEffectsService.add(player, momentumStatusEffect);
			
			return;
		}
		
		// Assumes the "momentum" key only ever holds a MomentumStatusEffect. Any other type throws
		// ClassCastException here.
		MomentumStatusEffect statusEffect = (MomentumStatusEffect) momentumStatusEffect;
		
		statusEffect.doNotReduceNextTurn = true;
		statusEffect.turns++;
		
		//effect is capped as an upper bound limit
		int maximum = (int)player.statsComponent.getTotal("CombatMomentumLimit");
		// The limit is truncated to an int, so 3.9 acts as 3. With a limit of 3, turns go 3 to 4
		// and back to 3. A limit of 0 or less forces turns to that value.
		if(statusEffect.turns > maximum) {
			statusEffect.turns = maximum;
		}
		
		// Recalculates after the clamp so derived values match the final turn count.
		statusEffect.recalculate(this.service);
	}

}
