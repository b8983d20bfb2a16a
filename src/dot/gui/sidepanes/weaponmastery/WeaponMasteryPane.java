/*
 * Lists each unlocked weapon category skill with its unlocked mastery skills indented beneath it,
 * and rebuilds the whole button set from scratch on every refresh. The constructor builds the
 * buttons, sizes the pane to the screen and subscribes to skill events; every handler simply calls
 * refresh, and the subscriptions are dropped when the pane closes. A click on any button clears
 * the highlight in both lists and opens that skill's details, while selectSkill highlights one
 * button by key.
 */
package dot.gui.sidepanes.weaponmastery;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.SkillDiscoveredEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.events.SkillPointsUpdatedEvent;
import dot.events.SkillUnlockedEvent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.UxSidePane;
import dot.gui.sidepanes.skills.SkillButton;

import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Shows ONLY the skills in the Weapon Mastery tree.
 */
@SuppressWarnings("serial")
public class WeaponMasteryPane extends UxSidePane implements ScreenSizeDependent
{
	protected ScreenInfo screenInfo;
	protected GameContextService gameContextService;
	public ArrayList<SkillButton> weaponSkillButtons;
	public ArrayList<WeaponMasteryButton> weaponMasteryButtons;

	/**
	 * This is the vertical spacing unit in unscaled pixels, and WeaponMasteryButton derives its
	 * height from it.
	 */
	public static final int BUTTON_STEP = 40;

	public WeaponMasteryPane(ScreenInfo info, GameContextService gameContextService)
	{
		super(new Rectangle(0, 0, 352, 400));
		// The base rectangle is given unscaled and then scaled here, after super has stored it.
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		this.screenInfo = info;
		this.gameContextService = gameContextService;
		weaponMasteryButtons = new ArrayList<WeaponMasteryButton>();
		weaponSkillButtons = new ArrayList<SkillButton>();
		refresh();
		resize();
		addEventHandlers();
	}

	private void addEventHandlers()
	{
		ArrayList<EventReference> eventListeners = new ArrayList<EventReference>();
		eventListeners.add(new EventReference(SkillDiscoveredEvent.class, 		WeaponMasteryPaneInteraction.skillDiscovered(this)));
		eventListeners.add(new EventReference(SkillUnlockedEvent.class, 		WeaponMasteryPaneInteraction.skillUnlocked(this)));
		eventListeners.add(new EventReference(SkillExperienceGainedEvent.class, WeaponMasteryPaneInteraction.experienceGained(this)));
		eventListeners.add(new EventReference(SkillPointsUpdatedEvent.class, 	WeaponMasteryPaneInteraction.skillPointsUpdated(this)));
		eventListeners.add(new EventReference(PlayerAbilityLearnedEvent.class, 	WeaponMasteryPaneInteraction.abilityLearned(this)));
		// Each subscription is undone in the close hook below; without that, a closed pane would
		// keep rebuilding itself on every skill event.
		for (EventReference eventListener : eventListeners) eventListener.subscribe();

		onCloseExtend(() ->
		{
			for (EventReference eventListener : eventListeners) eventListener.unsubscribe();
		});
	}

	public void deselectAllSkills()
	{
		for (SkillButton b : weaponSkillButtons) b.deselect();
		for (WeaponMasteryButton b : weaponMasteryButtons) b.deselect();
	}

