/*
 * Writes experience and wisdom gains to the text panel's Xp log group as colored, localized lines,
 * driven by three event subscriptions. Positive skill gains are joined into one line, followed by
 * any wisdom gain and the action in parentheses. Standalone wisdom events are logged on their own
 * line unless they are flagged as also gaining skill XP. Skill events with no gain get a faded
 * "+0" line, plus an optional second line giving the reason.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.events.PlayerGainedWisdomEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.events.SkillExperienceNotGainedEvent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.textpanel.TextPanelArea;
import dot.player.ExperiencedGained;
import dot.text.TextLogGroup;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.ColoredStringLine;

import java.awt.Color;

public class LogXpGains implements ISubscribes {
	
	private static final long serialVersionUID = 2043930779310612166L;
	
	private final GameContextService service;
	private final TextPanelArea textPanelArea;

	public LogXpGains(GameContextService service, TextPanelArea textPanelArea) {
		this.service = service;
		this.textPanelArea = textPanelArea;
	}

    @Override
	public void subscribe() {
    	EventBus.<SkillExperienceGainedEvent>subscribe(SkillExperienceGainedEvent.class, this::experiencedGained);
    	EventBus.<SkillExperienceNotGainedEvent>subscribe(SkillExperienceNotGainedEvent.class, this::experiencedNotGained);
    	EventBus.<PlayerGainedWisdomEvent>subscribe(PlayerGainedWisdomEvent.class, this::wisdomGained);
    }

	public void wisdomGained(PlayerGainedWisdomEvent event) {
		// Wisdom events that also gained skill XP are not logged here.
		if (event.alsoGainedSkillXp) {
			return;
		}
		
		String textXp = "+" + Utils.displayRound(event.wisdomXp, 10) + " ";
		ColoredStringLine text = new ColoredStringLine(textXp, DefinedColors.NormalText, DefinedFonts.Text16);
		
		text.add(GameContextService.L("Wisdom"), DefinedColors.WisdomText, DefinedFonts.Text16Bold);
		
		// The reason is optional and is appended in a smaller, more faded font only when present.
		if (event.reason != null) {
			String textReason = " (" + GameContextService.L(event.reason) + ")";
			text.add(textReason, DefinedColors.FadedMoreText, DefinedFonts.Text15);
		}
		
		textPanelArea.addLine(text, TextLogGroup.Xp);
	}
    
    public void experiencedNotGained(SkillExperienceNotGainedEvent event) {
    	SkillData skill = event.skill;
    	
    	if (skill == null) {
    		return;
    	}
    	
		// Weapon masteries get the weapon color, magic skills their own color, and all other
		// skills the non-combat color. The weapon check comes first, so it wins if both flags are
		// set.
		Color skillNameColor = DefinedColors.NonCombatSkillText;
		if (skill.isWeaponMastery) {
			skillNameColor = DefinedColors.WeaponSkillText;
		}
		else if (skill.isMagicSkill) {
			skillNameColor = skill.getTextColor();
		}
		
		ColoredStringLine text = new ColoredStringLine("+0 ", DefinedColors.FadedMoreText, DefinedFonts.Text16);
		
		String textSkill = GameContextService.L(skill.nameText);
		text.add(textSkill, skillNameColor, DefinedFonts.Text16Bold);
		
		String textAction = " (" + GameContextService.L(event.actionTaken) + ")";
		text.add(textAction, DefinedColors.FadedMoreText, DefinedFonts.Text15);

		textPanelArea.addLine(text, TextLogGroup.Xp);
		
		// The reason goes on a separate line under the "+0" line rather than being appended to it.
		if (event.reason != null) {
			ColoredStringLine line = new ColoredStringLine(GameContextService.L(event.reason), DefinedColors.FadedMoreText, DefinedFonts.Text15);
			textPanelArea.addLine(line, TextLogGroup.Xp);
		}
    }

	public void experiencedGained(SkillExperienceGainedEvent event) {
		// Forced gains are never logged.
		if (event.forced) {
			return;
		}
		
		ColoredStringLine text = new ColoredStringLine();
		
		// eventSize counts only positive gains, so the separator logic can tell which printed
		// entry is the last one.
		int eventSize = (int) event.gainEvents.stream().filter(gainedEvent -> gainedEvent.xp > 0).count();
		int count = 0;
		for(ExperiencedGained gainedEvent : event.gainEvents) {
			SkillData skill = gainedEvent.skill;
			double xp = gainedEvent.xp;
			
			// Zero or negative gains are left out. Skipped entries do not count toward eventSize.
			if (xp <= 0) {
				continue;
			}
			
			Color skillNameColor = skill.getTextColor();
			
			String textXp = "+" + Utils.displayRound(xp, 10) + " ";
			text.add(textXp, DefinedColors.NormalText, DefinedFonts.Text16);
			
			String textSkill = GameContextService.L(skill.nameText);
			text.add(textSkill, skillNameColor, DefinedFonts.Text16Bold);
			
			count++;
			// Entries are separated by ", ". The last printed entry also gets ", " when wisdom
			// follows, and otherwise a single space before the action text. Example: gains of 2
			// and 0 on two skills with no wisdom give eventSize 1, so the first entry ends with "
			// ".
			if (count < eventSize || event.wisdomGain > 0) {
				text.add(", ", DefinedColors.NormalText, DefinedFonts.Text16);
			}
			else {
				text.add(" ", DefinedColors.NormalText, DefinedFonts.Text16);
			}
		}

		if (event.wisdomGain > 0) {
			String textXp = "+" + Utils.displayRound(event.wisdomGain, 10) + " ";
			text.add(textXp, DefinedColors.NormalText, DefinedFonts.Text16);
			text.add(GameContextService.L("Wisdom") + " ", DefinedColors.WisdomText, DefinedFonts.Text16Bold);
		}
		
		if (event.actionTaken != null) {
			String textAction = "(" + GameContextService.L(event.actionTaken) + ")";
			text.add(textAction, DefinedColors.FadedMoreText, DefinedFonts.Text15);
		}

		// The line is added even when nothing was appended, e.g. when all gains are zero, there is
		// no wisdom and there is no action.
		textPanelArea.addLine(text, TextLogGroup.Xp);
	}
}
