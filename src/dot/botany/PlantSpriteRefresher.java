/*
 * Sets the sprites of mushroom and flower features according to whether the player has identified
 * them. updateMap collects the player's positive plantidentify stat keys. For each tagged feature
 * it then derives a stat key and a sprite key from the feature key and swaps the image. The item
 * helpers build stat, ability and sprite keys in the same formats.
 */
package dot.botany;

import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.mapgen3.Feature;

import dalrovel.graphics.SpriteImage;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Updates plant sprites on the map based on their state */
public class PlantSpriteRefresher
{
	public void updateMap(GameContextService service, ArrayList<Entity> entities)
	{
		// The suffix test runs before lowercasing, so only keys ending in lowercase plantidentify
		// with a subtotal above zero count.
		List<String> identifiedPlants = service.player.statsComponent.statSets.entrySet()
				.stream()
				.filter(x -> x.getKey()
						.endsWith("plantidentify"))
				.filter(x -> x.getValue()
						.subtotal() > 0)
				.map(x -> x.getKey()
						.toLowerCase())
				.collect(Collectors.toList());

		ArrayList<String> warnings = new ArrayList<String>();
		for (Entity entity : entities)
		{
			FeatureComponent featureComponent = entity.featureComponent;
			if (featureComponent == null)
			{
				continue;
			}

			Feature feature = featureComponent.feature;
			ArrayList<String> tags = feature.tags;
			// Features without tags are skipped, and always_identified ones keep the sprite they
			// already have.
			if (tags.isEmpty())
			{
				continue;
			}

			if (tags.contains("mushroom") || tags.contains("flower"))
			{
				if (tags.contains("always_identified"))
				{
					continue;
				}

				refresh(entity, feature, tags, identifiedPlants, warnings);
			}
		}

		// Warnings are gathered first and logged after the loop, one line per distinct missing
		// sprite key.
		for (String warning : warnings)
		{
			Logger.information(warning);
		}
	}

	private void refresh(Entity entity, Feature feature, ArrayList<String> tags, List<String> identifiedPlants, ArrayList<String> warnings)
	{
		// A plant counts as identified when the player's stats have a matching plantidentify entry above zero; identified plants get a sprite without the "_unidentified" suffix
		String statKey = featureToStatKey(feature);
		boolean isIdentified = identifiedPlants.contains(statKey);
		String spriteKey = featureToSpriteKey(feature, isIdentified);
		SpriteImage sprite = ImageBank.instance.getSpriteImageSafe(spriteKey);
		if (sprite == null)
		{
			// Will only show a warning once for each missing sprite
			String warningMessage = spriteKey + " sprite not found.";
			if (!warnings.contains(warningMessage))
			{
				warnings.add(warningMessage);
			}
			return;
		}

		entity.imageRenderComponent.setImage(sprite);
	}

	private static String featureToStatKey(Feature feature)
	{
		String featureKey = feature.key.toLowerCase();
		String statKey = featureKey;
		// Example: the key Blue_Bell_Picked becomes blue_bell_picked, then bluebellpicked, then
		// bluebell, and finally bluebellplantidentify.
		statKey = statKey.replace("_", "");
		statKey = statKey.replace("picked", "");
		statKey = statKey + "plantidentify";
		
		return statKey;
	}
	
	public static String itemToStatKey(ItemData harvestItem)
	{
		// For an item key blue_bell this gives bluebellplantidentify, the same as
		// featureToStatKey, but it does not lowercase or remove picked.
		return harvestItem.key.replace("_", "") + "plantidentify";
	}
	
	public static String itemToAbilityKey(ItemData harvestItem)
	{
		return "identify_" + harvestItem.key;
	}

	private static String featureToSpriteKey(Feature feature, boolean isIdentified)
	{
		String featureKey = feature.key.toLowerCase();
		String spriteKey = featureKey;
		if (!isIdentified)
		{
			// An unidentified Blue_Bell_Picked feature uses the sprite key
			// blue_bell_picked_unidentified.
			spriteKey = spriteKey + "_unidentified";
		}
		return spriteKey;
	}
	
	public static String itemToSpriteKey(ItemData harvestItem, boolean picked, boolean identified)
	{
		String key = harvestItem.key;
		if (picked)
		{
			// The suffixes are added in a fixed order, so blue_bell that is picked and
			// unidentified gives blue_bell_picked_unidentified. The key is not lowercased.
			key = key + "_picked";
		}
		
		if (!identified)
		{
			key = key + "_unidentified";
		}
		
		return key;
	}
}
