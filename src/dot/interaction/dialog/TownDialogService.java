/*
 * Builds context-aware lines for town NPC dialog and assigns NPC personalities. Each intro or
 * context method creates a ContextDialogBuilder and fills it through applyContextModules or a
 * fallback greeting module. It then applies a random message to a DialogOption or injects one into
 * a DialogConversation. getPersonalityType gives each NPC a lasting personality index, balanced
 * across NPCs by per-slot counters in the shared service.flagInts map and stored in the NPC's
 * flags. DialogModule.selectForPersonality and getLineForPersonality use that index to vary text
 * per NPC.
 */
package dot.interaction.dialog;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.interaction.dialog.modules.BleedDialogModule;
import dot.interaction.dialog.modules.BlightDialogModule;
import dot.interaction.dialog.modules.BurnDialogModule;
import dot.interaction.dialog.modules.CrimsonArmorDialogModule;
import dot.interaction.dialog.modules.CrippleDialogModule;
import dot.interaction.dialog.modules.EncumbranceDialogModule;
import dot.interaction.dialog.modules.FrostbiteDialogModule;
import dot.interaction.dialog.modules.GuardGreeting;
import dot.interaction.dialog.modules.HungryDialogModule;
import dot.interaction.dialog.modules.QuestBloomingDreadDialogModule;
import dot.interaction.dialog.modules.StandardGreetingDialogModule;
import dot.interaction.dialog.modules.WeaponMaker;

import dalrovel.Tuple;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TownDialogService
{
	private final GameContextService service;

	/**
	 * Number of personality slots; balanced assignment picks from 0 to 20, and
	 * DialogModule.selectForPersonality steps through message lists by this count.
	 */
	public static final int PERSONALITY_COUNT = 21;

	public TownDialogService(GameContextService service)
	{
		this.service = service;
	}

	public void addGuardIntroMessage(DialogOption dialog,Entity npc)
	{
		ContextDialogBuilder builder = new ContextDialogBuilder(service,npc);

		// When the roll succeeds, context messages are tried first. The guard greeting is the
		// fallback when the roll fails or no context module produced anything.
		if (Utils.roll(0.5))
		{
			applyContextModules(builder);

			if (builder.hasMessages())
			{
				builder.apply(dialog);
				return;
			}
		}

		builder.addModule(new GuardGreeting());
		builder.apply(dialog);
	}

	public void addWeaponMakerIntroMessage(DialogOption dialog,Entity npc)
	{
		ContextDialogBuilder builder = new ContextDialogBuilder(service,npc);
		builder.addModule(new WeaponMaker());
		builder.apply(dialog);
	}

	public void addCivilianIntroMessage(DialogOption dialog,Entity npc)
	{
		ContextDialogBuilder builder = new ContextDialogBuilder(service,npc);

		// Civilians try context messages on a 0.7 roll and otherwise use the standard greeting.
		if (Utils.roll(0.7))
		{
			applyContextModules(builder);

			if (builder.hasMessages())
			{
				builder.apply(dialog);
				return;
			}
		}

		builder.addModule(new StandardGreetingDialogModule());
		builder.apply(dialog);
	}

	public boolean addContextMessages(DialogOption dialog,Entity npc)
	{
		// When the roll succeeds, the method returns false without building anything, leaving the
		// dialog untouched.
		if (Utils.roll(0.6)) { return false; }

		ContextDialogBuilder builder = new ContextDialogBuilder(service,npc);
		applyContextModules(builder);

		boolean didAdd = builder.apply(dialog);
		return didAdd;
	}

	/**
	 * The bleed module and then the quest module each win alone when they produce messages.
	 * Otherwise the remaining seven modules are all added and compete in one random pick.
	 */
	private void applyContextModules(ContextDialogBuilder builder)
	{

		builder.addModule(new BleedDialogModule());

		if (builder.hasMessages()) { return; }

		builder.addModule(new QuestBloomingDreadDialogModule());

		if (builder.hasMessages()) { return; }

		builder.addModule(new CrippleDialogModule());
		builder.addModule(new BurnDialogModule());
		builder.addModule(new FrostbiteDialogModule());
		builder.addModule(new BlightDialogModule());
		builder.addModule(new EncumbranceDialogModule());
		builder.addModule(new HungryDialogModule());
		builder.addModule(new CrimsonArmorDialogModule());
	}

	public void injectContextMessages(DialogConversation conversation,Entity npc,String startKey,String mainKey)
	{
		ContextDialogBuilder builder = new ContextDialogBuilder(service,npc);
		applyContextModules(builder);

		if (!builder.hasMessages()) { return; }

		builder.apply(conversation,startKey,mainKey);
	}

	public boolean isDialogFriendly(Entity entity)
	{
		// The checks run in order: alignment with the player, then the InteractionDisabled stat,
		// then a dialog key or one of five alignments.
		if (!entity.isAligned(this.service.player)) { return false; }

		if (entity.statsComponent != null && entity.statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0) { return false; }

		NpcComponent npcComponent = entity.npcComponent;

		// An aligned NPC that is not disabled and has a dialog key is friendly, whatever its
		// alignment name.
		if (npcComponent != null && npcComponent.dialogKey != null)
		{
			return true;
		}

		if (!entity.isAlignment("city") && !entity.isAlignment("city_guard") && !entity.isAlignment("overworld_greenhaven") && !entity.isAlignment("overworld_aridax") && !entity.isAlignment("overworld_stonewardens")) { return false; }

		return true;
	}

	public <T> T getLineForPersonality(List<T> strings,Entity npc)
	{
		int personality = getPersonalityType(npc);

		// Math.abs keeps the index non-negative for negative personalities, for example -5 with 3
		// lines gives |-5 % 3| = 2.
		int index = Math.abs(personality % strings.size());

		return strings.get(index);
	}

	public int getPersonalityType(Entity npc)
	{
		if (npc == null) { return 0; }

		// Entities without an NpcComponent use their Id, which is neither stored nor counted.
		if (npc.npcComponent == null) { return npc.Id; }

		String flag = npc.npcComponent.flags.get("personality");

		// A stored flag keeps the personality the same across calls; Utils.parseInt is passed 0 as
		// the fallback.
		if (flag != null)
		{
			return Utils.parseInt(flag,0);
		}

		ArrayList<Tuple<Integer,Integer>> personalities = new ArrayList<>();

		for (int i = 0;i < PERSONALITY_COUNT;i++)
		{
			Integer count = service.flagInts.getOrDefault("personality_" + i,0);

			personalities.add(new Tuple<>(i,count));
		}

		int lowestCount = personalities.stream()
				.mapToInt(entry -> entry.y)
				.min()
				.orElse(0);

		// Every slot tied at the lowest count is a candidate. For example, counts of 2 for slots 0
		// to 4 and 1 elsewhere leave slots 5 to 20.
		List<Tuple<Integer,Integer>> options = personalities.stream()
				.filter(entry -> entry.y <= lowestCount)
				.collect(Collectors.toList());

		Tuple<Integer,Integer> selected = Utils.randomItem(options);

		// The chosen slot's counter is incremented and the slot is recorded on the NPC, so later
		// calls take the stored-flag branch.
		service.flagInts.put("personality_" + selected.x,selected.y + 1);
		npc.npcComponent.flags.put("personality",""+selected.x);

		return selected.x;
	}
}
