/*
 * Turns combat results, status events and general notices into styled text lines for a scrolling
 * text panel, and into short-lived popup texts. Combat reporting works in two layers. The tag*
 * methods build FormatTaggedString markup with [format:name] and [color:...,font:...] tags. The
 * get* and add* methods turn that markup into ColoredStringLine objects through
 * toColoredStringLine, using the colour, font and format maps. All panel output ends in
 * addMessage(ColoredStringLine), which writes to the panel unless the service is on hold or has no
 * panel; in that case the line waits in a queue shared by every instance. resume and
 * showQueuedMessages replay that queue in arrival order.
 */
package dot.interaction.notification;

import static dot.GameContextService.C;
import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.Utils.toArrayList;
import static dalrovel.Utils.uiScale;
import static dalrovel.graphics.GraphicsUtility.fadeColor;
import static dalrovel.graphics.GraphicsUtility.getCompatibleImage;
import static dalrovel.graphics.GraphicsUtility.setRenderingTips;

import dot.GameContextService;
import dot.Logger;
import dot.combat.ApplyEffectsResult;
import dot.combat.AttackDamageResult;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.animation.AttackResultWrapper;
import dot.data.StatModifierType;
import dot.data.StatusEffect;
import dot.data.abilities.AbilityBaseType;
import dot.data.damagetypes.DamageType;
import dot.data.debug.GameSettings;
import dot.data.items.ItemData;
import dot.data.statuseffects.DeathByStatusEffectDamageType;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.notifytext.NotifyTextContainer;
import dot.gui.textpanel.TextPanelArea;
import dot.sound.SoundService;
import dot.text.TextHistory;
import dot.text.TextLogGroup;

import dalrovel.IToString;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.graphics.ColoredString;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.FormatTaggedString;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Shared state is split: specialMessageQueue is static and so common to all instances, while
 * combatMessageQueue, onHold and the cached fonts belong to each instance.
 */
public class NotificationService {
	/**
	 * Supplies the sound service used by notifyInvalidAction and the player entity that logDefend
	 * compares defenders against.
	 */
	private GameContextService service;
	
	/**
	 * Either UI target may be null: the addMessage overloads queue lines when textPanelArea is
	 * null, and notify logs a warning when notifyTextContainer is null.
	 */
	public TextPanelArea textPanelArea;
	public NotifyTextContainer notifyTextContainer;
	
	private final Color playerColor = new Color(13341722);
	private final Color monsterColor = new Color(11366363);
	private final Color damageColor = new Color(14239559);
	private final Color healColor = new Color(9689483);
	private final Color statusEffectColor = new Color(14250055);
	/**
	 * Alias of statusEffectColor, so markup naming "wound" and "status" renders in the same
	 * colour; resistedColor likewise reuses healColor.
	 */
	private final Color woundColor = statusEffectColor;
	private final Color resistedColor = healColor;
	private final Color normalTextColor = DefinedColors.NormalText;
	/**
	 * These four fonts, and the two maps below, stay null until actualizeFonts first rebuilds
	 * them, so read them through the getters rather than directly.
	 */
	private Font entityNameFont;
	private Font standardFont;
	private Font damageFont;
	private Font damageDetailFont;
	/**
	 * Name-to-colour lookup handed to every ColoredStringLine conversion, so that markup built
	 * here, such as [color:damage,font:standard], resolves to the colours above.
	 */
	private final Map<String,Color> colorMap = Map.of(
		"damage", damageColor,
		"heal", healColor,
		"monster", monsterColor,
		"normal", normalTextColor,
		"player", playerColor,
		"resist", resistedColor,
		"status", statusEffectColor,
		"wound", woundColor
	);
	/**
	 * Last DefinedFonts change marker this instance has seen; starting at 0 means the first call
	 * rebuilds once the shared marker is above zero.
	 */
	private long fontChangeMarker = 0;
	private Map<String,Font> fontMap;
	/**
	 * Pairs a colour with a font for [format:name] tags and holds five keys; "resist", "status"
	 * and "wound" are only reachable through separate color: and font: tags.
	 */
	private Map<String, Tuple<Color,Font>> formatMap;
	
	/**
	 * Rebuilds the cached fonts and both font-dependent maps only when DefinedFonts reports a
	 * newer change marker, so font switches take effect on the next getter call without recreating
	 * maps on every message.
	 */
	private void actualizeFonts() {
		final long fontChangeMarker = DefinedFonts.getFontChangeMarker();
		// An equal or older marker means the cached Font objects are still current.
		if (this.fontChangeMarker >= fontChangeMarker) {
			return;
		}
		entityNameFont = DefinedFonts.Text16;
		standardFont = DefinedFonts.Text16;
		damageFont = DefinedFonts.Text16Bold;
		damageDetailFont = DefinedFonts.Text14Bold;
		fontMap = Map.of(
			"damage", damageFont,
			"detail", damageDetailFont,
			"entity", entityNameFont,
			"standard", standardFont
		);
		formatMap = Map.of(
			"damage", new Tuple<Color, Font>(damageColor, damageFont),
			"heal", new Tuple<Color, Font>(healColor, damageFont),
			"monster", new Tuple<Color, Font>(monsterColor, entityNameFont),
			"normal", new Tuple<Color, Font>(normalTextColor, standardFont),
			"player", new Tuple<Color, Font>(playerColor, entityNameFont)
		);
		// Recorded only after both maps are rebuilt, so the next call skips work until fonts
		// change again.
		this.fontChangeMarker = fontChangeMarker;
	}
	
	/**
	 * Every font getter refreshes the cache first; code in this class reads fonts through these
	 * getters for that reason.
	 */
	public Font getStandardFont() {
		actualizeFonts();
		return standardFont;
	}
	
	public Map<String, Font> getFontMap() {
		actualizeFonts();
		return fontMap;
	}
	
	public Map<String, Tuple<Color,Font>> getFormatMap() {
		actualizeFonts();
		return formatMap;
	}
	
	/**
	 * Parses the inline markup of a string against the colour map and the current font and format
	 * maps; the overload below does the same for IToString values such as FormatTaggedString.
	 */
	public ColoredStringLine toColoredStringLine(final String string) {
		return ColoredStringLine.of(string, colorMap, getFontMap(), getFormatMap());
	}
	
	public ColoredStringLine toColoredStringLine(final IToString iToString) {
		return ColoredStringLine.of(iToString, colorMap, getFontMap(), getFormatMap());
	}
	
	/**
	 * Prefix placed before resist, sub-effect and death lines. As initialised it adds no
	 * indentation.
	 */
	private String tab = "";
	
	/**
	 * Per-instance buffer filled by queueCombatMessage and emptied by logQueuedCombatMessages at
	 * the end of each logAttack or logDefend batch.
	 */
	private final ArrayList<QueuedNotification> combatMessageQueue =
		new ArrayList<>();
		
	/**
	 * While true, every addMessage path diverts lines into specialMessageQueue instead of the
	 * panel.
	 */
	private boolean onHold = false;
	
	/**
	 * Static, so messages queued before any panel exists, or by one instance, can be shown later
	 * by another instance's constructor, resume or showQueuedMessages.
	 */
	private static final ArrayList<QueuedNotification> specialMessageQueue =
		new ArrayList<>();
	
	public NotificationService(final GameContextService givenService, final TextPanelArea givenTextPanelArea, final NotifyTextContainer givenNotifyTextContainer) {
		service = givenService;
		textPanelArea = givenTextPanelArea;
		notifyTextContainer = givenNotifyTextContainer;
		
		// Without a panel the shared queue is left untouched, to be shown by a later instance or
		// by resume.
		if (textPanelArea != null) {
			showQueuedMessages();
		}
	}
	
	/**
	 * Plain strings are first converted by TextHistory, then follow the same panel-or-queue path
	 * as any other line.
	 */
	public void addMessage(final String text) {
		final ColoredStringLine coloredText = TextHistory.asColoredStringLine(text);
		addMessage(coloredText);
	}
	
