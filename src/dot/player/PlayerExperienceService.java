/*
 * Runs the player's progression: skill experience, wisdom levels, skill discovery and unlocking,
 * and the abilities and recipes tied to skill levels, including what it costs to unlock them.
 * Skill gains become GainExperienceRequest lists that pass through _gainExperience. There, _calcXp
 * discovers the skill, rejects locked or capped skills, scales the gain by investment and clips it
 * to the level cap before SkillSet.addXp applies it. A level-up then grants auto-unlocks, posts
 * messages and refreshes stats. Wisdom passes through _gainWisdom, which scales the gain by a
 * stat, tallies it per dream source and grants a skill point for each level crossed. All player
 * state lives in the shared GameContextService, and every outcome is published on the EventBus.
 */
package dot.player;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.GameContextService.LocalizationValue.__value__;

import dot.GameContextService;
import dot.Logger;
import dot.combat.RefreshStatsService;
import dot.data.PlayerAbilityService;
import dot.data.PlayerKnowledge;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityUnlockRequirementsData;
import dot.data.abilities.AbilityWrapper;
import dot.data.abilities.AbilityXpGain;
import dot.data.abilities.ItemUnlockData;
import dot.data.abilities.PlayerAbilities;
import dot.data.dates.WorldTime;
import dot.data.enchantments.Enchantment;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.recipes.PlayerRecipes;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.requirements.Requirement;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.SkillState;
import dot.data.skills.Skills;
import dot.data.skills.XpChart;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerGainedWisdomEvent;
import dot.events.PlayerLevelUpEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.events.PlayerWisdomLevelUpEvent;
import dot.events.SkillDiscoveredEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.events.SkillExperienceNotGainedEvent;
import dot.events.SkillPointsUpdatedEvent;
import dot.events.SkillUnlockedEvent;
import dot.gui.abilities.AbilityService;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.hud.Hotbar;
import dot.interaction.abilities.HotBarContent;
import dot.interaction.abilities.HotBarContentType;
import dot.interaction.abilities.HotbarService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.sound.SoundService;
import dot.visibility.PlayerVisionService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PlayerExperienceService {
	/**
	 * Shared game context; every method reads player skills, abilities, recipes, knowledge and the
	 * UI services through it rather than holding its own copies.
	 */
	private final GameContextService service;

	/**
	 * Emptied together with wisdomTextTracker by clearTrackedWisdom.
	 */
	public HashMap<String, Double> wisdomTracker;
	/**
	 * World time in ticks of the last wisdom gain that went through; it is left unchanged when
	 * _gainWisdom returns null for a non-positive amount.
	 */
	public long lastGainedWisdom;

	/**
	 * When true, processLevelUp skips the skill-up sound; the sound played on skill discovery does
	 * not check this flag.
	 */
	public boolean muteSound;
	/**
	 * Running wisdom total per dream source. A LinkedHashMap keeps the sources in first-gain order
	 * for getTrackedWisdom. Merging depends on the equals and hashCode of LocalizableText.
	 */
	public LinkedHashMap<LocalizableText, Double> wisdomTextTracker;

	/**
	 * Starts with sound on and both trackers empty; lastGainedWisdom keeps the default of 0 until
	 * the first wisdom gain.
	 */
	public PlayerExperienceService(GameContextService service) {
		this.service = service;
		muteSound = false;
		wisdomTracker = new HashMap<String, Double>();
		wisdomTextTracker = new LinkedHashMap<LocalizableText, Double>();
	}

	/**
	 * A forced gain skips the level-cap check, the investment multiplier and capExperience in
	 * _calcXp, but still needs positive xp and an unlocked skill. The gained event fires, and true
	 * is returned, only when the xp was actually applied.
	 */
	public boolean gainExperienceForced(SkillData skill, double xp, LocalizableText reason) {
		GainExperienceRequest gainExperienceRequest = new GainExperienceRequest(skill, xp);
		ArrayList<GainExperienceRequest> experienceGains = Utils.arrayListOf(gainExperienceRequest);
		ArrayList<ExperiencedGained> gainEvents = _gainExperience(reason, experienceGains, true);
		if (!gainEvents.isEmpty()) {
			EventBus.fire(new SkillExperienceGainedEvent(reason, gainEvents, true));
			return true;
		}
		return false;
	}

	/**
	 * The float overload with no reason. levelUpSkill reaches it with an int, which widens to
	 * float and then to double for the three-argument version.
	 */
	public boolean gainExperienceForced(SkillData skill, float xp) {
		return gainExperienceForced(skill, xp, null);
	}

	/**
	 * Not forced, so the investment multiplier and level cap apply. It returns false when _calcXp
	 * yields zero; in that case _gainExperience may already have fired a
	 * SkillExperienceNotGainedEvent explaining why.
	 */
	public boolean gainExperience(SkillData skill, double xp, LocalizableText reason) {
		final GainExperienceRequest gainExperienceRequest = new GainExperienceRequest(skill, xp);
		final ArrayList<GainExperienceRequest> experienceGains = new ArrayList<>();
		experienceGains.add(gainExperienceRequest);
		boolean isForced = false;
		ArrayList<ExperiencedGained> gainEvents = _gainExperience(reason, experienceGains, isForced);
		if (!gainEvents.isEmpty()) {
			EventBus.fire(new SkillExperienceGainedEvent(reason, gainEvents, isForced));
			return true;
		}
		return false;
	}

	public boolean gainExperience(String skillKey, double xp, LocalizableText reason) {
		// Skills.safeGet is expected to return null for an unknown key. That case is logged and
		// returns false without firing any event.
		SkillData skill = Skills.safeGet(skillKey);
		if (skill == null) {
			Logger.warning("Failed to find skill '" + skillKey + "'.");
			return false;
		}
		GainExperienceRequest gainExperienceRequest = new GainExperienceRequest(skill, xp);
		ArrayList<GainExperienceRequest> experienceGains = new ArrayList<>();
		experienceGains.add(gainExperienceRequest);
		boolean isForced = false;
		ArrayList<ExperiencedGained> gainEvents = _gainExperience(reason, experienceGains, isForced);
		if (!gainEvents.isEmpty()) {
			EventBus.fire(new SkillExperienceGainedEvent(reason, gainEvents, isForced));
			return true;
		}
		return false;
	}

	/**
	 * Copies the entries into a new list, ordered by when each dream source first gained wisdom.
	 */
	public ArrayList<Map.Entry<LocalizableText, Double>> getTrackedWisdom() {
		Set<java.util.Map.Entry<LocalizableText, Double>> entrySet = wisdomTextTracker.entrySet();
		return new ArrayList<>(entrySet);
	}

	/**
	 * lastGainedWisdom is not reset here; only the per-source tallies are cleared.
	 */
	public void clearTrackedWisdom() {
		wisdomTracker.clear();
		wisdomTextTracker.clear();
	}

	/**
	 * Grants exactly the xp width of the current level band, the threshold for the current level
	 * minus the one for the level below. For example, thresholds of 100 and 250 give 150 xp. The
	 * gain is forced, so the level cap does not stop it.
	 */
	public void levelUpSkill(SkillData skill) {
		int skillLevel = service.playerSkills.getSkillLevel(skill);
		int skillXp = XpChart.GetNextLevelXp(skillLevel - 1);
		int nextXp = XpChart.GetNextLevelXp(skillLevel);
		int bonusXp = nextXp - skillXp;
		gainExperienceForced(skill, bonusXp);
	}

	/**
	 * Stops quietly when _gainWisdom returns null. Otherwise it fires the gained event with a
	 * false flag (gainExperienceAndWisdom passes true), stamps lastGainedWisdom, and then
	 * announces any wisdom level-up.
	 */
	public void gainWisdom(double amount, LocalizableText dreamSource, final LocalizableText xpSource) {
		WorldTime worldTime = service.worldTime;
		WisdomGained wisdomGained = _gainWisdom(amount, dreamSource, xpSource);
		if (wisdomGained == null) {
			return;
		}
		EventBus.fire(new PlayerGainedWisdomEvent(wisdomGained.xp, wisdomGained.dreamText, wisdomGained.reason, false));
		lastGainedWisdom = worldTime.getTimeInTicks();
		processWisdomLevelUp(wisdomGained);
	}

	/**
	 * Acts only if at least one level was crossed. The message uses the final wisdom value, so a
	 * multi-level jump produces a single announcement.
	 */
	private void processWisdomLevelUp(WisdomGained wisdomGained) {
		NotificationService notificationService = service.notificationService;
		OverheadTextService overheadTextService = service.overheadTextService;
		PlayerSkills playerSkills = service.playerSkills;

		Color textColor = new Color(0xFCDF6C);

		if (!wisdomGained.didLevel) {
			return;
		}

		String message = L("You are now level %1$s!",
				__description__("%1$s is the character level, e.g. \"5\"."),
				playerSkills.wisdom);
		notificationService.addMessage(message, NotificationType.Special);
		overheadTextService.createOverheadText(L("Wisdom Level Gained"), textColor);
		EventBus.fire(new PlayerWisdomLevelUpEvent(playerSkills.wisdom));
	}

	private WisdomGained _gainWisdom(double amount, LocalizableText dreamSource, LocalizableText xpSource) {
		Entity player = service.player;
		PlayerSkills playerSkills = service.playerSkills;
		// Non-positive amounts return null before any scaling, so callers treat null as nothing
		// having happened.
		if (amount <= 0) {
			return null;
		}
		// The WisdomGained stat adds to a base of 1. For example, a total of 0.25 turns an amount
		// of 8 into 10.
		double modifier = 1 + player.statsComponent.getTotal("WisdomGained");
		if (modifier != 1) {
			amount = (modifier * amount);
		}
		// Rounding to one decimal happens after scaling, so the xp pool, the dream tally and the
		// returned WisdomGained all hold the same value.
		amount = Utils.round(amount, 1);
		playerSkills.wisdom_xp += amount;
		// Wisdom with no dream source still counts toward levels but is not tallied in
		// wisdomTextTracker.
		if (dreamSource != null) {
			double totalWisdom = amount;
			if (wisdomTextTracker.containsKey(dreamSource)) {
				totalWisdom += wisdomTextTracker.get(dreamSource);
			}
			wisdomTextTracker.put(dreamSource, totalWisdom);
		}
		boolean didLevel = false;
		// wisdom_xp is cumulative and compared with the threshold for the current wisdom. Each
		// pass raises wisdom and grants one skill point, so a large gain can cross several levels
		// in one call.
		while (playerSkills.wisdom_xp >= XpChart.GetNextLevelXp(playerSkills.wisdom)) {
			playerSkills.wisdom++;
			playerSkills.addSkillPoint();
			didLevel = true;
		}
		return new WisdomGained(amount, xpSource, dreamSource, didLevel);
	}

	/**
	 * Unlocks with the log message and overhead text shown.
	 */
	public void unlockSkill(SkillData skill) {
		unlockSkill(skill, true);
	}

	public void unlockSkill(SkillData skill, boolean showLog) {
		NotificationService notificationService = service.notificationService;
		OverheadTextService overheadTextService = service.overheadTextService;
		PlayerSkills playerSkills = service.playerSkills;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		// Already unlocked skills return early, so repeat calls fire no second event and grant
		// nothing.
		if (skillSet.state == SkillState.Unlocked) {
			return;
		}
		// Any earlier state, Unknown or Discovered, becomes Unlocked. The auto-unlock passes below
		// run after this assignment; both return early unless playerSkills.isUnlocked(skill)
		// holds.
		skillSet.state = SkillState.Unlocked;

		if (showLog) {
			String message = L("You unlock the %1$s skill!",
					__description__("%1$s is the name of the skill, e.g. \"Cooking\"."),
					skill.nameText);
			notificationService.addMessage(message, NotificationType.Standard);
			String overhead = L("%1$s skill unlocked",
					__description__("%1$s is the name of the skill, e.g. \"Cooking\"."),
					skill.nameText);
			overheadTextService.createOverheadText(overhead);
		}
		updateAbilities(skill);
		updateRecipes(skill);
		EventBus.fire(new SkillUnlockedEvent(skill));
	}

	/**
	 * Makes two passes over every recipe of the skill in RecipeBank. An autoUnlock or autoDiscover
	 * value of -1 means never; any other value is the skill level at which it applies. For
	 * example, at level 5 a recipe with autoUnlock 3 is unlocked, and one with autoDiscover 7
	 * waits. A single PlayerRecipeLearnedEvent with a null recipe fires if either pass changed
	 * anything.
	 */
	public void updateRecipes(SkillData skill) {
		if (!service.playerSkills.isUnlocked(skill)) {
			return;
		}
		SkillSet skillSet = service.playerSkills.getSkillSet(skill);
		int level = skillSet.getLevel();
		ArrayList<Recipe> _unlockedRecipes = service.playerRecipes.unlockedRecipes;
		ArrayList<Recipe> _discoveredRecipes = service.playerRecipes.discoveredRecipes;
		boolean didChange = false;
		List<Recipe> unlockRecipes = RecipeBank.instance.items.values().stream()
				.filter(x -> x.skill == skill)
				.filter(x -> x.unlockInfo != null)
				.filter(x -> x.unlockInfo.autoUnlock != -1)
				.filter(x -> x.unlockInfo.autoUnlock <= level)
				.collect(Collectors.toList());
		// Newly unlocked recipes are also taken out of the discovered list, so a recipe never sits
		// in both lists because of this pass.
		for (Recipe recipe : unlockRecipes) {
			if (!_unlockedRecipes.contains(recipe)) {
				didChange = true;
				_unlockedRecipes.add(recipe);
				_discoveredRecipes.remove(recipe);
			}
		}
		List<Recipe> discoverRecipes = RecipeBank.instance.items.values().stream()
				.filter(x -> x.skill == skill)
				.filter(x -> x.unlockInfo != null)
				.filter(x -> x.unlockInfo.autoDiscover != -1)
				.filter(x -> x.unlockInfo.autoDiscover <= level)
				.collect(Collectors.toList());
		// Removing unlocked recipes first keeps a recipe that meets both thresholds out of the
		// discovered list.
		discoverRecipes.removeAll(_unlockedRecipes);
		for (Recipe recipe : discoverRecipes) {
			if (!_discoveredRecipes.contains(recipe)) {
				didChange = true;
				_discoveredRecipes.add(recipe);
			}
		}
		if (didChange) {
			EventBus.fire(new PlayerRecipeLearnedEvent(null));
		}
	}

	/**
	 * Selects the skill's abilities whose autoDiscover is -1, the opposite of the filter in
	 * updateAbilities. It returns those not yet discovered or unlocked, in a freshly collected
	 * list the caller may change.
	 */
	public List<AbilityData> getUndiscoveredAbilities(SkillData skill) {
		ArrayList<AbilityData> _unlockedAbilities = service.playerAbilities.unlockedAbilities;
		ArrayList<AbilityData> _discoveredAbilities = service.playerAbilities.discoveredAbilities;
		List<AbilityData> discoverAbilities = AbilityBank.instance.abilities.values().stream()
				.filter(x -> x.skill == skill)
				.filter(x -> x.unlockInfo != null)
				.filter(x -> x.unlockInfo.autoDiscover == -1)
				.collect(Collectors.toList());
		discoverAbilities.removeAll(_discoveredAbilities);
		discoverAbilities.removeAll(_unlockedAbilities);
		return discoverAbilities;
	}

	/**
	 * Mirrors updateRecipes for abilities, with the same -1 rule and threshold test. The only
	 * difference is that newly unlocked active abilities are placed on the hotbar.
	 */
	public void updateAbilities(SkillData skill) {
		if (!service.playerSkills.isUnlocked(skill)) {
			return;
		}
		SkillSet skillSet = service.playerSkills.getSkillSet(skill);
		int level = skillSet.getLevel();
		ArrayList<AbilityData> _unlockedAbilities = service.playerAbilities.unlockedAbilities;
		ArrayList<AbilityData> _discoveredAbilities = service.playerAbilities.discoveredAbilities;
		boolean didChange = false;
		List<AbilityData> unlockAbilities = AbilityBank.instance.abilities.values().stream()
				.filter(x -> x.skill == skill)
				.filter(x -> x.unlockInfo != null)
				.filter(x -> x.unlockInfo.autoUnlock != -1)
				.filter(x -> x.unlockInfo.autoUnlock <= level)
				.collect(Collectors.toList());
		for (AbilityData ability : unlockAbilities) {
			if (!_unlockedAbilities.contains(ability)) {
				didChange = true;
				_unlockedAbilities.add(ability);
				_discoveredAbilities.remove(ability);
				// Passive abilities are unlocked but never put on the hotbar.
				if (!ability.type.isPassive) {
					service.hotbarService.addToHotbar(ability);
				}
			}
		}
		List<AbilityData> discoverAbilities = AbilityBank.instance.abilities.values().stream()
				.filter(x -> x.skill == skill)
				.filter(x -> x.unlockInfo != null)
				.filter(x -> x.unlockInfo.autoDiscover != -1)
				.filter(x -> x.unlockInfo.autoDiscover <= level)
				.collect(Collectors.toList());
		// Excludes unlocked abilities so one that meets both thresholds stays only in the unlocked
		// list.
		discoverAbilities.removeAll(_unlockedAbilities);
		for (AbilityData ability : discoverAbilities) {
			if (!_discoveredAbilities.contains(ability)) {
				didChange = true;
				_discoveredAbilities.add(ability);
			}
		}
		if (didChange) {
			EventBus.fire(new PlayerAbilityLearnedEvent(null));
		}
	}

	/**
	 * Discovers the given skill.
	 */
	public void discoverSkill(SkillData skill) {
		// Only an Unknown skill moves to Discovered; Discovered and Unlocked skills are left
		// alone. _calcXp calls this on every positive gain, so the first xp in an unknown skill
		// discovers it even though that xp is then refused because the skill is not unlocked.
		PlayerSkills playerSkills = service.playerSkills;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		if (skillSet.state != SkillState.Unknown) {
			return;
		}
		skillSet.state = SkillState.Discovered;
		// The state changes at once, but the message, sound and event wait until the open pane
		// closes. Because of the early return above, repeat calls made before then queue nothing
		// more.
		GuiManager.Instance.executeAfterPaneIsClosed(() -> {
			String message = L("You discover the %1$s skill!",
					__description__("%1$s is the name of the skill, e.g. \"Cooking\".\n\nE.g. \"You discover the Cooking skill!\".\n"),
					skill.nameText);
			service.notificationService.addMessage(message, NotificationType.Standard);
			String overhead = L("%1$s skill discovered",
					__description__("%1$s is the name of the skill, e.g. \"Cooking\".\n\nE.g. \"Cooking skill discovered\".\n"),
					skill.nameText);
			service.overheadTextService.createOverheadText(overhead);
			service.soundService.playSound("skill_discovered");
			EventBus.fire(new SkillDiscoveredEvent(skill));
		});
	}

	/**
	 * Weapon masteries return -1, which means uncapped. Every other skill starts from 0, so its
	 * cap comes entirely from investment and wisdom.
	 */
	public int getBaseMaxLevel(SkillData skill) {
		if (skill.isWeaponMastery == true) {
			return -1;
		}
		return 0;
	}

	/**
	 * The cap is base plus investment times 3 plus wisdom times 1, clamped at 100. For example,
	 * investment 2 and wisdom 5 give 0 + 6 + 5 = 11. With no investment and zero wisdom the cap is
	 * 0, so every non-forced gain is refused. The -1 result is the uncapped signal read by
	 * capExperience and isLevelCapped.
	 */
	public int getMaxLevel(SkillData skill) {
		if (skill.isWeaponMastery == true) {
			return -1;
		}
		int base = getBaseMaxLevel(skill);
		PlayerSkills playerSkills = service.playerSkills;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		int investment = skillSet.investment;
		int investmentCapMultiplier = getInvestmentCapMultiplier();
		int investmentCap = (investment * investmentCapMultiplier);
		int wisdom = service.playerSkills.wisdom;
		int wisdomMultiplier = getWisdomCapMultiplier();
		int wisdomCap = wisdom * wisdomMultiplier;
		int level = base + investmentCap + wisdomCap;
		if (level > 100) {
			level = 100;
		}
		return level;
	}

	/**
	 * Each wisdom level raises every non-mastery skill's cap by this many levels.
	 */
	public int getWisdomCapMultiplier() {
		return 1;
	}

	// checks all modifiers
	private ArrayList<ExperiencedGained> _gainExperience(
			LocalizableText actionTaken,
			ArrayList<GainExperienceRequest> gainExperienceRequests,
			boolean forced) {
		PlayerSkills playerSkills = service.playerSkills;
		ArrayList<ExperiencedGained> gainEvents = new ArrayList<>();
		// Each request is handled on its own, so one refused skill does not block the others in
		// the batch.
		for (GainExperienceRequest gainExperienceRequest : gainExperienceRequests) {
			SkillData skill = gainExperienceRequest.skill;
			double xp = gainExperienceRequest.xp;
			double xpFinal = _calcXp(skill, xp, forced);
			// Gains that come out non-positive are reported through determineNoExperienceEvent and
			// left out of the result; an empty result therefore means nothing was applied.
			if (xpFinal <= 0) {
				determineNoExperienceEvent(actionTaken, skill, forced);
				continue;
			}
			SkillSet skillSet = playerSkills.getSkillSet(skill);
			// addXp reports whether the level changed. processLevelUp runs once per request even
			// if several levels were crossed.
			boolean didLevel = skillSet.addXp(xpFinal);
			if (didLevel) {
				processLevelUp(skill);
			}
			gainEvents.add(new ExperiencedGained(skill, xpFinal));
		}
		return gainEvents;
	}

	/**
	 * Works out again why _calcXp returned zero: the skill is not unlocked, or it is at its cap on
	 * a non-forced gain. In any other case, such as non-positive input xp, no event is fired.
	 */
	private void determineNoExperienceEvent(LocalizableText actionTaken, SkillData skill, boolean forced) {
		PlayerSkills playerSkills = service.playerSkills;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		if (skillSet.state != SkillState.Unlocked) {
			LocalizableText reason = LocalizableText.T("%1$s not unlocked",
					__description__("%1$s is the name of the skill, e.g. \"Survival\"."), skillSet.skill.nameText);
			EventBus.fire(new SkillExperienceNotGainedEvent(skill, actionTaken, reason));
			return;
		}
		if (!forced && isLevelCapped(skill)) {
			LocalizableText reason = LocalizableText.T("%1$s is at max level",
					__description__("%1$s is the name of the skill, e.g. \"Survival\"."), skillSet.skill.nameText);
			EventBus.fire(new SkillExperienceNotGainedEvent(skill, actionTaken, reason));
			return;
		}
	}

	private double _calcXp(SkillData skill, double xp, boolean forced) {
		PlayerSkills playerSkills = service.playerSkills;
		// Non-positive xp is refused before discoverSkill, so zero gains never discover a skill.
		if (xp <= 0) {
			return 0;
		}
		discoverSkill(skill);
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		if (skillSet.state != SkillState.Unlocked) {
			return 0;
		}
		// The cap check comes before scaling, so a capped skill never gets the multiplier or
		// clipping applied.
		if (!forced && isLevelCapped(skill)) {
			return 0;
		}
		// For example, investment 4 gives a multiplier of 1 + 4/20 = 1.2, turning 10 xp into 12
		// before capExperience clips it to the room left under the cap.
		if (!forced) {
			double multiplier = getSkillMultiplier(skill);
			xp = xp * multiplier;
		}
		if (!forced) {
			xp = capExperience(xp, skill);
		}
		return xp;
	}

	private void processLevelUp(SkillData skill) {
		RefreshStatsService refreshStatsService = service.refreshStatsService;
		NotificationService notificationService = service.notificationService;
		OverheadTextService overheadTextService = service.overheadTextService;
		SoundService soundService = service.soundService;
		Entity player = service.player;
		PlayerSkills playerSkills = service.playerSkills;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		//did level
		updateAbilities(skill);
		updateRecipes(skill);
		EventBus.fire(new PlayerLevelUpEvent(skillSet, skill));
		if (muteSound != true) {
			soundService.playSound("skillup_01");
		}

		String textLevel = L("You level up. You are now level %1$s %2$s!",
				__description__("%1$s is the level of the skill, e.g. \"10\".\n\n%2$s is the name of the skill, e.g. \"Reading\".\n\nE.g. \"You level up. You are now level 10 Reading!\".\n"),
				skillSet.getLevel(),
				skill.nameText);
		notificationService.addMessage(textLevel, NotificationType.Special);

		// The focus-point reminder appears only when more than one point is unspent; a single
		// point gets no extra message.
		if (skillSet.skillPoints > 1) {
			String textFocus = L("You have %1$s unspent %2$s Focus Points.",
					__description__("%1$s is number of available focus points, e.g. \"2\".\n\n%2$s is the name of the skill, e.g. \"Reading\".\n\nE.g. \"You have 2 unspent Reading Focus Points.\".\n"),
					skillSet.skillPoints,
					skill.nameText);
			notificationService.addMessage(textFocus, NotificationType.Special);
		}

		String overhead = L("%1$s level %2$s",
				__description__("%1$s is the name of the skill, e.g. \"Reading\".\n\n%2$s is the level of the skill, e.g. \"10\".\n\nE.g. \"Reading level 10\".\n"),
				skill.nameText,
				skillSet.getLevel());
		overheadTextService.createOverheadText(overhead);

		// Passives and stats are refreshed last, after any abilities that the new level unlocked.
		refreshStatsService.refreshPlayerPassives();
		refreshStatsService.refreshStats(player);
	}

	/**
	 * Clips a gain so total xp stops at GetNextLevelXp(maxLevel - 1), the threshold the rest of
	 * the file treats as reaching maxLevel. For example, a threshold of 500, current xp of 480 and
	 * a gain of 50 return 20. An uncapped skill passes the gain through unchanged.
	 */
	private double capExperience(double xp, SkillData skill) {
		PlayerSkills playerSkills = service.playerSkills;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		int maxLevel = getMaxLevel(skill);
		if (maxLevel == -1) {
			return xp;
		}
		float currentXp = skillSet.getXp();
		int maxXp = XpChart.GetNextLevelXp(maxLevel - 1);
		if (currentXp + xp > maxXp) {
			return maxXp - currentXp;
		}
		return xp;
	}

	/**
	 * Capped means the current level has reached or passed getMaxLevel; skills returning -1 are
	 * never capped.
	 */
	private boolean isLevelCapped(SkillData skill) {
		PlayerSkills playerSkills = service.playerSkills;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		int maxLevel = getMaxLevel(skill);
		if (maxLevel == -1) {
			return false;
		}
		if (skillSet.getLevel() >= maxLevel) {
			return true;
		}
		return false;
	}

	/**
	 * Investment points raise the xp rate, which is 1 plus 5% per point. For example, investment 3
	 * gives 1.15.
	 */
	public double getSkillMultiplier(SkillData skill) {
		PlayerSkills playerSkills = service.playerSkills;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		int investment = skillSet.investment;
		return (1.0D + getInvestmentXpMultiplier(investment));
	}

	/**
	 * A linear rate with no upper bound applied here.
	 */
	public double getInvestmentXpMultiplier(int investment) {
		return investment / 20.0D;
	}

	/**
	 * Refuses duplicates with a notice, then checks requirements with player-facing messages. Only
	 * when both pass does _unlockRecipe spend points and knowledge. Returns whether the recipe was
	 * learned.
	 */
	public boolean unlockRecipe(Recipe recipe) {
		NotificationService notificationService = service.notificationService;
		PlayerRecipes playerRecipes = service.playerRecipes;
		if (playerRecipes.unlockedRecipes.contains(recipe)) {
			String text = L("%1$s is already unlocked_::_recipe",
					__value__("%1$s is already unlocked"),
					__description__("%1$s is the name of the recipe, e.g. \"Mutton Morsels Recipe\".\nE.g. \"Mutton Morsels Recipe is already unlocked\".\n"),
					recipe.nameText);
			notificationService.notifyInvalidAction(text);
			return false;
		}
		if (!hasRequirements(recipe.unlockInfo, recipe.skill, true)) {
			return false;
		}
		_unlockRecipe(recipe);
		return true;
	}

	/**
	 * Puts the root of the replacement chain back in the discovered list, not the ability itself,
	 * and takes the ability off the hotbar. Skill points are not returned here; resetSkill sets
	 * them separately.
	 */
	public void refundAbility(AbilityData ability) {
		HotbarService hotbarService = service.hotbarService;
		ArrayList<AbilityData> unlockedAbilities = service.playerAbilities.unlockedAbilities;
		ArrayList<AbilityData> discoveredAbilities = service.playerAbilities.discoveredAbilities;
		unlockedAbilities.remove(ability);
		discoveredAbilities.add(ability.getReplacesRoot());
		hotbarService.removeFromHotbar(ability);
	}

	/**
	 * Same flow as unlockRecipe: duplicate notice, notifying requirement check, then
	 * _unlockAbility spends the cost.
	 */
	public boolean unlockAbility(AbilityData ability) {
		NotificationService notificationService = service.notificationService;
		PlayerAbilities playerAbilities = service.playerAbilities;
		if (playerAbilities.unlockedAbilities.contains(ability)) {
			String text = L("%1$s is already unlocked",
					__description__("%1$s is the name of the ability, e.g. \"Jump\".\n"),
					ability.nameText);
			notificationService.notifyInvalidAction(text);
			return false;
		}
		if (!hasRequirements(ability.unlockInfo, ability.skill, true)) {
			return false;
		}
		_unlockAbility(ability);
		return true;
	}

	/**
	 * A silent check that shows no notification, for use where a failure should not show a
	 * message.
	 */
	public boolean hasRequirements(Recipe recipe) {
		return hasRequirements(recipe.unlockInfo, recipe.skill, false);
	}

	public boolean hasRequirements(AbilityData ability) {
		return hasRequirements(ability.unlockInfo, ability.skill, false);
	}

	/**
	 * Returns false at once when the skill has no points. Otherwise it looks for any discovered,
	 * not-yet-unlocked recipe or ability of this skill whose requirements are met.
	 */
	public boolean hasAnythingToUnlock(SkillData skill) {
		if (service.playerSkills.getSkillPoints(skill) <= 0) {
			return false;
		}
		PlayerRecipes playerRecipes = service.playerRecipes;
		for (Recipe recipe : playerRecipes.discoveredRecipes) {
			if (recipe.skill != skill) {
				continue;
			}
			if (playerRecipes.unlockedRecipes.contains(recipe)) {
				continue;
			}
			if (hasRequirements(recipe)) {
				return true;
			}
		}
		PlayerAbilities playerAbilities = service.playerAbilities;
		for (AbilityData ability : playerAbilities.discoveredAbilities) {
			if (ability.skill != skill) {
				continue;
			}
			if (playerAbilities.unlockedAbilities.contains(ability)) {
				continue;
			}
			if (hasRequirements(ability)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Missing unlockInfo or requirements mean free to unlock. The checks run in fixed order:
	 * level, points, ability prerequisites, custom requirements, then worldlore, philosophy and
	 * mysticism. The first failure returns false, so at most one notice appears. Points and
	 * knowledge are only compared here; the _unlock methods deduct them.
	 */
	public boolean hasRequirements(ItemUnlockData unlockInfo, SkillData skill, boolean notify) {
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		PlayerSkills playerSkills = service.playerSkills;
		if (unlockInfo == null) {
			return true;
		}
		AbilityUnlockRequirementsData unlockRequirements = unlockInfo.unlockRequirements;
		if (unlockRequirements == null) {
			return true;
		}
		int level = playerSkills.getSkillLevel(skill);
		if (level < unlockRequirements.requiredLevel) {
			if (notify) {
				String text = L("Requires %1$s %2$s to unlock",
						__description__("%1$s is the required skill level, e.g. \"10\".\n\n%2$s is the required skill, e.g. \"Quartermastery\".\n\nE.g. \"Requires 10 Quartermastery to unlock\".\n"),
						unlockRequirements.requiredLevel,
						skill.nameText);
				notificationService.notifyInvalidAction(text);
			}
			return false;
		}
		int points = playerSkills.getSkillPoints(skill);
		if (points < unlockRequirements.requiredPoints) {
			if (notify) {
				String text = L("Requires %1$s Focus Points to unlock",
						__description__("%1$s is the required number of focus points, e.g. \"3\".\nE.g. \"Requires 3 Focus Points to unlock\".\n"),
						unlockRequirements.requiredPoints,
						skill.nameText);
				notificationService.notifyInvalidAction(text);
			}
			return false;
		}
		// The notify flag is passed on, and no message is added here on failure.
		boolean hasAbilityRequirements = unlockRequirements.hasAbilityRequirement(notify);
		if (!hasAbilityRequirements) {
			return false;
		}
		PlayerKnowledge playerKnowledge = service.playerKnowledge;
		if (unlockRequirements.requirements != null) {
			for (Requirement requirement : unlockRequirements.requirements) {
				// Stops at the first custom requirement that fails, and names it in the notice
				// using its tooltip text.
				boolean didPass = requirement.check(service, null, player, false);
				if (!didPass) {
					if (notify) {
						String textRequirement = L(requirement.getTooltipTextText());
						String text = L("Requires %1$s to unlock", textRequirement);
						notificationService.notifyInvalidAction(text);
					}
					return false;
				}
			}
		}
		if (playerKnowledge.worldlore < unlockRequirements.worldlorePoints) {
			if (notify) {
				String text = L("Requires %1$s Worldlore knowledge to unlock",
						__description__("%1$s is the required number of Worldlore knowledge, e.g. \"6\".\n"),
						unlockRequirements.worldlorePoints);
				notificationService.notifyInvalidAction(text);
			}
			return false;
		}
		if (playerKnowledge.philosophy < unlockRequirements.philosophyPoints) {
			if (notify) {
				String text = L("Requires %1$s Philosophy knowledge to unlock",
						__description__("%1$s is the required number of Philosophy knowledge, e.g. \"4\".\n"),
						unlockRequirements.philosophyPoints);
				notificationService.notifyInvalidAction(text);
			}
			return false;
		}
		if (playerKnowledge.mysticism < unlockRequirements.mysticismPoints) {
			if (notify) {
				String text = L("Requires %1$s Mysticism knowledge to unlock",
						__description__("%1$s is the required number of Mysticism knowledge, e.g. \"2\".\n"),
						unlockRequirements.mysticismPoints);
				notificationService.notifyInvalidAction(text);
			}
			return false;
		}
		return true;
	}

	/**
	 * Assumes hasRequirements already passed. It deducts the point and knowledge costs and floors
	 * skill points at zero. If this ability replaces another, that one leaves both lists and its
	 * hotbar slot. The replaced ability's toggle is switched off and its stance put on cooldown
	 * before the new ability is learned.
	 */
	private void _unlockAbility(AbilityData ability) {
		AbilityService abilityService = service.abilityService;
		HotbarService hotbarService = service.hotbarService;
		PlayerAbilityService playerAbilityService = service.playerAbilityService;
		PlayerAbilities playerAbilities = service.playerAbilities;
		PlayerKnowledge playerKnowledge = service.playerKnowledge;
		PlayerSkills playerSkills = service.playerSkills;
		playerAbilities.discoveredAbilities.remove(ability);
		int pointCost = 0;
		ItemUnlockData unlockInfo = ability.unlockInfo;
		if (unlockInfo != null) {
			AbilityUnlockRequirementsData unlockRequirements = unlockInfo.unlockRequirements;
			if (unlockRequirements != null) {
				pointCost = unlockRequirements.requiredPoints;
				playerKnowledge.philosophy -= unlockRequirements.philosophyPoints;
				playerKnowledge.mysticism -= unlockRequirements.mysticismPoints;
				playerKnowledge.worldlore -= unlockRequirements.worldlorePoints;
			}
		}
		SkillData skill = ability.skill;
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		skillSet.skillPoints -= pointCost;

		if (skillSet.skillPoints < 0) {
			skillSet.skillPoints = 0;
		}

		EventBus.fire(new SkillPointsUpdatedEvent());
		if (ability.unlockInfo != null && ability.unlockInfo.replaces != null) {
			AbilityData replaces = ability.unlockInfo.replaces;
			playerAbilities.unlockedAbilities.remove(replaces);
			playerAbilities.discoveredAbilities.remove(replaces);
			// Swapping keeps the new ability in the replaced one's hotbar slot instead of adding a
			// new slot.
			hotbarService.swapAbilities(replaces, ability);
			if (replaces.toggle != null) {
				AbilityWrapper toggleAbility = abilityService.getWrapper(replaces.key);
				abilityService.disableToggle(toggleAbility);
			}
			if (replaces.stance != null) {
				AbilityWrapper stanceAbility = abilityService.getWrapper(replaces.key);
				abilityService.putStanceOnCooldown(stanceAbility);
			}
		}
		playerAbilityService.learnAbility(ability);
	}

	/**
	 * Removes the recipe from discovered before the duplicate check, so a repeat call still clears
	 * a stale discovered entry without charging anything. Costs are deducted and floored like
	 * abilities, and then the recipe is added and announced.
	 */
	private void _unlockRecipe(Recipe recipe) {
		NotificationService notificationService = service.notificationService;
		ArrayList<Recipe> discoveredRecipes = service.playerRecipes.discoveredRecipes;
		ArrayList<Recipe> unlockedRecipes = service.playerRecipes.unlockedRecipes;
		discoveredRecipes.remove(recipe);
		if (unlockedRecipes.contains(recipe)) {
			return;
		}
		int pointCost = 0;
		if (recipe.unlockInfo != null) {
			AbilityUnlockRequirementsData unlockRequirements = recipe.unlockInfo.unlockRequirements;
			if (unlockRequirements != null) {
				pointCost = recipe.unlockInfo.unlockRequirements.requiredPoints;
				service.playerKnowledge.philosophy -= unlockRequirements.philosophyPoints;
				service.playerKnowledge.mysticism -= unlockRequirements.mysticismPoints;
				service.playerKnowledge.worldlore -= unlockRequirements.worldlorePoints;
			}
		}
		SkillData skill = recipe.skill;
		SkillSet skillSet = service.playerSkills.getSkillSet(skill);
		skillSet.skillPoints -= pointCost;
		if (skillSet.skillPoints < 0) {
			skillSet.skillPoints = 0;
		}
		EventBus.fire(new SkillPointsUpdatedEvent());
		unlockedRecipes.add(recipe);
		notificationService.addMessage(L("You learn the %1$s recipe.", recipe.nameText), NotificationType.Standard);
		EventBus.fire(new PlayerRecipeLearnedEvent(recipe));
	}

	/**
	 * Ignores null gains, knowledge skills and non-positive amounts. Unless alwaysGive is true, xp
	 * is refused when no enemy is visible, and a not-gained event with a line-of-sight reason
	 * fires instead. The reason shown is the ability's name, or a generic text for a null ability.
	 */
	public void applyAbilityXp(AbilityXpGain xpGain, AbilityData ability) {
		PlayerVisionService playerVisionService = service.playerVisionService;
		if (xpGain == null) {
			return;
		}
		if (xpGain.skill != null && xpGain.skill.is("knowledge")) {
			return;
		}
		if (xpGain.amount <= 0) {
			return;
		}
		if (xpGain.alwaysGive != true) {
			boolean canSee = playerVisionService.canSeeEnemies(true);
			if (!canSee) {
				LocalizableText experienceText = getAbilityReason(ability);
				EventBus.fire(new SkillExperienceNotGainedEvent(xpGain.skill, experienceText, LocalizableText.T(
						"Hostile enemy must be in line of sight")));
				return;
			}
		}
		double experience = xpGain.amount;
		LocalizableText experienceText = getAbilityReason(ability);
		gainExperience(xpGain.skill, experience, experienceText);
	}

	/**
	 * Ignores non-positive amounts and a missing skill set. Each point adds 3 levels to the cap
	 * and 5% to the xp rate; nothing is spent here.
	 */
	public void addInvestment(SkillData skill, int assignedPoints) {
		if (assignedPoints <= 0) {
			return;
		}
		SkillSet skillData = service.playerSkills.getSkillSet(skill);
		if (skillData == null) {
			return;
		}
		skillData.investment += assignedPoints;
	}

	public LocalizableText getBookStudyReason(ItemData bookItem) {
		// A null book, which includes a failed key lookup in the overload below, gives the generic
		// study text.
		if (bookItem == null) {
			return LocalizableText.T("studied");
		}
		LocalizableText text = LocalizableText.T("studied %1$s",
				__description__("%1$s is the name of the book."),
				bookItem.nameText);
		return text;
	}

	public LocalizableText getBookStudyReason(String bookKey) {
		ItemData bookItem = ItemBank.instance.getSafe(bookKey);
		return getBookStudyReason(bookItem);
	}

	public LocalizableText getWeaponHitReason(double experienceDamage) {
		// The damage is formatted with StringUtils.friendlyDisplay before being placed in the
		// text.
		String xpString = StringUtils.friendlyDisplay(experienceDamage);
		LocalizableText text = LocalizableText.T("dealt %1$s damage",
				__description__("%1$s is the name amount of damage, e.g. \"11.7\"."),
				xpString);
		return text;
	}

	public LocalizableText getRecipeCraftedReason(Recipe recipe) {
		LocalizableText text = LocalizableText.T("craft %1$s",
				__description__("%1$s is the name of the recipe, e.g. \"Antidoe\"."),
				recipe.nameText);
		return text;
	}

	private LocalizableText getAbilityReason(AbilityData ability) {
		// A fallback text used when the gain came from no specific ability.
		if (ability == null) {
			return LocalizableText.T("ability");
		}
		return ability.nameText;
	}

	public LocalizableText getEnchantingReason(Enchantment selectedEnchantment, double enchantmentTier) {
		String textTier = StringUtils.friendlyDisplay(enchantmentTier);
		LocalizableText text = LocalizableText.T("enchant %1$s (tier %2$s)",
				__description__("%1$s is the name of the enchantment, e.g. \"Accuracy\".\n\n%2$s is the enchantment tier, e.g. \"2\".\n"),
				selectedEnchantment.nameText,
				textTier);
		return text;
	}

	public LocalizableText getDechantingReason(ItemStack selectedItem) {
		LocalizableText text = LocalizableText.T("dechant %1$s",
				__description__("%1$s is the name of the disenchanted item, e.g. \"Iron Ring\"."),
				selectedItem.itemData.nameText);
		return text;
	}

	public LocalizableText getHarvestReason(ItemData harvestItem, boolean wasSuccess) {
		// On failure the item is never read, so a failed harvest may pass a null item.
		if (wasSuccess != true) {
			return LocalizableText.T("failed harvest");
		}
		LocalizableText text = LocalizableText.T("harvest %1$s",
				__description__("%1$s is the name of the harvested item, e.g. \"Nerine\"."),
				harvestItem.nameText);
		return text;
	}

	public LocalizableText getTravelDiscoverReason() {
		return LocalizableText.T("discover map");
	}

	public LocalizableText getBrewingReason(Recipe recipe) {
		LocalizableText text = LocalizableText.T("brew %1$s",
				__description__("%1$s is the name of the recipe, e.g. \"Recovery Serum\"."),
				recipe.nameText);
		return text;
	}

	public LocalizableText getCookingReason(Recipe recipe) {
		LocalizableText text = LocalizableText.T("cook %1$s",
				__description__("%1$s is the name of the recipe, e.g. \"Boiled Egg\"."),
				recipe.nameText);
		return text;
	}

	public LocalizableText getMedicineReason(ItemData item, boolean isSuccess) {
		if (isSuccess == true) {
			LocalizableText text = LocalizableText.T("apply %1$s",
					__description__("%1$s is the name of the medicine item, e.g. \"Bandage\"."),
					item.nameText);
			return text;
		} else {
			LocalizableText text = LocalizableText.T("fail to apply %1$s",
					__description__("%1$s is the name of the medicine item, e.g. \"Bandage\"."),
					item.nameText);
			return text;
		}
	}

	public LocalizableText getBolsterReason(ItemData item) {
		LocalizableText text = LocalizableText.T("bolster %1$s",
				__description__("%1$s is the name of the item, e.g. \"Wooden Sword\"."),
				item.nameText);
		return text;
	}

	public LocalizableText getSalvageReason(ItemData item) {
		LocalizableText text = LocalizableText.T("salvage %1$s",
				__description__("%1$s is the name of the item, e.g. \"Wooden Sword\"."),
				item.nameText);
		return text;
	}

	public LocalizableText getRepairReason(ItemData item) {
		LocalizableText text = LocalizableText.T("repair %1$s",
				__description__("%1$s is the name of the item, e.g. \"Wooden Sword\"."),
				item.nameText);
		return text;
	}

	public LocalizableText getTravelReason() {
		return LocalizableText.T("travel");
	}

	/**
	 * A batch gain; unlike the single-request methods, it fires the gained event even when nothing
	 * was applied and returns no result.
	 */
	public void gainExperience(ArrayList<GainExperienceRequest> requests, LocalizableText textLogReason) {
		boolean isForced = false;
		ArrayList<ExperiencedGained> experiencedGained = _gainExperience(textLogReason, requests, isForced);
		EventBus.fire(new SkillExperienceGainedEvent(textLogReason, experiencedGained, isForced));
	}

	/**
	 * An unknown key is logged, and knowledge skills are skipped, so neither xp nor wisdom is
	 * given in those cases. The experience event fires whether or not xp was applied and carries
	 * the wisdom amount. Wisdom is then applied with the true flag and the same stamp and level-up
	 * handling as gainWisdom.
	 */
	public void gainExperienceAndWisdom(String skillKey, double xpGain, LocalizableText textLogReason, double wisdomGain, LocalizableText dreamSource) {
		WorldTime worldTime = service.worldTime;
		SkillData skill = Skills.safeGet(skillKey);
		if (skill == null) {
			Logger.warning("Failed to find skill '" + skillKey + "'.");
			return;
		}
		if (skill.is("knowledge")) {
			return;
		}
		GainExperienceRequest request = new GainExperienceRequest(skill, xpGain);
		ArrayList<GainExperienceRequest> requests = new ArrayList<>();
		requests.add(request);
		boolean isForced = false;
		ArrayList<ExperiencedGained> experiencedGained = _gainExperience(textLogReason, requests, isForced);
		EventBus.fire(new SkillExperienceGainedEvent(textLogReason, experiencedGained, wisdomGain, isForced));
		WisdomGained wisdomGained = _gainWisdom(wisdomGain, dreamSource, textLogReason);
		if (wisdomGained != null) {
			EventBus.fire(new PlayerGainedWisdomEvent(wisdomGained.xp, wisdomGained.dreamText, wisdomGained.reason, true));
			lastGainedWisdom = worldTime.getTimeInTicks();
			processWisdomLevelUp(wisdomGained);
		}
	}

	/**
	 * Sets the skill back to Unknown so later xp can discover it again. It drops the skill's
	 * abilities, matched by key, from both lists and clears them from the hotbar cache. Recipes
	 * are not touched. The closing event names Skills.ZunMagic whatever skill was removed.
	 */
	public void removeSkill(SkillData skill) {
		PlayerAbilities playerAbilities = service.playerAbilities;
		PlayerSkills playerSkills = service.playerSkills;
		HotbarService hotbarService = service.hotbarService;
		SkillSet set = playerSkills.getSkillSet(skill);
		set.state = SkillState.Unknown;
		ArrayList<AbilityData> unlockedAbilities = playerAbilities.unlockedAbilities;
		// Matching abilities are collected first and removed afterwards, because removing while
		// streaming over the same list would throw ConcurrentModificationException.
		List<AbilityData> abilities = unlockedAbilities.stream()
				.filter(x -> x.skill != null)
				.filter(x -> x.skill.is(skill.key))
				.collect(Collectors.toList());
		for (AbilityData ability : abilities) {
			unlockedAbilities.remove(ability);
		}
		ArrayList<AbilityData> discoveredAbilities = playerAbilities.discoveredAbilities;
		List<AbilityData> abilities1 = discoveredAbilities.stream()
				.filter(x -> x.skill != null)
				.filter(x -> x.skill.is(skill.key))
				.collect(Collectors.toList());
		for (AbilityData ability : abilities1) {
			discoveredAbilities.remove(ability);
		}
		clearHotbarCache(skill);
		hotbarService.refreshIcons();
		EventBus.fire(new SkillUnlockedEvent(Skills.ZunMagic));
	}

	/**
	 * hotbarCache is indexed as [x][y]. Here y is compared with activeHotbar and x is used as the
	 * slot index, so for the active bar the live icon slot is cleared as well as the cache entry.
	 * Non-ability content and abilities not found in AbilityBank are skipped.
	 */
	public void clearHotbarCache(SkillData skill) {
		if (skill == null) {
			return;
		}
		HotbarService hotbarService = service.hotbarService;
		HotBarContent[][] hotbarCache = hotbarService.hotbarCache;
		for (int x = 0; x < hotbarCache.length; x++) {
			HotBarContent[] hotbar = hotbarCache[x];
			for (int y = 0; y < hotbar.length; y++) {
				HotBarContent icon = hotbar[y];
				if (icon == null || icon.type != HotBarContentType.Ability) {
					continue;
				}
				AbilityData ability = AbilityBank.instance.getSafe(icon.key);
				if (ability == null || ability.skill == null) {
					continue;
				}
				if (ability.skill.is(skill.key)) {
					hotbar[y] = null;
					if (y == hotbarService.activeHotbar) {
						Hotbar activeBar = hotbarService.getAbilityBar();
						if (activeBar != null) {
							HotbarIcon iconSlot = activeBar.getSlotByIndex(x);
							if (iconSlot != null) {
								iconSlot.content = null;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each invested point raises a skill's level cap by this many levels.
	 */
	public int getInvestmentCapMultiplier() {
		return 3;
	}

	/**
	 * Returns the skill's bonus stat key, or null when it has none.
	 */
	public String getWeaponXpMultiplierSkill(SkillData weaponSkill) {
		String statKey = weaponSkill.associatedXpBonusStat;
		if (statKey == null) {
			return null; // no multiplier on anything else
		}
		return statKey;
	}

	/**
	 * The multiplier is the player's total for the skill's bonus stat, or 0 when the skill has no
	 * such stat.
	 */
	public float getWeaponXpMultiplier(SkillData weaponSkill) {
		Entity player = service.player;
		StatsComponent playerStats = player.statsComponent;
		String statKey = weaponSkill.associatedXpBonusStat;
		if (statKey == null) {
			return 0; // no multiplier on anything else
		}
		return (float)playerStats.getTotal(statKey);
	}

	public void resetSkill(SkillData skill, boolean notify) {
		NotificationService notificationService = service.notificationService;
		PlayerAbilities playerAbilities = service.playerAbilities;
		PlayerAbilityService playerAbilityService = service.playerAbilityService;
		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		PlayerSkills playerSkills = service.playerSkills;
		if (skill == null) {
			return;
		}
		SkillSet skillSet = playerSkills.getSkillSet(skill);
		int currentLevel = skillSet.getLevel();
		// Points are reset to one per current level, which discards whatever was spent before.
		skillSet.skillPoints = currentLevel;
		// Collected into a separate list because refundAbility removes from unlockedAbilities
		// during the loop.
		List<AbilityData> skillAbilities = playerAbilities.unlockedAbilities.stream().filter(x -> x.skill == skill).collect(Collectors.toList());
		for (AbilityData ability : skillAbilities) {
			// Abilities with no unlock data, or with no point or level requirement, are left in
			// place.
			if (ability.unlockInfo == null) {
				continue;
			}
			AbilityUnlockRequirementsData unlockRequirements = ability.unlockInfo.unlockRequirements;
			if (unlockRequirements == null) {
				continue;
			}
			// abilities without any point or level requirement are kept
			if (unlockRequirements.requiredPoints == 0 && unlockRequirements.requiredLevel == 0) {
				continue;
			}
			playerExperienceService.refundAbility(ability);
		}
		clearHotbarCache(skill);
		if (notify) {
			String text = L("Skill %1$s reset.",
					__description__("%1$s is the name of the skill, e.g. \"Cooking\"."),
					skill.nameText);
			notificationService.addMessage(text, NotificationType.Standard);
		}
		// Re-running the auto-unlock passes gives back any refunded ability whose autoUnlock level
		// is still met. The athletics check then relearns the jump ability.
		updateAbilities(skill);
		updateRecipes(skill);
		EventBus.fire(new PlayerAbilityLearnedEvent(null));
		if (skill.is("athletics")) {
			playerAbilityService.learnAbility("jump");
		}
	}

	public void resetSkill(SkillData skill) {
		resetSkill(skill, false);
	}

	/**
	 * Does nothing if the ability is already unlocked or discovered. Otherwise it adds the ability
	 * to the discovered list and fires one PlayerAbilityLearnedEvent with a null ability.
	 */
	public void discoverAbility(AbilityData ability) {
		ArrayList<AbilityData> _unlockedAbilities = service.playerAbilities.unlockedAbilities;
		if (_unlockedAbilities.contains(ability)) {
			return;
		}
		ArrayList<AbilityData> _discoveredAbilities = service.playerAbilities.discoveredAbilities;
		if (_discoveredAbilities.contains(ability)) {
			return;
		}
		_discoveredAbilities.add(ability);
		EventBus.fire(new PlayerAbilityLearnedEvent(null));
	}
}
