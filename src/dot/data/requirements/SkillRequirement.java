/*
 * Turns a semicolon-separated list of "skill level" pairs into an any-of requirement, shows it as
 * plain or localizable tooltip text, and checks it against the player's skills. create builds the
 * list that the constructor stores, and both tooltip methods and check read that same list. check
 * also reuses the localizable tooltip in its failure message. The check reads only
 * service.playerSkills, so the entity and ability arguments do not affect the result.
 */
package dot.data.requirements;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.skills.PlayerSkills;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class SkillRequirement extends Requirement {

	private static final long serialVersionUID = -4659204899579729095L;
	/**
	 * Each pair holds a lower-cased skill name and a required level, and meeting any one pair is
	 * enough. With an empty list, both tooltip methods return null and check returns false.
	 */
	public ArrayList<Tuple<String, Integer>> anySkills;
	
	public SkillRequirement(ArrayList<Tuple<String, Integer>> anySkills) {
		super("Skill");
		this.anySkills = anySkills;
	}
	
	public static SkillRequirement create(Params params){
		String skillsStr = params.getStr("any");
		if(skillsStr == null){
			throw new RuntimeException("Skill requirement requires specific skills list");
		}
		
		// Example: "swords 3; archery 5" splits into "swords 3" and " archery 5", which after
		// trimming become ("swords", 3) and ("archery", 5).
		String [] skillsSplitStr = skillsStr.split(";");
		ArrayList<Tuple<String, Integer>> anySkills = new ArrayList<>();
		
		for(int x=0; x < skillsSplitStr.length; x++){
			String value = skillsSplitStr[x];
			value = value.trim();
			// The split is on a single space, so a multi-word skill name or a doubled space gives
			// more than two parts, and the length check below drops that entry without any error.
			String [] parts = value.split(" ");
			
			if(parts.length == 2){
				String skillName = parts[0].trim().toLowerCase();
				Integer skillLevel = Utils.parseInt(parts[1].trim());
				
				anySkills.add(new Tuple<String, Integer>(skillName, skillLevel));
			}
		}
		
		return new SkillRequirement(anySkills);
	}

	@Override
	public String getTooltipText() {
		if(anySkills.size() == 1){
			Tuple<String, Integer> item = anySkills.get(0);
			// The single-entry form is the level, a space, then the name passed through
			// StringUtils.titleParse.
			return String.valueOf(item.y) + " " + StringUtils.titleParse(item.x);
		} else if(anySkills.size() > 1){
			// With two or more entries the text reads "either A or B or C", where each part is a
			// level followed by a name, with no commas.
			String text = "either ";
			int x=0;
			for(Tuple<String, Integer> item : anySkills){
				if(x > 0){
					text += " or ";
				}
				
				text += String.valueOf(item.y)  + " " + StringUtils.titleParse(item.x);
				x++;
			}
			return text;
		}
		return null;
	}
	
	@Override
	public LocalizableText getTooltipTextText() {
		if(anySkills.size() == 1){
			Tuple<String, Integer> item = anySkills.get(0);
			return LocalizableText.Tc(item.y, " ", LocalizableText.T(StringUtils.titleParse(item.x)));
		} else {
			// This list mixes localizable pieces, raw strings and Integer levels, and
			// LocalizableText.Tc assembles them in order. It mirrors the word order of
			// getTooltipText so that both forms read the same.
			ArrayList<Comparable<?>> textList = new ArrayList<>();
			if(anySkills.size() > 1){
				textList.add(LocalizableText.T("either"));
				textList.add(" ");
				int x=0;
				for(Tuple<String, Integer> item : anySkills){
					if(x > 0){
						textList.add(" ");
						textList.add(LocalizableText.T("or"));
						textList.add(" ");
					}
					
					textList.add(item.y); textList.add(" "); textList.add(LocalizableText.T(StringUtils.titleParse(item.x)));					
					x++;
				}
				
				return LocalizableText.Tc(textList);
			}
			return null;
		}
	}
	
	@Override
	public boolean check(GameContextService service, AbilityData ability, Entity entity, boolean showMessage) {
		NotificationService notificationService = service.notificationService;
		PlayerSkills playerSkills = service.playerSkills;
		
		// Entries are tried in list order. The first one met returns true; an undiscovered
		// skill is skipped and later entries are still tried.
		for(Tuple<String, Integer> skill : anySkills){
			String skillName = skill.x;
			boolean isDiscovered = playerSkills.isDiscovered(skillName);
			if(!isDiscovered){
				continue;
			}
			
			Integer skillLevel = skill.y;
			
			int playerLevel = playerSkills.getSkillLevel(skillName);
			if(playerLevel >= skillLevel){
				return true;
			}
		}
		
		// Reached only when no entry was met.
		if(showMessage){
			// The message embeds the same localizable text the tooltip shows, so the player sees
			// exactly which skills and levels would satisfy it.
			notificationService.addMessage(L("Requires %1$s", getTooltipTextText()), NotificationType.InvalidAction);	
		}
		
		return false;
	}

}