	/**
	 * Dereferences service.soundService, so the service passed to the constructor must be non-null
	 * for invalid-action feedback; the popup appears before the sound plays.
	 */
	public void notifyInvalidAction(final String text) {
		final SoundService soundService = service.soundService;
		notify(text);
		soundService.playSound("invalid_input");
	}
	
	/**
	 * Uses a 20-second lifetime, compared with 2.5 seconds for plain notify.
	 */
	public void notifyBig(final String text) {
		notify(text, 20);
	}
	
	/**
	 * Replays entries in insertion order through addMessage(QueuedNotification). Those calls never
	 * add to combatMessageQueue, so iterating it directly is fine, and it is cleared only after
	 * all entries were handed on.
	 */
	public void logQueuedCombatMessages() {
		for (QueuedNotification queue : combatMessageQueue) {
			addMessage(queue);
		}
		combatMessageQueue.clear();
	}
	
	/**
	 * Does nothing while the combat log setting is off. Otherwise it logs each wrapper's result
	 * followed by its direct sub-attacks, then flushes the queued combat messages so they appear
	 * after the attack lines.
	 */
	public void logAttack(final ArrayList<AttackResultWrapper> results) {
		if (!GameSettings.showCombatLog) {
			return;
		}
		
		for (AttackResultWrapper result : results) {
			AttackResult attackResult = result.get();
			// A wrapper can yield no result; those entries produce no log lines.
			if (attackResult == null) {
				continue;
			}
			logAttack(attackResult);
			
			// Only one level of sub-attacks is walked, because the single-result logAttack does
			// not look at subAttacks.
			for (AttackResult subAttack : attackResult.subAttacks) {
				logAttack(subAttack);
			}
		}
		logQueuedCombatMessages();
	}
	
	/**
	 * Same batch shape as logAttack, but for the defending side; the per-result overload ignores
	 * results whose defender is not the player.
	 */
	public void logDefend(final ArrayList<AttackResultWrapper> results) {
		if (!GameSettings.showCombatLog) {
			return;
		}
		
		for (AttackResultWrapper result : results) {
			AttackResult attackResult = result.get();
			if (attackResult == null) {
				continue;
			}
			logDefend(attackResult);
		}
		logQueuedCombatMessages();
	}
	
	
	
	/**
	 * The localized template receives the attacker's name through %1$s, and the markup tags colour
	 * it as a monster name before the line is parsed and added.
	 */
	public void logSwap(final Entity attacker) {
		if (!GameSettings.showCombatLog) {
			return;
		}
		final LocalizableText attackerName = attacker.getMonsterNameText(true);
		final String text = L("[format:monster]%1$s[format:normal] swaps places with you.",
			__description__("%1$s is the name of the enemy, e.g. \"Vile Gremlin\"."),
		attackerName);
		final ColoredStringLine message = toColoredStringLine(text);
		addMessage(message);
	}
	
	/**
	 * Picks exactly one avoidance outcome, in the priority escape, parry, dodge, deflect, counter.
	 * It returns null when none of these flags is set, meaning the attack landed; logDefend checks
	 * for that null.
	 */
	public ArrayList<FormatTaggedString> tagDefendLines(final AttackResult attackResult) {
		final String attackDescription = getAttackDescription(attackResult);
		final LocalizableText attacker = attackResult.attacker.getMonsterNameText(true);
		if (attackResult.isAttackEscaped) {
			final String text = L("[format:monster]%1$s[format:normal] attacked you%2$s, but you roll away!\n",
				__description__("""
						%1$s is the name of the enemy, e.g. \"Junior Iguana\".
						
						%2$s is the attack description, e.g. \" using its tail\".
						"""),
					attacker, attackDescription);
			final FormatTaggedString tag = new FormatTaggedString(text);
			return Utils.arrayListOf(tag);
		} else if (attackResult.isParried) {
			final String text = L("[format:monster]%1$s[format:normal] attacked you%2$s, but you parry!\n",
				__description__("""
						%1$s is the name of the enemy, e.g. \"Junior Iguana\".
						
						%2$s is the attack description, e.g. \" using its tail\".
						"""),
					attacker, attackDescription);
			final FormatTaggedString tag = new FormatTaggedString(text);
			return Utils.arrayListOf(tag);
		} else if (attackResult.attackDodged) {
			// A dodge caused by a miss gets "missed" wording instead of "you dodge".
			if (attackResult.attackDodgedFromMiss) {
				final String text = L("[format:monster]%1$s[format:normal] attacked you%2$s, but missed!\n",
					__description__("""
							%1$s is the name of the enemy, e.g. \"Junior Iguana\".
							
							%2$s is the attack description, e.g. \" using its tail\".
							"""),
						attacker, attackDescription);
				final FormatTaggedString tag = new FormatTaggedString(text);
				return Utils.arrayListOf(tag);
			} else {
				final String text = L("[format:monster]%1$s[format:normal] attacked you%2$s, but you dodge!\n",
					__description__("""
							%1$s is the name of the enemy, e.g. \"Junior Iguana\".
							
							%2$s is the attack description, e.g. \" using its tail\".
							"""),
						attacker, attackDescription);
				final FormatTaggedString tag = new FormatTaggedString(text);
				return Utils.arrayListOf(tag);
			}
		} else if (attackResult.isDeflected) {
			final ArrayList<FormatTaggedString> result = new ArrayList<>();
			final String text = L("[format:monster]%1$s[format:normal] attacked you%2$s, but you deflect!\n",
				__description__("""
						%1$s is the name of the enemy, e.g. \"Junior Iguana\".
						
						%2$s is the attack description, e.g. \" using its tail\".
						"""),
					attacker, attackDescription);
			FormatTaggedString tag = new FormatTaggedString(text);
			result.add(tag);
			
			// The deflection returns a second line only when a redirect target was recorded;
			// without one, only the "you deflect" line is returned.
			final LocalizableText deflectedToTarget = attackResult.deflectedToTarget;
			if (deflectedToTarget != null) {
				final String textDeflect = L("You deflect the attack to [format:monster]%1$s[format:normal], dealing\n[format:damage]%2$s[format:normal].\n",
					__description__("""
							%1$s is the name of the enemy, e.g. \"Junior Iguana\".
							
							%2$s is the damage text, e.g. \"3\".
							"""),
						deflectedToTarget, attackResult.damageDeflected);
				final FormatTaggedString tagDeflect = new FormatTaggedString(textDeflect);
				result.add(tagDeflect);
			}

			return result;
		} else if (attackResult.isCountered) {
			final String text = L("[format:monster]%1$s[format:normal] attacked you%2$s, but you counter, dealing\n[format:damage]%3$s[format:normal]!\n",
				__description__("""
						%1$s is the name of the enemy, e.g. \"Junior Iguana\".
						
						%2$s is the attack description, e.g. \" using its tail\".
						
						%3$s is the damage text, e.g. \"4\".
						"""),
					attacker, attackDescription, attackResult.selfDamage);
			final FormatTaggedString tag = new FormatTaggedString(text);
			return Utils.arrayListOf(tag);
		} else {
			return null;
		}
	}
	
	/**
	 * Writes lines only when the defender is the service's player, in this order: avoidance lines,
	 * then the damage line, then the resisted-crit note, then effect and extra lines.
	 */
	private void logDefend(final AttackResult attackResult) {
		if (!GameSettings.showCombatLog) {
			return;
		}
		
		if (attackResult.defender != service.player) {
			return;
		}
		
		ArrayList<FormatTaggedString> defendLines = tagDefendLines(attackResult);
		if (defendLines != null) {
			addMessage(defendLines);
		}
		
		final LocalizableText attacker = attackResult.attacker.getMonsterNameText(true);
		if (showDamageDealt(attackResult)) {
			addDamageDealtLine(attackResult, attacker, false);
			// The resisted-crit note appears only alongside a damage line, since it sits inside
			// the showDamageDealt branch.
			if (attackResult.critResult == AttemptedDebuffResult.Resisted) {
				String text = L("You resist a critical hit.");
				// Uses the faded colour and standard font through the wrapping path in getMessage,
				// which needs a non-null textPanelArea to measure width.
				addMessage(text, DefinedColors.FadedText, getStandardFont());
			}
		}
		
		appliedExtraDefendLog(attackResult);
	}
	
