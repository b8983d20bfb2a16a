/*
 * Fills the Skills registry in two passes. First, each SkillData from Skills.skillsListPreLoad()
 * is stored under its own key. Then four weapon skills are supplied through Skills.fillOut with
 * explicit names, types and icon keys.
 */
package dot.loading.loaders;

import dot.data.skills.SkillData;
import dot.data.skills.SkillTypes;
import dot.data.skills.Skills;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

public class LoadSkillsPreLoad implements Loadable {

	public String getDescription() {
		return JavaScanner.M("Loading skills");
	}

	/**
	 * preloadSkills runs first, so the four fillOut calls happen only after the preload list is
	 * already in the registry.
	 */
	public void start(LoadingContext context) {
		preloadSkills();
		loadUnrefactoredSkills();
	}

	private void preloadSkills() {
		for (SkillData skill : Skills.skillsListPreLoad()) {
			Skills.put(skill.key, skill);
		}
	}

	private void loadUnrefactoredSkills() {
		// Polearms is registered as a WeaponSkill, while spears, halberds and tridents are
		// WeaponMastery entries. Each call passes an empty string as its fourth argument.
		Skills.fillOut("polearms", new SkillData(JavaScanner.M("Polearms"), "polearms", SkillTypes.WeaponSkill, "", "ui_polearm_icon_large", "ui_polearm_icon_small"));
		Skills.fillOut("spears", new SkillData(JavaScanner.M("Spears"), "spears", SkillTypes.WeaponMastery, "", "ui_spears_icon_large", "ui_spears_icon_small"));
		Skills.fillOut("halberds", new SkillData(JavaScanner.M("Halberds"), "halberds", SkillTypes.WeaponMastery, "", "ui_halberds_icon_large", "ui_halberds_icon_small"));
		Skills.fillOut("tridents", new SkillData(JavaScanner.M("Tridents"), "tridents", SkillTypes.WeaponMastery, "", "ui_tridents_icon_large", "ui_tridents_icon_small"));
	}
}
