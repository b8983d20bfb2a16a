/*
 * Handles a creature's death. On each EntityDiedEvent it first runs the entity's death effects.
 * Unless the entity carries an ethereal or illusion status effect, it then gathers item stacks
 * from four sources into one list and drops them all at a single valid map position near the body.
 * Sources are added in order: rolled equipment, ContainsLootComponent items, a generated loot
 * table, then the DeathComponent's fixed items. An EntityDroppedItemsEvent announces the list only
 * when something was actually dropped.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemCollection;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemPriceDetails;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.data.loottable.LootTable;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.DeathComponent;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.events.EntityDiedEvent;
import dot.events.EntityDroppedItemsEvent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;
import dot.tilemap.TileMap;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class MonsterDropsItems implements IConsumes<EntityDiedEvent>, ISubscribes {

	private static final long serialVersionUID = 4327936526629553560L;

	private GameContextService service;

	/** @param service 		The game context service. */
	public MonsterDropsItems(final GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(EntityDiedEvent.class, this);
	}

	@Override
	public void consumeEvent(final EntityDiedEvent event) {
		final TileMap activeMap = service.activeMap;
		final ItemInteractionService itemInteractionService = service.itemInteractionService;
		final StatusEffectsService statusEffectsService = service.statusEffectsService;

		final Entity entity = event.entity;

		// Safety check
		if (entity == null) {
			Logger.warning("No dead entity to process.");
			return;
		}

		// Handle death effects, even if entity drops no items
		handleDeathEffects(entity);

		// Don't drop items if the entity was ethereal
		ActiveStatusEffect ethereal = statusEffectsService.getFirstByKey(entity, "ethereal");
		if (ethereal != null) {
			return;
		}

		// Don't drop items if the entity was an illusion
		ActiveStatusEffect illusion = statusEffectsService.getFirstByKey(entity, "illusion");
		if (illusion != null) {
			return;
		}

		// Get item drops from various sources
		final ArrayList<ItemStack> drops = new ArrayList<>();
		handleEquipmentDrop(entity, drops);
		handleLootComponentDrop(entity, drops);
		handleLootTableDrop(entity, drops);
		handleSpecificItemDrop(entity, drops);

		if (drops.isEmpty()) {
			return;
		}

		// Find a valid drop position near the entity
		MapPosition dropPosition = entity.getMapPosition();
		// getValidPositionInsideOut may return null; then nothing is dropped and no event is
		// fired, although death effects have already run.
		dropPosition = activeMap.getValidPositionInsideOut(dropPosition);
		if (dropPosition == null) {
			return;
		}

		// Drop all items
		for (final ItemStack drop : drops) {
			itemInteractionService.dropItem(dropPosition, drop);
		}

		// Announce the dropped items
		EventBus.fire(new EntityDroppedItemsEvent(drops, entity));
	}

	/**
	 * Public and static so death effects can be run with any GameContextService outside the
	 * EntityDiedEvent path. DeathComponent on-death effects run first, then its conditional
	 * effects, then the creature's monster death effects; each list is skipped when null.
	 */
	public static void handleDeathEffects(final GameContextService service, final Entity entity) {
		final ImmediateEffectService immediateEffectService = service.immediateEffectService;

		// Safety check
		if (entity == null) {
			Logger.warning("No entity to handle death effects for.");
			return;
		}

		// Handle death-specific effects
		final DeathComponent deathComponent = entity.deathComponent;
		if (deathComponent != null) {
			final ArrayList<ImmediateEffectReference> onDeathEffects = deathComponent.onDeathEffects;
			if (onDeathEffects != null) {
				immediateEffectService.execute(onDeathEffects, entity);
			}

			final ArrayList<ConditionalImmediateEffect> conditionalEffects = deathComponent.conditionalEffects;
			if (conditionalEffects != null) {
				immediateEffectService.executeConditionals(conditionalEffects, entity);
			}
		}

		// Handle monster-specific death effects
		final CreatureComponent monsterComponent = entity.monsterComponent;
		if (monsterComponent != null) {
			final ArrayList<ConditionalImmediateEffect> deathEffects = monsterComponent.monster.deathEffects;
			if (deathEffects != null) {
				immediateEffectService.executeConditionals(deathEffects, entity);
			}
		}
	}

	private void handleDeathEffects(final Entity entity) {
		handleDeathEffects(service, entity);
	}

	/**
	 * Adds the DeathComponent's fixed item stacks as they are, with no roll and no condition
	 * change.
	 */
	private void handleSpecificItemDrop(final Entity entity, final ArrayList<ItemStack> drops) {

		final DeathComponent dropItemsOnDeathComponent = entity.deathComponent;
		if (dropItemsOnDeathComponent == null) {
			return;
		}

		final ItemCollection dropItems = dropItemsOnDeathComponent.items;
		if (dropItems.items.isEmpty()) {
			return;
		}

		drops.addAll(dropItems.items);
	}

	private void handleLootTableDrop(final Entity entity, final ArrayList<ItemStack> loot) {
		final DeathComponent dropItemsOnDeathComponent = entity.deathComponent;
		if (dropItemsOnDeathComponent == null) {
			return;
		}

		final LootTable itemDrop = dropItemsOnDeathComponent.itemDrop;
		if (itemDrop == null) {
			return;
		}

		// generateLoot is called once per death and whatever it returns is appended.
		final ArrayList<ItemStack> drops = itemDrop.generateLoot();
		loot.addAll(drops);
	}

	private void handleLootComponentDrop(final Entity entity, final ArrayList<ItemStack> loot) {
		final ContainsLootComponent containsLootComponent = entity.containsLootComponent;
		if (containsLootComponent == null) {
			return;
		}

		// Appended without rolls, cannotDrop checks or condition changes.
		final ArrayList<ItemStack> itemDrop = containsLootComponent.items;
		loot.addAll(itemDrop);
	}

	private void handleEquipmentDrop(final Entity entity, final ArrayList<ItemStack> loot) {
		final EquipmentComponent equipmentComponent = entity.equipmentComponent;
		if (equipmentComponent == null) {
			return;
		}

		// Don't drop items
		if (equipmentComponent.doNotDropItems) {
			return;
		}

		// Copied before shuffling so the component's own order is left alone; the copy is shallow,
		// so condition changes below alter the same ItemStack objects the component holds.
		final ArrayList<ItemStack> clonedList = new ArrayList<>(equipmentComponent.equippedItems);
		Utils.shuffle(clonedList);

		// Divisor for the drop chance: odds are 1 / (baseRoll + price penalty), and baseRoll grows
		// by one after each rolled drop.
		double baseRoll = 3; // Starts at 1/3 chance

		for (final ItemStack equipment : clonedList) {

			final ItemData itemData = equipment.itemData;

			// Always skip items that cannot drop
			if (itemData.cannotDrop) {
				continue;
			}

			// Always drop unique items
			if (itemData.tags.contains("unique")) {
				loot.add(equipment);
				continue;
			}

			// Scale roll by price tiers
			{
				double smallScaleSize = 400;
				double smallScaleMultiplier = 0.02;

				double largeScaleSize = 4000;
				double largeScaleMultiplier = 0.005;

				// With baseRoll 3 and standardPrice 1000: small part min(1000, 400) * 0.02 = 8,
				// large part min(600, 4000) * 0.005 = 3, penalty 14, odds 1/14. A free item keeps
				// odds 1/3; from price 4400 up the penalty caps at baseRoll + 28.
				double itemPenalty = baseRoll;

				final ItemPriceDetails priceDetails = itemData.priceDetails;
				// Items without price details are rolled at 1 / baseRoll.
				if (priceDetails != null) {
					{
						double small = Math.min(priceDetails.standardPrice, smallScaleSize);
						double smallScalePenalty = small * smallScaleMultiplier;
						itemPenalty += smallScalePenalty;
					}

					{
						double large = Math.max(0, priceDetails.standardPrice - smallScaleSize);
						large = Math.min(large, largeScaleSize);
						double largeScalePenalty = large * largeScaleMultiplier;
						itemPenalty += largeScalePenalty;
					}
				}

				double odds = 1.0 / itemPenalty;

				if (!Utils.roll(odds)) {
					continue;
				}
			}

			// Set broken/damaged condition
			final ItemRepairInfo repairInfo = itemData.repairInfo;
			// Only items with repair info that can break get a new condition, either 0 or a random
			// value between 0.1 and 0.8; the rest keep their condition.
			if (repairInfo != null && !repairInfo.neverBreaks) {
				int random = Utils.randInt(1, 3);
				if (random < 3) {
					equipment.condition = 0; // 2/3 chance to set broken
				} else {
					equipment.condition = Utils.randDouble(0.1, 0.8); // 1/3 chance to be slightly damaged
				}
			}

			// Each item drop makes the next one less likely
			baseRoll += 1;

			// Drop the item
			loot.add(equipment);
		}
	}

}