	/**
	 * Builds a template whose %1$s is later filled with a monster name by L, followed by the raw
	 * effect text and a full stop. For example, the effect text "is stunned" yields
	 * "...%1$s[format:normal]\nis stunned.\n". Because the effect text becomes part of the format
	 * string, it is formatted along with it.
	 */
	public static String toEffectTheyFormat(final String effectTheyText) {
		return "[color:monster,font:standard]%1$s[format:normal]\n"+effectTheyText+".\n";
	}
	
	/**
	 * Contains no placeholder, so callers pass it to L with no arguments; the effect text is
	 * wrapped in damage-coloured tags after a player-coloured "You".
	 */
	public static String toEffectYouFormat(final String effectYouText) {
		return "[color:player,font:standard]You[format:normal]\n[color:damage,font:standard]"+effectYouText+"[format:normal].\n";
	}
	
	/**
	 * Builds effect lines for one attack from the side named by isPlayerTheAttacker; the opponent
	 * is the defender when the player attacked and the attacker otherwise. Lines come in a fixed
	 * order: knockback, bleed, cripple, poison, burn, frostbite, stun, snare, slow, blight,
	 * decapitation, then energy drain. Effects that were neither applied nor resisted give null
	 * and are dropped at the end.
	 */
	public ArrayList<FormatTaggedString> tagAppliedEffectLog(final AttackResult attackResult, final boolean isPlayerTheAttacker) {
		final ArrayList<FormatTaggedString> message = new ArrayList<>();
		
		final Entity opponent;
		if (isPlayerTheAttacker) {
			opponent = attackResult.defender;
		} else {
			opponent = attackResult.attacker;
		}
		final LocalizableText opponentName = opponent.getMonsterNameText(true);
		
		FormatTaggedString messageString = tagEffectLog(
			attackResult.knockbackResult,
			opponentName,
			LocalizableText.T("Knockback"),
			L("Your attack knocks %1$s back.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
				opponentName),
			L("%1$s's attack knocks you back.",
				__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
				opponentName),
			isPlayerTheAttacker);
		message.add(messageString);
		
		final ApplyEffectsResult appliedEffects = attackResult.appliedEffects;
		
		// Both branches read bleedApplied; the doubled flag only switches to the "twice" wording
		// and action name.
		if (appliedEffects.bleedDoubleApplied) {
			messageString = tagEffectLog(
				appliedEffects.bleedApplied,
				opponentName,
				LocalizableText.T("Double Bleed"),
				L("Your attack bleeds %1$s twice.",
					__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
						opponentName),
				L("%1$s's attack bleeds you twice.",
						__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
						opponentName),
				isPlayerTheAttacker);
				message.add(messageString);
		} else {
			messageString = tagEffectLog(
				appliedEffects.bleedApplied,
				opponentName,
				LocalizableText.T("Bleed"),
				L("Your attack bleeds %1$s.",
					__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
						opponentName),
				L("%1$s's attack bleeds you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
						opponentName),
				isPlayerTheAttacker);
			message.add(messageString);
		}
		
		messageString = tagEffectLog(
			appliedEffects.crippleApplied,
			opponentName,
			LocalizableText.T("Cripple"),
			L("Your attack cripples %1$s.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
					opponentName),
			L("%1$s's attack cripples you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
					opponentName),
			isPlayerTheAttacker);
			message.add(messageString);
		messageString = tagEffectLog(
			appliedEffects.poisonApplied,
			opponentName,
			LocalizableText.T("Poison"),
			L("Your attack poisons %1$s.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
					opponentName),
			L("%1$s's attack poisons you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
					opponentName),
			isPlayerTheAttacker);
			message.add(messageString);
		messageString = tagEffectLog(
			appliedEffects.burnApplied,
			opponentName,
			LocalizableText.T("Burn"),
			L("Your attack burns %1$s.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
					opponentName),
			L("%1$s's attack burns you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
					opponentName),
			isPlayerTheAttacker);
			message.add(messageString);
		messageString = tagEffectLog(
			appliedEffects.frostbiteApplied,
			opponentName,
			LocalizableText.T("Frostbite"),
			L("Your attack frostbites %1$s.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
					opponentName),
			L("%1$s's attack frostbites you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
					opponentName),
			isPlayerTheAttacker);
			message.add(messageString);
		messageString = tagEffectLog(
			appliedEffects.stunApplied,
			opponentName,
			LocalizableText.T("Stun"),
			L("Your attack stuns %1$s.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
					opponentName),
			L("%1$s's attack stuns you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
					opponentName),
			isPlayerTheAttacker);
			message.add(messageString);
		messageString = tagEffectLog(
			appliedEffects.snareApplied,
			opponentName,
			LocalizableText.T("Snare"),
			L("Your attack snares %1$s.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
					opponentName),
			L("%1$s's attack snares you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
					opponentName),
			isPlayerTheAttacker);
			message.add(messageString);
		messageString = tagEffectLog(
			appliedEffects.slowApplied,
			opponentName,
			LocalizableText.T("Slow"),
			L("Your attack slows %1$s.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
					opponentName),
			L("%1$s's attack slows you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
					opponentName),
			isPlayerTheAttacker);
			message.add(messageString);
		messageString = tagEffectLog(
			appliedEffects.blightApplied,
			opponentName,
			LocalizableText.T("Blight"),
			L("Your attack blights %1$s.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
					opponentName),
			L("%1$s's attack blights you.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
					opponentName),
			isPlayerTheAttacker);
			message.add(messageString);
		
		if (attackResult.isDecapitated) {
			messageString = tagSubLine(
				opponentName,
				LocalizableText.T("decapitation"),
				L("Your attack decapitates %1$s!",
					__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."),
						opponentName),
				L("%1$s's attack decapitates you!",
					__description__("%1$s is the name of the enemy, e.g. \"Null Bouncer\"."),
						opponentName),
				true,
				false);
			message.add(messageString);
		}
		
		// A drain of zero or less writes no line; a positive amount is shown with the same
		// formatting as a successfully applied effect.
		final int energyDrained = appliedEffects.energyDrained;
		if (energyDrained > 0) {
			final String textPlayerActs = L("The attack drains %1$s of %2$s's energy.",
				__description__("""
						%1$s is the amount of energy, e.g. \"7\".
						
						%2$s is the name of the enemy, e.g. \"Junior Iguana\".
						"""),
					energyDrained, opponentName);
			final String textEntityActs = L("The attack drains %1$s of your energy.",
				__description__("""
						%1$s is the amount of energy, e.g. \"7\".
						"""),
					energyDrained);
			messageString = tagSubLine(
				opponentName,
				LocalizableText.T("energy drain"),
				textPlayerActs,
				textEntityActs,
				isPlayerTheAttacker,
				false);
			message.add(messageString);
		}
		
		// Removes the nulls that tagEffectLog returns for effects that were not attempted, so
		// callers receive only real lines.
		message.removeIf(Objects::isNull);
		return message;
	}
	
