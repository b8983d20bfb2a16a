/*
 * Reads monster XML and builds one Monster per entry, registering it in MonsterBank by key.
 * loadMonster starts either from a copy of an already-registered monster named by clone or from a
 * new Monster. It then overwrites only the fields the XML supplies, so a clone target must be
 * defined earlier in the same file or in a file loaded before. Traits, behaviors, abilities, sound
 * packs, loot tables, body parts, items, images and stat modifier types are looked up as each
 * monster is read, so their banks need data first. Lists and maps each follow their own
 * replace-or-merge rule, noted where they are filled.
 */
package dot.loading.fileloader;

import dot.data.ImageBank;
import dot.data.MonsterRenderMode;
import dot.data.StatModifier;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.MonsterAbilityData;
import dot.data.behavior.BehaviorFactoryBank;
import dot.data.debug.GameSettings;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.loottable.LootTableBank;
import dot.data.monsterbehavior.MonsterBehaviorBank;
import dot.data.monsters.BehaviorDefinition;
import dot.data.monsters.BodyData;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.sounds.MonsterSoundPackBank;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.traits.MonsterTrait;
import dot.data.traits.MonsterTraitBank;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.ModifierXml;
import dot.loading.xml.monsters.MonsterBehaviorXml;
import dot.loading.xml.monsters.MonsterHumanXml;
import dot.loading.xml.monsters.MonsterXml;
import dot.loading.xml.monsters.MonstersXml;
import dot.loading.xml.monsters.RenderModeXml;
import dot.mapgen3.Feature;
import dot.render.AnimationContext;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class MonstersFileLoader implements IFileLoader
{
	/**
	 * Null when the no-argument constructor is used, so only load(MonsterXml[]) and loadMonster
	 * apply then.
	 */
	private String file;
	
	@Override
	public String getFile()
	{
		return file;
	}

	public MonstersFileLoader(String file)
	{
		this.file = file;
	}

	public MonstersFileLoader()
	{
	}

	@Override
	public void load()
	{
		MonstersXml data = null;
		
		if(GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + this.file, MonstersXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(this.file, MonstersXml.class);
		}
		
		if(data.monsters == null)
		{
			throw new RuntimeException(this.file + " contains no monsters");
		}

		for(MonsterXml monster : data.monsters)
		{
			loadMonster(monster);
		}
	}
	
	public void load(MonsterXml[] monstersXml)
	{
		for(MonsterXml monsterXml : monstersXml)
		{
			loadMonster(monsterXml);
		}
	}
	
	public void loadMonster(MonsterXml monsterXml)
	{
		Monster newMonster = null;
		
		// Recorded so the modifier step can replace inherited modifiers of the same type instead
		// of stacking them.
		boolean didClone = false;
		if(monsterXml.clone != null)
		{
			didClone = true;
			// The clone key must already be in MonsterBank, which makes the order of entries and
			// files significant.
			Monster clone = MonsterBank.instance.get(monsterXml.clone);

			newMonster = clone.copy();
		}
		else
		{
			newMonster = new Monster();
		}

		newMonster.key = monsterXml.key;
		
		// "none" wipes the inherited traits. A list adds to them rather than replacing them, so a
		// clone keeps its parent's traits plus the new ones.
		if(StringUtils.isEqual(monsterXml.traits, "none"))
		{
			newMonster.traits.clear();
		}
		else if(monsterXml.traits != null)
		{
			ArrayList<String> traits = LoadUtil.readStrings(monsterXml.traits);
			for(String traitKey : traits)
			{
				// Hyphens are removed only for the lookup, and the stored key keeps them:
				// "-armored" is checked as "armored" but saved as "-armored". Keys not found in
				// the bank are dropped without error.
				String traitKeyFormatted = traitKey.replace("-", "");
				MonsterTrait matching = MonsterTraitBank.instance.get(traitKeyFormatted);
				if(matching != null)
				{
					newMonster.traits.add(traitKey);
				}
			}
		}

		if(monsterXml.name != null)
		{
			newMonster.name = monsterXml.name;

			newMonster.nameText = LocalizableText.T(monsterXml.name);
		}

		if(monsterXml.level != null)
		{
			newMonster.level = monsterXml.level;
		}

		// An empty array is treated like an absent one, so the cloned onHitEffects stay in place.
		if(monsterXml.onHitEffects != null && monsterXml.onHitEffects.length > 0)
		{
			newMonster.onHitEffects = LoadUtil.readImmediateEffects(monsterXml.onHitEffects);
		}

		if(monsterXml.onTurnEffects != null)
		{
			newMonster.onTurnEffects = LoadUtil.readConditionalEffects(monsterXml.onTurnEffects);
		}

		if(monsterXml.trapAware != null)
		{
			newMonster.trapAware = monsterXml.trapAware;
		}

		if(monsterXml.canSteal != null)
		{
			newMonster.canSteal = monsterXml.canSteal;
		}

		if(monsterXml.variation != null)
		{
			newMonster.variation = monsterXml.variation;
		}

		if (monsterXml.description != null)
		{
			newMonster.description = StringUtils.loadXmlText(monsterXml.description);

			newMonster.descriptionText = StringUtils.loadXmlLocalizableText(monsterXml.description);
		}

		if(monsterXml.tags != null)
		{
			newMonster.tags = LoadUtil.readStrings(monsterXml.tags);
		}

		// The left-facing key is derived by suffix, e.g. zoomImage "goblin" gives right "goblin"
		// and left "goblin_left".
		if(monsterXml.zoomImage != null)
		{
			newMonster.rightSpriteImageKey = monsterXml.zoomImage;
			newMonster.leftSpriteImageKey = monsterXml.zoomImage + "_left";
		}

		if(monsterXml.spriteAttack != null)
		{
			newMonster.rightSpriteImageAttackKey = monsterXml.spriteAttack;
			newMonster.leftSpriteImageAttackKey = monsterXml.spriteAttack + "_left";
		}

		if(monsterXml.animation != null)
		{
			AnimationContext animation = ImageBank.instance.getAnimationSafe(monsterXml.animation);
			
			// A missing animation stops loading with an exception that names the monster and the
			// animation.
			if(animation == null)
				throw new RuntimeException("Failed to load " + monsterXml.name + ".  Missing animation " + monsterXml.animation + ".");
				
			newMonster.animationKey = monsterXml.animation;
		}

		if(monsterXml.untargetable != null)
		{
			newMonster.untargetable = monsterXml.untargetable;
		}

		if(monsterXml.lineofsight != null)
		{
			newMonster.lineofsight = monsterXml.lineofsight;
		}

		if(monsterXml.life != null)
		{
			newMonster.life = monsterXml.life;
		}

		if(monsterXml.energy != null)
		{
			newMonster.energy = monsterXml.energy;
		}

		if(monsterXml.speed != null)
		{
			newMonster.speed = monsterXml.speed;
		}

		if(monsterXml.maxHuntRange != null)
		{
			newMonster.maxHuntRange = monsterXml.maxHuntRange;
		}

		// A behavior and a behavior package exclude each other, since setting either nulls the
		// other. When the XML gives both, behaviorPackage wins because it is applied second. When
		// it gives neither, the clone's setting is kept.
		MonsterBehaviorXml behaviorXml = monsterXml.behavior;
		if(behaviorXml != null)
		{
			newMonster.behavior = new BehaviorDefinition();

			newMonster.behavior.type = BehaviorFactoryBank.instance.get(behaviorXml.type);
			newMonster.behavior.params = LoadUtil.readParams(behaviorXml.params);

			if(behaviorXml.canOpenDoors != null)
			{
				newMonster.behavior.canOpenDoors = behaviorXml.canOpenDoors;
			}

			if(behaviorXml.isNeutral != null)
			{
				newMonster.behavior.isNeutral = behaviorXml.isNeutral;
			}

			newMonster.behaviorPackage = null;
		}

		String behaviorPackage = monsterXml.behaviorPackage;
		if(behaviorPackage != null)
		{
			newMonster.behaviorPackage = MonsterBehaviorBank.instance.get(monsterXml.behaviorPackage);
			newMonster.behavior = null;
		}

		if(monsterXml.defaultAttackName != null)
		{
			newMonster.defaultAttackName = monsterXml.defaultAttackName;
			newMonster.defaultAttackNameText = LocalizableText.T(monsterXml.defaultAttackName);
		}

		// Both "none" and an explicit list clear the inherited abilities. Unlike traits, a list
		// therefore replaces rather than adds.
		if(StringUtils.isEqual(monsterXml.abilities, "none"))
		{
			newMonster.abilities.clear();
		}
		else if(monsterXml.abilities != null)
		{
			newMonster.abilities.clear();

			ArrayList<String> abilityKeys = StringUtils.commaSplit(monsterXml.abilities);
			for(String abilityKey : abilityKeys)
			{
				MonsterAbilityData ability = AbilityBank.instance.getMonsterAbility(abilityKey);
				newMonster.abilities.add(ability);
			}
		}

		// "none" here only skips the assignment, so a clone keeps its parent's bones instead of
		// losing them.
		if (monsterXml.bones != null && !monsterXml.bones.equals("none"))
		{
			newMonster.bones = Feature.get(monsterXml.bones);
		}

		if(monsterXml.alignment != null)
		{
			newMonster.alignment = monsterXml.alignment;
		}
		else if(newMonster.alignment == null)
		{
			newMonster.alignment = "none";
		}

		if(monsterXml.range != null)
		{
			newMonster.range = monsterXml.range;
		}

		// The range is clamped to at least 1, also for inherited values, e.g. 0 or -2 become 1.
		if (newMonster.range < 1) {
			newMonster.range = 1;
		}

		if (monsterXml.monsterSoundPack != null){
			
			// The pack key is checked against MonsterSoundPackBank, but only the key is stored on
			// the monster, not the pack object.
			MonsterSoundPackBank.instance.checkRequirement(monsterXml.monsterSoundPack);
			newMonster.monsterSoundPack = monsterXml.monsterSoundPack;
		}
		
		if (monsterXml.lootTable != null) {
			newMonster.lootTable = LootTableBank.instance.get(monsterXml.lootTable);
		}

		if (monsterXml.size != null)
		{
			newMonster.size = new MapSize(monsterXml.size.width, monsterXml.size.height);
		}
		// Monsters without a size from the XML or the clone default to one tile, 1x1.
		if (newMonster.size == null)
		{
			newMonster.size = new MapSize(1, 1);
		}

		if(monsterXml.cannotBleed != null)
		{
			newMonster.cannotBleed = monsterXml.cannotBleed;
		}

		if(monsterXml.haltPathing != null)
		{
			newMonster.haltPathing = monsterXml.haltPathing;
		}

		if(monsterXml.startUnderground != null)
		{
			newMonster.startUnderground = monsterXml.startUnderground;
		}

		if(monsterXml.spawnEffects != null)
		{
			ArrayList<ConditionalImmediateEffect> conditionalEffects = LoadUtil.readConditionalEffects(monsterXml.spawnEffects);
			// The existing list is cleared and refilled rather than reassigned, so the effect list
			// object stays the same while its contents are replaced.
			newMonster.spawnEffects.clear();
			newMonster.spawnEffects.addAll(conditionalEffects);
		}

		if(monsterXml.deathEffects != null)
		{
			ArrayList<ConditionalImmediateEffect> conditionalEffects = LoadUtil.readConditionalEffects(monsterXml.deathEffects);
			newMonster.deathEffects.clear();
			newMonster.deathEffects.addAll(conditionalEffects);
		}

		// A human block builds a fresh BodyData that fully replaces any inherited one. Each part
		// is a comma-separated list of SpriteBodypartBank keys.
		MonsterHumanXml bodyDataXml = monsterXml.human;
		if(bodyDataXml != null)
		{
			BodyData bodyData = new BodyData();

			ArrayList<String> armParams = StringUtils.commaSplit(bodyDataXml.arms);
			for(String armParam : armParams)
			{
				bodyData.arms.add(SpriteBodypartBank.instance.get(armParam));
			}

			ArrayList<String> chestParams = StringUtils.commaSplit(bodyDataXml.chest);
			for(String chestParam : chestParams)
			{
				bodyData.chest.add(SpriteBodypartBank.instance.get(chestParam));
			}

			ArrayList<String> headParams = StringUtils.commaSplit(bodyDataXml.head);
			for(String headParam : headParams)
			{
				bodyData.head.add(SpriteBodypartBank.instance.get(headParam));
			}

			ArrayList<String> legsParams = StringUtils.commaSplit(bodyDataXml.legs);
			for(String legsParam : legsParams)
			{
				bodyData.legs.add(SpriteBodypartBank.instance.get(legsParam));
			}

			ArrayList<String> hairParams = StringUtils.commaSplit(bodyDataXml.hair);
			for(String hairParam : hairParams)
			{
				bodyData.hair.add(SpriteBodypartBank.instance.get(hairParam));
			}

			ArrayList<String> beardParams = StringUtils.commaSplit(bodyDataXml.beard);
			for(String beardParam : beardParams)
			{
				bodyData.beard.add(SpriteBodypartBank.instance.get(beardParam));
			}

			newMonster.bodyData = bodyData;

			// Whenever a human block exists, the loadout loot table is set or explicitly nulled,
			// so a clone's value is never carried over here.
			if (bodyDataXml.loadoutLootTable != null) {
				newMonster.loadoutLootTable = LootTableBank.instance.get(bodyDataXml.loadoutLootTable);
			} else {
				newMonster.loadoutLootTable = null;
			}

			if(bodyDataXml.singleSpriteBody != null)
			{
				bodyData.singleSpriteBody = bodyDataXml.singleSpriteBody;
			}

			if(bodyDataXml.ignoreGearStats != null)
			{
				bodyData.ignoreGearStats = bodyDataXml.ignoreGearStats;
			}

			// Each loadout string is a comma list of item keys, and unknown items are left out:
			// "sword,shield,nosuch" yields a two-item loadout when only the first two exist.
			if(bodyDataXml.loadouts != null)
			{
				newMonster.loadouts = new ArrayList<>();

				for (String loadoutXml : bodyDataXml.loadouts)
				{
					ArrayList<ItemData> loadout = new ArrayList<>();

					String[] equipmentsXml = loadoutXml.split(",");
					for (String equipmentXml : equipmentsXml)
					{
						ItemData item = ItemBank.instance.getSafeWithWarning(equipmentXml);
						if (item != null)
						{
							loadout.add(item);
						}
					}

					newMonster.loadouts.add(loadout);
				}
			}
		}

		// Listed render modes replace the whole inherited map. Type "animation" stores an
		// animation, and any other type is treated as a sprite pair.
		if (monsterXml.renderModes != null) {
			newMonster.renderModes.clear();

			for (RenderModeXml renderModeXml : monsterXml.renderModes) {
				if (StringUtils.isEqual(renderModeXml.type, "animation")) {
					// The "default" mode also overwrites the monster's main animation key, or its
					// sprite keys in the sprite branch, so it takes precedence over earlier
					// animation or zoomImage attributes.
					if (renderModeXml.key.equals("default")) {
						newMonster.animationKey = renderModeXml.value;
					}

					MonsterRenderMode renderMode = new MonsterRenderMode();
					renderMode.animation = ImageBank.instance.getAnimationSafe(renderModeXml.value);
					renderMode.hideName = Utils.parseBoolean(renderModeXml.hideName);
					newMonster.renderModes.put(renderModeXml.key, renderMode);
				} else {
					if (renderModeXml.key.equals("default")) {
						newMonster.rightSpriteImageKey = renderModeXml.value;
						newMonster.leftSpriteImageKey = renderModeXml.value + "_left";
					}

					MonsterRenderMode renderMode = new MonsterRenderMode();
					renderMode.rightSprite = ImageBank.instance.getSpriteImage(renderModeXml.value);
					// The right sprite is fetched with the plain getter and the left one with the
					// safe getter, so only the left variant is treated as optional.
					renderMode.leftSprite = ImageBank.instance.getSpriteImageSafe(renderModeXml.value + "_left");
					renderMode.hideName = Utils.parseBoolean(renderModeXml.hideName);
					newMonster.renderModes.put(renderModeXml.key, renderMode);
				}
			}
		}

		if (monsterXml.modifiers != null)
		{
			for (ModifierXml modifierXml : monsterXml.modifiers)
			{
				StatModifier modifier = new StatModifier();
				modifier.amount = modifierXml.amount;
				if (modifierXml.positiveOnly != null)
				{
					modifier.positiveOnly = modifierXml.positiveOnly;
				}
				modifier.type = StatModifierTypes.instance.get(modifierXml.type);

				// On clones an inherited modifier of the same type is removed first, e.g. a
				// parent's armor +2 plus XML armor 5 leaves only armor 5. The types are compared
				// by reference. Non-clones keep every listed modifier, duplicates included.
				if (didClone)
				{
					newMonster.modifiers.removeIf(x -> x.type == modifier.type);
				}
				newMonster.modifiers.add(modifier);
			}
		}

		MonsterBank.instance.put(monsterXml.key, newMonster);
	}
}
