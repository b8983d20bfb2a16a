/*
 * Reacts to the player trying to destroy the oracle crystal by having the oracle speak a fixed
 * warning. It finds the oracle entity in the current zone, builds a one-node conversation and
 * starts it with that entity as the speaker. No world or quest state is changed.
 */
package modules.quests.fixed.oracle.content;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class PlayerDestroyDyeiaCrystal implements ImmediateEffectFactory
{
	@Override
	public ImmediateEffect create()
	{
		return
			new ImmediateEffect(
				"duranki_player_destroy_dyeia_crystal",
				this);
	}
	
	@Override
	public boolean execute(GameContextService gcs, Entity player, Params params)
	{
		var dialogService = gcs.dialogService;
		var currentMap = gcs.currentZone;
	
		// Picks the first entity whose feature is temple_oracle. Entities without a
		// featureComponent are filtered out first, so the second filter never dereferences null.
		var dyeia = currentMap.entities
			.stream()
			.filter(e -> e.featureComponent != null)
			.filter(e -> e.featureComponent.feature.is("temple_oracle"))
			.findFirst()
			.orElse(null);
		
		// If there is no oracle in the zone, no dialog starts, but the effect still reports true.
		if(dyeia == null) return true;
		
		DialogConversation conversation =
			new DialogConversation();
		
		DialogOption
			.create("start")
			.addText(T("Seeking to unmake me?"))
			.addText(T("A futile endeavor. This vessel is but a shell."))
			.addText(T("As for your flesh... it is far more fragile."))
			.addText(T("Tread carefully, mortal."))
			.applyTo(conversation);
		
		// The start id must match the id given to DialogOption.create above.
		conversation.setStart("start");
		dialogService.initiateDialog(conversation, dyeia);
		
		return true;
	}
	
	@Override
	public String getDescription(GameContextService gcs, Params params) { return null; }
}