	/**
	 * Extends the defend-side effect lines with reflected damage, the attacker's life steal, the
	 * last attack and defend effect texts, and finally the attack's own extra messages, in that
	 * order.
	 */
	public ArrayList<FormatTaggedString> tagAppliedExtraDefendLog(final AttackResult attackResult) {
		final ArrayList<FormatTaggedString> message = tagAppliedEffectLog(attackResult, false);
		final Entity attacker = attackResult.attacker;
		final LocalizableText attackerName = attacker.getMonsterNameText(true);
		
		final int damageReflected = attackResult.damageReflected;
		// Reflection and life-steal lines appear only for positive amounts; zero means nothing to
		// report.
		if (damageReflected > 0) {
			final String text = L("You reflect [format:damage]%1$s[format:normal] damage back.",
				__description__("%1$s is the damage text, e.g. \"4\"."),
					damageReflected);
			FormatTaggedString messageString = new FormatTaggedString(text);
			message.add(messageString);
		}
		
		final int lifeSteal = attackResult.lifeSteal;
		if (lifeSteal > 0) {
			final String text = L("[format:monster]%1$s[format:normal] life steals [format:heal]%2$s[format:normal].",
				__description__("""
						%1$s is the name of the enemy, e.g. \"Junior Iguana\".
						
						%2$s is the amount of health, e.g. \"1\".
						"""),
					attackerName, lifeSteal);
			FormatTaggedString messageString = new FormatTaggedString(text);
			message.add(messageString);
		}
		
		final String lastAttackEffectTheyText = attackResult.lastAttackEffectTheyText;
		if (lastAttackEffectTheyText != null) {
			final String formatString = toEffectTheyFormat(lastAttackEffectTheyText);
			final String text = L(formatString, attackerName);
			FormatTaggedString messageString = new FormatTaggedString(text);
			message.add(messageString);
		}
		
		final String lastDefendEffectYouText = attackResult.lastDefendEffectYouText;
		if (lastDefendEffectYouText != null) {
			final String formatString = toEffectYouFormat(lastDefendEffectYouText);
			final String text = L(formatString);
			FormatTaggedString messageString = new FormatTaggedString(text);
			message.add(messageString);
		}
		
		// Extra messages are appended as given, after all generated lines.
		message.addAll(attackResult.extraCombatLogMessages);
		return message;
	}
	
	/**
	 * Converts each tagged line separately, so every FormatTaggedString becomes its own panel
	 * line.
	 */
	public void appliedExtraDefendLog(final AttackResult attackResult) {
		final ArrayList<FormatTaggedString> appliedExtraDefendLog = tagAppliedExtraDefendLog(attackResult);
		final List<ColoredStringLine> message = appliedExtraDefendLog.stream()
			.map(this::toColoredStringLine)
			.toList();
		
		addMessage(message);
	}
	
	/**
	 * Builds the hit line for either side. The player template takes description, target and
	 * damage, while the monster template takes target, description and damage, so the argument
	 * order passed to L changes between the branches to match each template's placeholders.
	 */
	private FormatTaggedString tagDamageDealtLine(
			final AttackResult attackResult,
			final LocalizableText target,
			final boolean isYou) {
		final String attackDescription = getAttackDescription(attackResult);
		final FormatTaggedString damageDealt = tagDamageDealt(attackResult);
		// Only an applied crit uses the "critically hitting" wording; a resisted crit is shown as
		// a plain hit plus a separate resist note by the callers.
		final boolean isCritical = attackResult.critResult == AttemptedDebuffResult.Applied;
		final String text;
		if (isYou) {
			final String formatString;
			if (isCritical) {
				// JavaScanner.M returns the template string itself, carrying a translator
				// description, which L then formats with the arguments below.
				formatString = JavaScanner.M("[format:player]You[format:normal] attacked%1$s, critically hitting %2$s\nfor %3$s[format:normal].\n",
					__description__("""
						%1$s is the attack description, e.g. \" using Wooden Sword\".
						
						%2$s is the name of the enemy, e.g. \"Junior Iguana\".
						
						%3$s is the damage text, e.g. \"14\" or \"9 thunder\".
						"""));
			} else {
				formatString = JavaScanner.M("[format:player]You[format:normal] attacked%1$s, hitting %2$s\nfor %3$s[format:normal].\n",
					__description__("""
						%1$s is the attack description, e.g. \" using Crystal Core Hammer\".
						
						%2$s is the name of the enemy, e.g. \"Vine Snake\".
						
						%3$s is the damage text, e.g. \"16\" or \"11 essence\".
						"""));
			}
			text = L(formatString, attackDescription, target, damageDealt);
		} else {
			final String formatString;
			if (isCritical) {
				formatString = JavaScanner.M("[format:monster]%1$s[format:normal] attacked%2$s, critically hitting you\nfor %3$s[format:normal].\n",
					__description__("""
						%1$s is the name of the enemy, e.g. \"Junior Iguana\".
						
						%2$s is the attack description, e.g. \" using its tail\".
						
						%3$s is the damage text, e.g. \"2\".
						"""));
			} else {
				formatString = JavaScanner.M("[format:monster]%1$s[format:normal] attacked%2$s, hitting you\nfor %3$s[format:normal].\n",
					__description__("""
						%1$s is the name of the enemy, e.g. \"Rattus\".
						
						%2$s is the attack description, e.g. \" using its teeth\".
						
						%3$s is the damage text, e.g. \"1\".
						"""));
			}
			text = L(formatString, target, attackDescription, damageDealt);
		}
		return new FormatTaggedString(text);
	}
	
	private ColoredStringLine getDamageDealtLine(final AttackResult attackResult, final LocalizableText target, final boolean isYou) {
		final FormatTaggedString damageDealtLine = tagDamageDealtLine(attackResult, target, isYou);
		return toColoredStringLine(damageDealtLine);
	}
	
	/**
	 * Returns the damage amount as markup in one of three shapes: plain when no per-type entry
	 * dealt damage after resists, one line for a single type, or a total with a per-type
	 * breakdown. The shown total is always realDamage, not a sum of the per-type values.
	 */
	public FormatTaggedString tagDamageDealt(final AttackResult attackResult) {
		final int damage = attackResult.realDamage;
		// Drops damage types fully resisted and orders the rest by DamageType.comparator, so the
		// breakdown order is fixed for a given set of types.
		List<AttackDamageResult> attackDamageResults = attackResult.damageDealt.values().stream()
			.filter(x -> x.damageAfterResists > 0)
			.sorted(Comparator.<AttackDamageResult,DamageType>comparing(x -> x.type, DamageType.comparator))
			.toList();
		// No positive per-type entry, for example when every type was resisted to 0, gives just
		// the total in the normal colour with the damage font.
		if (attackDamageResults.isEmpty()) {
			//Default: Dealt physical damage.
			String text = "[color:normal,font:damage]"+damage;
			return new FormatTaggedString(text);
		}
		
		if (attackDamageResults.size() == 1) {
			AttackDamageResult attackDamageResult = attackDamageResults.get(0);
			final DamageType damageType = attackDamageResult.type;
			// A single physical entry uses the standard damage format, while any other single type
			// is tinted from that type's hit-splash colour and followed by its localized key, for
			// example "9" plus the localized thunder key.
			if ("physical".equals(damageType.key)) {
				//Default: Dealt physical damage.
				String text = "[format:damage]"+damage;
				return new FormatTaggedString(text);
			} else {
				//Generic: Dealt one type of damage.
				final Color color = getDamageTextColor(damageType.hitSplashColor);
				final String colorString = GraphicsUtility.writeColor(color);
				final String text = "[color:"+colorString+",font:damage]"+damage+" "+L(damageType.key);
				return new FormatTaggedString(text);
			}
		}
		
		//Detailed: The damage of all types was significant.
		final Color color = fadeColor(normalTextColor, 0.8f);
		final String colorString = GraphicsUtility.writeColor(color);
		StringBuilder textBuilder = new StringBuilder();
		textBuilder.append("[format:damage]").append(damage);
		// A total of 0 skips the breakdown, so only the number is shown.
		if (damage > 0) {
			textBuilder.append("[color:").append(colorString).append(",font:detail] (");
			{
				// Each separator is drawn in the previous entry's colour; the initial white is
				// never used, because the separator is written only once at least one entry has
				// been added.
				Color lastColor = Color.WHITE;
				String lastColorString = GraphicsUtility.writeColor(lastColor);
				
				int added = 0;
				for (AttackDamageResult dealt : attackDamageResults) {
					if (added > 0) {
						textBuilder.append("[color:").append(lastColorString).append(",font:detail], ");
					}
					final DamageType damageType = dealt.type;
					lastColor = getDamageTextColor(damageType.hitSplashColor);
					lastColorString = GraphicsUtility.writeColor(lastColor);
					textBuilder.append("[color:").append(lastColorString).append(",font:detail]")
						.append(dealt.damageAfterResists)
						.append(" ")
						.append(L(damageType.key));
					added++;
				}
			}
			textBuilder.append("[color:normal,font:detail])");
		}
		String text = textBuilder.toString();
		return new FormatTaggedString(text);
	}
	
