/*
 * Summons a translucent, peaceful copy of the player on the tile that the player's last attack
 * jumped from. The copy wears the player's equipment and shares the player's sprite body. execute
 * reads that tile from the last player attack combat context and checks that it is walkable. It
 * also checks that the despawn status effect and the shadow monster definitions exist, then
 * builds, styles, tags and places the entity. Each failed check returns true without creating
 * anything, and checkRequirements registers the same two keys that execute looks up.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.combat.animation.CombatContext;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.items.ItemStack;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.interaction.SpriteRefreshService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class SummonPlayerShadow implements ImmediateEffectFactory, IHasRequirements {
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("SummonPlayerShadow", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params tool) {
		EntityPlacerService entityPlacerService = contextService.entityPlacerService;
		EntityCreationService entityCreationService = contextService.entityCreationService;
		Entity player = contextService.player;
		StatusEffectsService statusEffectsService = contextService.statusEffectsService;
		SpriteRefreshService spriteRefreshService = contextService.spriteRefreshService; 
		
		// The shadow's tile comes from the most recent player attack, so without a recorded attack
		// there is no position to use.
		CombatContext context = contextService.lastPlayerAttackCombatContext;
		if (context == null)
			return true;
		
		MapPosition selectedPosition = context.jumpStartTile;
		if (selectedPosition == null)
			return true;
		
		TileMap activeMap = contextService.activeMap;
		if (!activeMap.isWalkable(selectedPosition.x, selectedPosition.y))
			return true;
		
		StatusEffectDefinition despawnStatusEffect = StatusEffectBank.instance.getSafe("shadow_mirage_despawn");
		if (despawnStatusEffect == null)
			return true;
		
		Monster monster = MonsterBank.instance.getSafe("shadow_mirage");
		if (monster == null)
			return true;
		
		byte playerAlignment = player.alignmentComponent.alignment;
		int playerFactionId = player.alignmentComponent.factionId;
		ArrayList<ItemStack> playerEquippedItems = player.equipmentComponent.equippedItems;
		
		// The monster is created at the jump start tile, and the lines below overwrite its stats,
		// transparency, equipment and body before it is placed.
		Entity shadowEntity = entityCreationService.monster(monster, selectedPosition, null); 
		shadowEntity.statsComponent.setBase(DefinedStatModifiers.IsPeaceful, 1); 
		shadowEntity.statsComponent.setBase(DefinedStatModifiers.IsShadow, 1);
		shadowEntity.imageRenderComponent.alpha = 0.6f;
		shadowEntity.mapSpatialComponent.disableAlphaReset = true;  
		shadowEntity.equipmentComponent = new EquipmentComponent(); 												//Clone player equipped items
		// The list is a new ArrayList, so later adds or removes on either side don't reach the
		// other, but the ItemStack objects inside are the same instances the player holds.
		shadowEntity.equipmentComponent.equippedItems = new ArrayList<ItemStack>(playerEquippedItems);
		shadowEntity.equipmentComponent.doNotDropItems = true;
		// The sprite body is shared by reference with the player, not copied, and the sprite
		// refresh then runs on the shadow with that shared body.
		shadowEntity.spriteBodyComponent = player.spriteBodyComponent;	
		spriteRefreshService.refreshHumanSprite(shadowEntity);

		// The despawn status effect is applied with a null second argument, and it is applied
		// before the entity is placed on the map.
		statusEffectsService.applyEffectsFromDefinition(shadowEntity, null, despawnStatusEffect);
		entityPlacerService.placeSimpleEntity(shadowEntity);
		return true;	
	}

	@Override
	public String getDescription(GameContextService contextService, Params tool) {
		return null;
	}

	@Override
	public void checkRequirements() {
		StatusEffectBank.instance.checkRequirement("shadow_mirage_despawn");
		MonsterBank.instance.checkRequirement("shadow_mirage");
		
	}
}
