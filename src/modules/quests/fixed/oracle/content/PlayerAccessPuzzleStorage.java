/*
 * Opens the Oracle puzzle's vessel storage as an immediate effect. When the quest context shows
 * puzzle state 1, it shows a storage pane over the player's own loot component; otherwise it
 * reports the vessel as locked. Closing the pane hands control to OracleActions.playerCloseVessel.
 */
package modules.quests.fixed.oracle.content;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.GameContextService.LocalizationValue.__value__;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.oracle.OracleQuestContext;

public class PlayerAccessPuzzleStorage implements ImmediateEffectFactory
{
	@Override
	public ImmediateEffect create()
	{
		// Registers the effect under a fixed id, with this factory as its handler.
		return new ImmediateEffect(
			"duranki_player_access_puzzle_storage",
			this);
	}
	
	// vessel names, declared so they get picked up for localization
	public static final String _ignored1 =
		M("Vessel of Birth");
	
	public static final String _ignored2 =
		M("Vessel of Decay");

	@Override
	public boolean execute(GameContextService gcs, Entity player, Params params)
	{
		var guiCreationService = gcs.guiCreationService;
		var doorService = gcs.doorService;
		
		OracleQuestContext context = OracleActions.getQuestContext();
		
		// the vessels can only be opened while the puzzle is in state 1
		if(context.dyeiaPuzzleState != 1)
		{
			doorService.notifyLocked();

			// Returns true even on the locked path, the same as when the pane opens.
			return true;
		}
		
		// Fallback name, localized through M with a key, a value and a description.
		String nameDefault = M(
			"Chest_::_storage",
			__value__("Chest"),
			__description__("A storage container."));
		
		String nameParam = params.getStr("name", nameDefault);
		LocalizableText name = T(nameParam);
		
		ContainsLootComponent c =
			player.containsLootComponent;
		
		// The component is created once and kept on the player, so every vessel opened later
		// shares the same item list. When the component already exists, the name computed above
		// goes unused and its stored name is shown.
		if(c == null)
		{
			c = new ContainsLootComponent(
				name);
			
			player.containsLootComponent = c;
		}
		
		ICommand onClose = () -> OracleActions.playerCloseVessel();
		
		guiCreationService.showStoragePane(
			c.nameText,
			c.items,
			onClose);
		
		return true;
	}

	@Override
	public String getDescription(GameContextService gcs, Params params) { return M("Access Storage"); }
}