	public ColoredStringLine getDamageDealt(final AttackResult attackResult) {
		final FormatTaggedString damageDealt = tagDamageDealt(attackResult);
		return toColoredStringLine(damageDealt);
	}
	
	private void addDamageDealtLine(final AttackResult attackResult, final LocalizableText target, final boolean isYou) {
		final ColoredStringLine message = getDamageDealtLine(attackResult, target, isYou);
		addMessage(message);
	}
	
	/**
	 * Lightens by 0.3 and then fades by 0.8, so type-coloured damage text is lighter and more
	 * muted than the raw hit-splash colour.
	 */
	private Color getDamageTextColor(Color color) {
		color = GraphicsUtility.lighten(color, 0.3f);
		color = fadeColor(color, 0.8f);
		return color;
	}
	
	/**
	 * True only when the attack was not dodged, countered, parried, deflected or effects-only;
	 * those outcomes have their own lines with no damage line.
	 */
	private boolean showDamageDealt(final AttackResult attackResult) {
		return (!attackResult.attackDodged && !attackResult.isCountered && !attackResult.isParried && !attackResult.isEffectsOnly && !attackResult.isDeflected);
	}
	
	/**
	 * Returns a phrase with a leading space, ready to be placed straight after "attacked", or an
	 * empty string when the setting is off or nothing describes the attack. The source is the
	 * ability first, then the equipped weapon, then the attacker's default attack name.
	 */
	private String getAttackDescription(final AttackResult attackResult) {
		if (!GameSettings.logWeaponsUsed) {
			return "";
		}
		AbilityBaseType abilityUsed = attackResult.abilityUsed;
		
		if (abilityUsed != null) {
			String abilityText;
			// An ability without a display name falls back to its raw key, which is not localized.
			if (abilityUsed.name != null) {
				abilityText = L(abilityUsed.nameText);
			} else {
				abilityText = abilityUsed.key;
			}
			final String text = L("using %1$s",
				__description__("%1$s is an ability name, e.g. \"Arcing Blade\"."),
					abilityText);
			return " "+text;
		}
		
		final Entity attacker = attackResult.attacker;
		final ItemData weapon = attacker.getWeapon();
		if (weapon != null) {
			final String text = L("using %1$s", weapon.nameText);
			return " "+text;
		}
		
		final LocalizableText attack = attacker.getDefaultAttackNameText();
		if (attack != null) {
			final String text;
			// Human attackers get "their" and all others get "its" before the default attack name.
			if (attacker.isHuman()) {
				text = L("using their %1$s",
					__description__("%1$s is an attack text, e.g. \"club\"."),
						attack);
			} else {
				text = L("using its %1$s",
					__description__("%1$s is an attack text, e.g. \"teeth\"."),
						attack);
			}
			return " "+text;
		}
		return "";
	}
	
	/**
	 * The player-side counterpart of tagDefendLines, with the same priority of outcomes and the
	 * defender named instead of the attacker; it returns null when the attack landed.
	 */
	public FormatTaggedString tagAttackLine(final AttackResult attackResult) {
		final String attackDescription = getAttackDescription(attackResult);

		final LocalizableText defender = attackResult.defender.getMonsterNameText(true);
		if (attackResult.isAttackEscaped) {
			final String text = L("[format:player]You[format:normal] attacked%1$s, but %2$s rolls away!\n",
				__description__("""
						%1$s is the attack description, e.g. \" using Wooden Sword\".
						
						%2$s is the name of the enemy, e.g. \"Junior Iguana\".
						"""),
					attackDescription, defender);
			return new FormatTaggedString(text);
		} else if (attackResult.isParried) {
			final String text = L("[format:player]You[format:normal] attacked%1$s, but %2$s parries!\n",
				__description__("""
						%1$s is the attack description, e.g. \" using Wooden Sword\".
						
						%2$s is the name of the enemy, e.g. \"Junior Iguana\".
						"""),
					attackDescription, defender);
			return new FormatTaggedString(text);
		} else if (attackResult.attackDodged) {
			if (attackResult.attackDodgedFromMiss) {
				final String text = L("[format:player]You[format:normal] attacked%1$s, but missed %2$s!\n",
					__description__("""
							%1$s is the attack description, e.g. \" using Wooden Sword\".
							
							%2$s is the name of the enemy, e.g. \"Junior Iguana\".
							"""),
						attackDescription, defender);
				return new FormatTaggedString(text);
			} else {
				final String text = L("[format:player]You[format:normal] attacked%1$s, but %2$s dodges!\n",
					__description__("""
							%1$s is the attack description, e.g. \" using Wooden Sword\".
							
							%2$s is the name of the enemy, e.g. \"Junior Iguana\".
							"""),
						attackDescription, defender);
				return new FormatTaggedString(text);
			}
		} else if (attackResult.isDeflected) {
			final String text = L("[format:player]You[format:normal] attacked%1$s, but %2$s deflects!\n",
				__description__("""
						%1$s is the attack description, e.g. \" using Wooden Sword\".
						
						%2$s is the name of the enemy, e.g. \"Junior Iguana\".
						"""),
					attackDescription, defender);
			return new FormatTaggedString(text);
		} else if (attackResult.isCountered) {
			final String text = L("[format:player]You[format:normal] attacked%1$s, but %2$s counters, dealing\n[format:damage]%3$s[format:normal]!\n",
				__description__("""
						%1$s is the attack description, e.g. \" using Wooden Sword\".
						
						%2$s is the name of the enemy, e.g. \"Junior Iguana\".
						
						%3$s is the damage text, e.g. \"2\".
						"""),
					attackDescription, defender, attackResult.selfDamage);
			return new FormatTaggedString(text);
		} else {
			return null;
		}
	}
	
	public ColoredStringLine getAttackLine(final AttackResult attackResult) {
		final FormatTaggedString attackLine = tagAttackLine(attackResult);
		return toColoredStringLine(attackLine);
	}
	
	/**
	 * Builds the player's full attack report without writing it: the avoidance line if any, the
	 * damage line, the resisted-crit note, then effect and extra lines. With the combat log off it
	 * returns an empty list.
	 */
	public ArrayList<ColoredStringLine> getAttackLog(final AttackResult attackResult) {
		ArrayList<ColoredStringLine> message = new ArrayList<>();
		
		if (!GameSettings.showCombatLog) {
			return message;
		}
		
		final ColoredStringLine attackLine = getAttackLine(attackResult);
		if (attackLine != null) {
			message.add(attackLine);
		}
		
		LocalizableText defender = attackResult.defender.getMonsterNameText(true);
		if (showDamageDealt(attackResult)) {
			final ColoredStringLine damageDealtLine = getDamageDealtLine(attackResult, defender, true);
			message.add(damageDealtLine);
			if (attackResult.critResult == AttemptedDebuffResult.Resisted) {
				String text = L("%1$s resists a critical hit.",
					__description__("%1$s is the name of the enemy, e.g. \"Null Champion\"."),
						defender);
				// The note is wrapped to the panel width by getMessage, so it can span several
				// lines and requires textPanelArea to be set.
				ArrayList<ColoredStringLine> resistMessage = getMessage(tab+text, DefinedColors.FadedText, getStandardFont());
				message.addAll(resistMessage);
			}
		}
		
		final ArrayList<ColoredStringLine> appliedExtraLog = getAppliedExtraAttackLog(attackResult);
		message.addAll(appliedExtraLog);
		
		return message;
	}