	public void refresh()
	{
		// refresh runs again on every handled event, so all three lists are emptied first;
		// otherwise each event would add a duplicate set of buttons.
		childItems.clear();
		weaponSkillButtons.clear();
		weaponMasteryButtons.clear();
		// Trace at a UI scale of 1, with Blades, Daggers and Swords unlocked: yAt starts at 42,
		// Blades is placed at 80, specificStep takes yAt to 86, Daggers lands at 120 and Swords at
		// 154, the locked Axes leaves 154 unchanged, and a following Bludgeon category would sit
		// at 194.
		int yAt = this.shape.y + Utils.uiScale(42);
		int yAtStart = yAt;
		int firstStep = Utils.uiScale(38);
		int masteryStep = Utils.uiScale(BUTTON_STEP);
		int specificStep = Utils.uiScale(6);

		// --- BLADES ---
		if (gameContextService.playerSkills.isUnlocked(Skills.get("Blades")))
		{
			// yAt still equals its start only when no earlier category was placed, because each
			// placed category always moves yAt forward; that is how the first category gets the
			// smaller step.
			if (yAt == yAtStart) yAt += firstStep;
			else yAt += masteryStep;
			int blyAt = yAt;
			yAt += specificStep;

			yAt = addWeaponMasteryButton(Skills.get("Daggers"), yAt);
			yAt = addWeaponMasteryButton(Skills.get("Swords"), yAt);
			yAt = addWeaponMasteryButton(Skills.get("Axes"), yAt);

			// The category button goes to blyAt, the y saved before its masteries were laid out,
			// so it sits above them even though it is added to childItems after them.
			addWeaponSkillButton(Skills.get("Blades"), blyAt);
		}

		// --- BLUDGEON ---
		if (gameContextService.playerSkills.isUnlocked(Skills.BludgeonWeapons))
		{
			if (yAt == yAtStart) yAt += firstStep;
			else yAt += masteryStep;
			int blyAt = yAt;
			yAt += specificStep;

			yAt = addWeaponMasteryButton(Skills.get("Maces"), yAt);
			yAt = addWeaponMasteryButton(Skills.get("Staffs"), yAt);
			yAt = addWeaponMasteryButton(Skills.get("Flails"), yAt);

			addWeaponSkillButton(Skills.BludgeonWeapons, blyAt);
		}

		// --- RANGED ---
		if (gameContextService.playerSkills.isUnlocked(Skills.RangedWeapons))
		{
			if (yAt == yAtStart) yAt += firstStep;
			else yAt += masteryStep;
			int blyAt = yAt;
			yAt += specificStep;

			yAt = addWeaponMasteryButton(Skills.get("Archery"), yAt);
			yAt = addWeaponMasteryButton(Skills.get("Arbalism"), yAt);

			addWeaponSkillButton(Skills.RangedWeapons, blyAt);
		}

		// --- UNARMED ---
		if (gameContextService.playerSkills.isUnlocked(Skills.UnarmedWeapons))
		{
			if (yAt == yAtStart) yAt += firstStep;
			else yAt += masteryStep;
			int blyAt = yAt;
			yAt += specificStep;
			// Unarmed has no mastery children, so only its category button is added.
			addWeaponSkillButton(Skills.UnarmedWeapons, blyAt);
		}
	}

	private void addWeaponSkillButton(SkillData skill, int y)
	{
		boolean discovered = gameContextService.playerSkills.isUnlocked(skill);
		// The caller has already checked this unlock, so this check only guards other callers.
		if (!discovered) return;

		SkillButton item = new SkillButton(this.shape.x + Utils.uiScale(22), y, skill, () ->
		{
			for (WeaponMasteryButton b : weaponMasteryButtons) b.deselect();
			for (SkillButton b : weaponSkillButtons) b.deselect();

			gameContextService.guiSidePanelsService.openSkillDetails(skill);
		}, gameContextService);

		childItems.add(item);
		weaponSkillButtons.add(item);
	}

	private int addWeaponMasteryButton(SkillData skill, int y)
	{
		boolean discovered = gameContextService.playerSkills.isUnlocked(skill);
		// When a mastery is locked, the incoming y is returned unchanged, so the next mastery
		// takes its place with no gap.
		if (!discovered) return y; // no skip step

		// y is advanced inside the argument list, so the button sits one step below the previous
		// baseline and that same y becomes the next baseline.
		WeaponMasteryButton item = new WeaponMasteryButton(this.shape.x + Utils.uiScale(43), y += Utils.uiScale(BUTTON_STEP - 6), skill, () ->
		{
			for (WeaponMasteryButton b : weaponMasteryButtons) b.deselect();
			for (SkillButton b : weaponSkillButtons) b.deselect();

			gameContextService.guiSidePanelsService.openSkillDetails(skill);
		}, gameContextService);

		weaponMasteryButtons.add(item);
		childItems.add(item);
		return y;
	}

	@Override
	public void resize()
	{
		// Only the height follows the screen; the width keeps the scaled value set in the
		// constructor.
		this.shape.height = UxSidePane.getSidePaneHeight(screenInfo);
		this.move(0, 0);
		this.redrawBackground = true;
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		this.drawPaneBackground(g);
		this.drawTitle(g, GameContextService.L("Weapon Mastery"), Utils.uiScale(48));
		// childItems is empty exactly when no category is unlocked, because mastery buttons are
		// only added inside an unlocked category block.
		if (childItems.isEmpty())
		{
			g.setColor(DefinedColors.PanelText);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			g.drawString(GameContextService.L("You have not yet unlocked any weapon skills."), this.shape.x + Utils.uiScale(25), this.shape.y + Utils.uiScale(160));
		}
	}

	/**
	 * Mastery buttons are searched first, and only the first button whose key matches is selected;
	 * a key that matches nothing leaves every button unchanged.
	 */
	public void selectSkill(String skillKey)
	{
		for (WeaponMasteryButton button : weaponMasteryButtons)
		{
			if (button.skill.key.equals(skillKey))
			{
				button.select();
				return;
			}
		}

		for (SkillButton button : weaponSkillButtons)
		{
			if (button.skill.key.equals(skillKey))
			{
				button.select();
				return;
			}
		}
	}
}