	/**
	 * Like tagAppliedExtraDefendLog but worded from the player's side, with "you" and "they"
	 * effect texts swapped. It ends with a death line when the defender died and the result does
	 * not hide it.
	 */
	public ArrayList<FormatTaggedString> tagAppliedExtraAttackLog(final AttackResult attackResult) {
		final ArrayList<FormatTaggedString> message = tagAppliedEffectLog(attackResult, true);
		
		final Entity defender = attackResult.defender;
		final LocalizableText defenderName = defender.getMonsterNameText(true);
		final int damageReflected = attackResult.damageReflected;
		if (damageReflected > 0) {
			final String text = L("[format:damage]%1$s[format:normal] damage is reflected back.",
				__description__("%1$s is the damage text, e.g. \"4\"."),
					damageReflected);
			FormatTaggedString messageString = new FormatTaggedString(text);
			message.add(messageString);
		}

		final int lifeSteal = attackResult.lifeSteal;
		if (lifeSteal > 0) {
			final String text = L("[format:player]You[format:normal] life steal [format:heal]%1$s[format:normal].",
				__description__("%1$s is the amount of health, e.g. \"1\"."),
					lifeSteal);
			FormatTaggedString messageString = new FormatTaggedString(text);
			message.add(messageString);
		}

		final String lastAttackEffectYouText = attackResult.lastAttackEffectYouText;
		if (lastAttackEffectYouText != null) {
			final String formatString = toEffectYouFormat(lastAttackEffectYouText);
			final String text = L(formatString);
			FormatTaggedString messageString = new FormatTaggedString(text);
			message.add(messageString);
		}	
		
		final String lastDefendEffectTheyText = attackResult.lastDefendEffectTheyText;
		if (lastDefendEffectTheyText != null) {
			final String formatString = toEffectTheyFormat(lastDefendEffectTheyText);
			final String text = L(formatString, defenderName);
			FormatTaggedString messageString = new FormatTaggedString(text);
			message.add(messageString);
		}
		
		message.addAll(attackResult.extraCombatLogMessages);
		
		if (attackResult.hasDefenderDied()) {
			if (!attackResult.hideDeathMessage) {
				// Features get "is destroyed" wording and everything else gets "dies"; both use
				// the faded colour with the tab prefix.
				if (defender.isFeature()) {
					final String text = L("%1$s is destroyed!",
						__description__("%1$s is the name of the structure, e.g. \"Gremlin Hut\"."),
							defenderName);
					final String textDestroyed = "[color:FadedText,font:standard]"+tab+text;
					final FormatTaggedString messageString = new FormatTaggedString(textDestroyed);
					message.add(messageString);
				} else {
					final String text = L("%1$s dies!",
						__description__("%1$s is the name of the enemy, e.g. \"Rattus\"."),
							defenderName);
					final String textDies = "[color:FadedText,font:standard]"+tab+text;
					final FormatTaggedString messageString = new FormatTaggedString(textDies);
					message.add(messageString);
				}
			}
		}
		
		message.removeIf(Objects::isNull);
		return message;
	}
	
	/**
	 * Converts every tagged line into its own ColoredStringLine, keeping their order.
	 */
	public ArrayList<ColoredStringLine> getAppliedExtraAttackLog(final AttackResult attackResult) {
		final ArrayList<FormatTaggedString> appliedExtraAttackLog = tagAppliedExtraAttackLog(attackResult);
		final ArrayList<ColoredStringLine> result = appliedExtraAttackLog.stream()
			.map(this::toColoredStringLine)
			.collect(toArrayList());
		
		return result;
	}
	
	/**
	 * Writes a single result's lines immediately; queued combat messages are flushed only by the
	 * list overload.
	 */
	private void logAttack(final AttackResult attackResult) {
		if (!GameSettings.showCombatLog) {
			return;
		}
		
		final ArrayList<ColoredStringLine> message = getAttackLog(attackResult);
		addMessage(message);
	}
	
	/**
	 * Maps a debuff outcome to a sub-line: resisted and applied produce text, and any other
	 * outcome returns null for the caller to filter out.
	 */
	private FormatTaggedString tagEffectLog(
			final AttemptedDebuffResult debuffResult,
			final LocalizableText entityName,
			final LocalizableText actionName,
			final String formatPlayerActs,
			final String formatDefenderActs,
			final boolean isPlayerTheAttacker) {
		if (debuffResult == AttemptedDebuffResult.Resisted) {
			return tagSubLine(entityName, actionName, formatPlayerActs, formatDefenderActs, isPlayerTheAttacker, true);
		} else if (debuffResult == AttemptedDebuffResult.Applied) {
			return tagSubLine(entityName, actionName, formatPlayerActs, formatDefenderActs, isPlayerTheAttacker, false);
		} else {
			return null;
		}
	}
	
	/**
	 * Chooses one of four lines. When the player attacked, it gives a faded "X resists Y" or the
	 * player-acts text. When the other side attacked, it gives a faded "You resist Y" or the
	 * entity-acts text in the wound colour, so harm to the player stands out.
	 */
	private FormatTaggedString tagSubLine(
			final LocalizableText entityName,
			final LocalizableText actionName,
			final String messagePlayerActs,
			final String messageEntityActs,
			final boolean isPlayerTheAttacker,
			final boolean isResisted) {
		final String message;
		if (isPlayerTheAttacker) {
			if (isResisted) {
				final String text = L("%1$s resists %2$s.",
					__description__("""
							%1$s is the name of the enemy, e.g. \"Junior Iguana\".
							
							%2$s is the name of the action, e.g. \"Knockback\".
							"""),
						entityName, actionName);
				message = "[color:FadedText,font:standard]"+tab+text;
			} else {
				message = "[color:FadedText,font:standard]"+tab+messagePlayerActs;
			}
		} else {
			if (isResisted) {
				final String text = L("You resist %1$s.",
					__description__("%1$s is the name of the action, e.g. \"Knockback\"."),
						actionName);
				message = "[color:FadedText,font:standard]"+tab+text;
			} else {
				message = "[color:wound,font:standard]"+tab+messageEntityActs;
			}
		}
		return new FormatTaggedString(message);
	}
	
	/**
	 * Wraps a single tagged sub-line into a one-element list; addSubLine below sends that list
	 * straight to the panel or queue.
	 */
	private ArrayList<ColoredStringLine> getSubLine(
			final LocalizableText targetName,
			final LocalizableText singularName,
			final String messagePlayerActs,
			final String messageEntityActs,
			final boolean isPlayer,
			final boolean isResisted) {
		final FormatTaggedString subLine = tagSubLine(targetName, singularName, messagePlayerActs, messageEntityActs, isPlayer, isResisted);
		return Utils.arrayListOf(toColoredStringLine(subLine));
	}
	
	private void addSubLine(
		final LocalizableText entityName,
			final LocalizableText actionName,
			final String messagePlayerActs,
			final String messageEntityActs,
			final boolean isPlayer,
			final boolean isResisted) {
		final ArrayList<ColoredStringLine> subLine = getSubLine(entityName, actionName, messagePlayerActs, messageEntityActs, isPlayer, isResisted);
		addMessage(subLine);
	}
	
	/**
	 * Logs a death caused by a status effect only when the combat log is on, the cause is
	 * specified and the entity is nearby. Bleed, poison and essence conduit have wording; any
	 * other cause writes nothing.
	 */
	public void logDeathByStatusEffect(final Entity entity, final DeathByStatusEffectDamageType damageType) {
		if (!GameSettings.showCombatLog) return;
		if (damageType == DeathByStatusEffectDamageType.NotSpecified) return;
		if (!entity.isNearby()) return;
		
		String messageFormat = null;
		LocalizableText entityName = entity.getMonsterNameText(true);
		if (damageType == DeathByStatusEffectDamageType.Bleed) {
			messageFormat = JavaScanner.M("[format:monster]%1$s[format:normal] bled to death.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."));
		} else if (damageType == DeathByStatusEffectDamageType.Poison) {
			messageFormat = JavaScanner.M("[format:monster]%1$s[format:normal] succumbed to poison.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."));
		} else if (damageType == DeathByStatusEffectDamageType.EssenceConduit) {
			messageFormat = JavaScanner.M("[format:monster]%1$s[format:normal] touched an Essence Conduit, and was killed.",
				__description__("%1$s is the name of the enemy, e.g. \"Junior Iguana\"."));
		}
		if (messageFormat == null) {
			return;
		}
		
		// C formats the template with the entity name and parses the markup against the same maps
		// toColoredStringLine uses.
		final ColoredStringLine message = C(messageFormat, colorMap, getFontMap(), getFormatMap(), entityName);
		addMessage(message);
	}
	
	/**
	 * Public constants also used by getColor, so other code can match notification colours.
	 */
	public static final Color invalidActionColor = new Color(13602665);
	public static final Color specialColor = new Color(0x86FFFF);
	public static final Color standardCombatColor = new Color(0xC1F472);
	public static final Color questColor = new Color(0x94C3FC);
	public static final Color warningColor = new Color(0xF48772);
	public static final Color exceptionColor = new Color(0xEE5959);
	
	/**
	 * Standard messages switch colour with the combat-log setting; good and bad reputation
	 * messages share the quest and warning colours.
	 */
	public Color getColor(final NotificationType type) {
		final Color color = switch (type) {
			case InvalidAction -> invalidActionColor;
			case Special -> specialColor;
			case Standard -> GameSettings.showCombatLog ? standardCombatColor : normalTextColor;
			case Quest, ReputationGood -> questColor;
			case Combat -> normalTextColor;
			case Warning, ReputationBad -> warningColor;
			case Exception -> exceptionColor;
		};
		return color;
	}
	
	public ArrayList<ColoredStringLine> getMessage(final String text, final NotificationType type) {
		final Color color = getColor(type);
		return getMessage(text, color, getStandardFont());
	}
	
	/**
	 * Shown lines are wrapped to the panel width in the type's colour. An invalid action also
	 * switches the panel to the World group, which is the second argument passed as false. When
	 * held or without a panel, the raw text and type are queued so the colour is applied on
	 * replay.
	 */
	public void addMessage(final String message, final NotificationType type) {
		if (!onHold && textPanelArea != null) {
			final Color color = getColor(type);
			addMessage(message, color, getStandardFont());
			if (type == NotificationType.InvalidAction) {
				textPanelArea.setActiveGroup(TextLogGroup.World, false);
			}
		} else {
			queueSpecialMessage(message, type);
		}
	}
	
	/**
	 * Localizes once here, so a queued message keeps the text of the language active when it was
	 * sent.
	 */
	public void addMessage(final LocalizableText messageText, final NotificationType type) {
		final String message = L(messageText);
		addMessage(message, type);
	}
	
	/**
	 * Measures text with a throwaway 1x1 image's Graphics2D using the UI-scaled standard font, and
	 * wraps to the panel width minus a scrollbar allowance and a margin. For example, a 400-pixel
	 * panel wraps at 400 - 10 - 6 = 384. It needs a non-null textPanelArea.
	 */
	private ArrayList<String> splitString(String message) {
		BufferedImage newImage = getCompatibleImage(1, 1, 6);
		Graphics2D g = newImage.createGraphics();
		setRenderingTips(g);
		g.setFont(uiScale(getStandardFont()));
		
		int scrollbar_width = 10;
		int magic_number = 6;
		int maxWidth =
			(textPanelArea.shape.width - scrollbar_width) - magic_number;
		
		final ArrayList<String> lines = StringUtils.wrap(g, message, maxWidth);
		// The Graphics2D is disposed only after wrapping, because StringUtils.wrap measures with
		// it.
		g.dispose();
		return lines;
	}
	
	/**
	 * The single point where lines reach the panel; every other overload goes through here.
	 */
	public void addMessage(final ColoredStringLine line) {
		if (!onHold && textPanelArea != null) {
			textPanelArea.addLine(line);
		} else {
			queueSpecialMessage(line);
		}
	}
	
	public void addMessage(final Collection<ColoredStringLine> message) {
		for (ColoredStringLine coloredStringLine : message) {
			addMessage(coloredStringLine);
		}
	}
	
	public void addMessage(final FormatTaggedString line) {
		final ColoredStringLine messageLine = toColoredStringLine(line);
		addMessage(messageLine);
	}
	
	public void addMessage(final List<FormatTaggedString> message) {
		for (FormatTaggedString formatTaggedString : message) {
			addMessage(formatTaggedString);
		}
	}
	
	/**
	 * Wraps first, then strips backslash escapes in each line: a backslash and the following
	 * character become that character, so "50\%" is shown as "50%". Each piece becomes a
	 * single-style line.
	 */
	private ArrayList<ColoredStringLine> getMessage(final String s, final Color color, final Font font) {
		ArrayList<String> lines = splitString(s);

		final ArrayList<ColoredStringLine> message = lines.stream()
			.map(line -> new ColoredStringLine(line.replaceAll("\\\\(.)", "$1"), color, font))
			.collect(toArrayList());
		
		return message;
	}
	
	private void addMessage(final String s, final Color color, final Font font) {
		final ArrayList<ColoredStringLine> message = getMessage(s, color, font);
		addMessage(message);
	}
	
	/**
	 * A queued entry may carry raw text, which is re-coloured by type, a preformatted line, or
	 * both; the raw text is shown first.
	 */
	private void addMessage(final QueuedNotification queuedNotification) {
		if (queuedNotification.text != null) {
			addMessage(queuedNotification.text, queuedNotification.type);
		}
		if (queuedNotification.formattedText != null) {
			addMessage(queuedNotification.formattedText);
		}
	}
	
	/**
	 * Dereferences the panel directly, so call it only when one is attached.
	 */
	public void clearText() {
		textPanelArea.clear();
	}
	
	/**
	 * Copies and clears the shared queue before replaying. If the service is still on hold or has
	 * no panel, replayed messages are re-queued into the now-empty queue instead of the list being
	 * iterated.
	 */
	public void showQueuedMessages() {
		final ArrayList<QueuedNotification> queued = new ArrayList<>(specialMessageQueue);
		specialMessageQueue.clear();
		for (QueuedNotification queuedNotification : queued) {
			addMessage(queuedNotification);
		}
	}
	
	/**
	 * Adds to the static queue, so the message is shown by whichever instance next flushes it.
	 */
	public void queueSpecialMessage(final String warning, final NotificationType type) {
		specialMessageQueue.add(new QueuedNotification(warning, type));
	}
	
	public void queueSpecialMessage(final ColoredStringLine message) {
		specialMessageQueue.add(new QueuedNotification(message));
	}
	
	/**
	 * Unlike the special queue, these entries wait for logQueuedCombatMessages and are not
	 * replayed by resume.
	 */
	public void queueCombatMessage(final String text, final NotificationType type) {
		combatMessageQueue.add(new QueuedNotification(text, type));
	}
	
	public void queueCombatMessage(final ColoredStringLine message, final NotificationType type) {
		combatMessageQueue.add(new QueuedNotification(message));
	}
	
	/**
	 * The player's line includes the resistance as a percentage and the stat that supplied it; a
	 * monster's line names only the monster and the status.
	 */
	public void logResistedStatusEffect(final StatusEffect statusEffectDefinition, final Entity entity, final StatModifierType resistedBy, final double amount) {
		final String text;
		if (entity.isPlayer()) {
			final String amountStr = StringUtils.displayAsPercent(amount);
			text = L("[color:player,font:standard]You[format:normal] resist\n[color:status,font:standard]%1$s[format:normal] (%2$s %3$s).\n",
				__description__("""
						%1$s is the name of the status, e.g. \"Frightened\".

						%2$s is the resistance in percents, e.g. \"29%\".

						%3$s is the resistance stat, e.g. \"Mental Warding\".
						"""),
				statusEffectDefinition.nameText, amountStr, resistedBy.descriptionText);
		} else {
			final LocalizableText entityName = entity.getMonsterNameText(true);
			text = L("[color:monster,font:standard]%1$s[format:normal] resists\n[color:status,font:standard]%2$s[format:normal].\n",
				__description__("""
						%1$s is the name of the enemy, e.g. \"Rattus\".
						
						%2$s is the name of the status, e.g. \"Frightened\".
						"""),
					entityName, statusEffectDefinition.nameText);
		}
		final ColoredStringLine message = ColoredStringLine.of(text, colorMap, getFontMap(), getFormatMap());
		addMessage(message);
	}
	
	/**
	 * Static, so it discards pending special messages for every instance.
	 */
	public static void clearQueuedMessages() {
		specialMessageQueue.clear();
	}
	
	/**
	 * Builds the damage segment tinted by damage type and passes it to the caller's template.
	 * Without a source, the template receives damage text and target name as %1$s and %2$s; with a
	 * source, it receives source, damage and target as %1$s to %3$s. Templates must match the
	 * overload used.
	 */
	public FormatTaggedString tagHitMessage(final String formatString, final int damage, final Entity target, final DamageType damageType, final String damageSource) {
		final Color color = getDamageTextColor(damageType.hitSplashColor);
		final String colorString = GraphicsUtility.writeColor(color);
		final String textDamage = "[color:"+colorString+",font:damage]"+damage+" "+L(damageType.key)+"[format:@before]";
		
		String text = null;
		if (damageSource == null) {
			text = GameContextService.L(formatString, textDamage, target.getNameText());
		} else {
			text = GameContextService.L(formatString, damageSource, textDamage, target.getNameText());
		}
		return new FormatTaggedString(text);
	}
	
	public void addHitMessage(final String formatString, final int damage, final Entity target, final DamageType damageType, final String damageSource) {
		FormatTaggedString message = tagHitMessage(formatString, damage, target, damageType, damageSource);
		ColoredStringLine result = ColoredStringLine.of(message, colorMap, getFontMap(), getFormatMap());
		
		addMessage(result);
	}
	
	/**
	 * Reports only effects the trap actually applied, choosing "you" wording when the target is
	 * the player; resisted effects produce no line here.
	 */
	public void addTrapEffectMessages(final String trapName, final Entity target, final ApplyEffectsResult appliedEffects) {
		final boolean isTargetThePlayer = target.isPlayer();
		final LocalizableText targetName = target.getNameText();
		ArrayList<FormatTaggedString> messages = new ArrayList<>();
		if (appliedEffects.bleedApplied == AttemptedDebuffResult.Applied) {
			messages.add(tagTrapEffectLog(appliedEffects.bleedApplied, LocalizableText.T("Bleed"),
				L("%1$s bleeds you.",
					__description__("%1$s is the name of the trap, e.g. \"Bear Trap\"."),
						trapName),
				L("%1$s bleeds %2$s.",
					__description__("""
							%1$s is the name of the trap, e.g. \"Bear Trap\".
							
							%2$s is the name of the creature, e.g. \"Junior Iguana\".
							"""),
						trapName, targetName),
				isTargetThePlayer));
		}
		if (appliedEffects.crippleApplied == AttemptedDebuffResult.Applied) {
			messages.add(tagTrapEffectLog(appliedEffects.crippleApplied, LocalizableText.T("Cripple"),
				L("%1$s cripples you.",
					__description__("%1$s is the name of the trap, e.g. \"Bear Trap\"."),
						trapName),
				L("%1$s cripples %2$s.",
					__description__("""
							%1$s is the name of the trap, e.g. \"Bear Trap\".
							
							%2$s is the name of the creature, e.g. \"Junior Iguana\".
							"""),
						trapName, targetName),
				isTargetThePlayer));
		}
		if (appliedEffects.stunApplied == AttemptedDebuffResult.Applied) {
			messages.add(tagTrapEffectLog(appliedEffects.stunApplied, LocalizableText.T("Stun"),
				L("%1$s stuns you.",
					__description__("%1$s is the name of the trap, e.g. \"Bear Trap\"."),
						trapName),
				L("%1$s stuns %2$s.",
					__description__("""
							%1$s is the name of the trap, e.g. \"Bear Trap\".
							
							%2$s is the name of the creature, e.g. \"Junior Iguana\".
							"""),
						trapName, targetName),
				isTargetThePlayer));
		}
		if (appliedEffects.snareApplied == AttemptedDebuffResult.Applied) {
			messages.add(tagTrapEffectLog(appliedEffects.snareApplied, LocalizableText.T("Snare"),
				L("%1$s ensnares you.",
					__description__("%1$s is the name of the trap, e.g. \"Bear Trap\"."),
						trapName),
				L("%1$s ensnares %2$s.",
					__description__("""
							%1$s is the name of the trap, e.g. \"Bear Trap\".
							
							%2$s is the name of the creature, e.g. \"Junior Iguana\".
							"""),
						trapName, targetName),
				isTargetThePlayer));
		}
		if (appliedEffects.slowApplied == AttemptedDebuffResult.Applied) {
			messages.add(tagTrapEffectLog(appliedEffects.slowApplied, LocalizableText.T("Slow"),
				L("%1$s slows you.",
					__description__("%1$s is the name of the trap, e.g. \"Bear Trap\"."),
						trapName),
				L("%1$s slows %2$s.",
					__description__("""
							%1$s is the name of the trap, e.g. \"Bear Trap\".
							
							%2$s is the name of the creature, e.g. \"Junior Iguana\".
							"""),
						trapName, targetName),
				isTargetThePlayer));
		}
		// Each effect was checked for Applied before its line was built, so this filter keeps the
		// same handling as the other builders.
		messages.removeIf(Objects::isNull);
		for (FormatTaggedString message : messages) {
			addMessage(message);
		}
	}
	
	/**
	 * Returns null for NotApplied and otherwise picks the template by whether the player was hit.
	 */
	private FormatTaggedString tagTrapEffectLog(
			final AttemptedDebuffResult effectResult,
			final LocalizableText effectName,
			final String messagePlayerHit,
			final String messageCreatureHit,
			final boolean isTargetThePlayer) {
		if (effectResult == AttemptedDebuffResult.NotApplied) {
			return null;
		}
		final String message;
		if (isTargetThePlayer) {
			message = messagePlayerHit;
		} else {
			message = messageCreatureHit;
		}
		return new FormatTaggedString(message);
	}
	
	/**
	 * Same as the five-argument form with no source, so the template takes damage text as %1$s and
	 * target name as %2$s.
	 */
	public void addHitMessage(final String formatString, final int damage, final Entity target, final DamageType damageType) {
		FormatTaggedString message = tagHitMessage(formatString, damage, target, damageType, null);
		ColoredStringLine result = ColoredStringLine.of(
			message,
			colorMap,
			getFontMap(),
			getFormatMap());
		addMessage(result);
	}
	
	public ColoredString normalText(final String text) {
		return new ColoredString(text, normalTextColor, getStandardFont());
	}
	
	/**
	 * Only diverts panel output; notify popups are unaffected by the hold.
	 */
	public void hold() {
		onHold = true;
	}
	
	/**
	 * Clears the hold before replaying; otherwise the replayed messages would go straight back
	 * into the queue.
	 */
	public void resume() {
		onHold = false;
		showQueuedMessages();
	}
	
	/**
	 * Without a container the text is dropped and a warning is logged; nothing is queued for
	 * popups.
	 */
	public void notify(final String text, final double seconds) {
		if (notifyTextContainer == null) {
			Logger.warning("No notification text container.");
			return;
		}
		notifyTextContainer.addText(text, seconds);
	}
	
	public void notify(final String text) {
		notify(text, 2.5);
	}
	
}
