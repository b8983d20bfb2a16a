/*
 * Builds the interaction for the temple crystal and offers to disable it by deciphering, at a
 * chance set by the Reading skill, or by smashing it. Both ways set the zone's "power_off" flag in
 * destroyCrystal, and the next interaction sees that flag and returns no conversation. A failed
 * decipher and a smash both sound the temple alarm. Deciphering is offered once per zone.
 */
package modules.factions.machinists.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import modules.factions.machinists.TempleUtil;

public class CrystalDialog extends DialogConversationFactory {

	public CrystalDialog() { super("crystal"); }

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		// Set by destroyCrystal; once present, a message is shown and null is returned in place of
		// a conversation.
		String isOff = service.currentZone.flags.get("power_off");
		if (isOff != null) {
			service.notificationService.addMessage(GameContextService.L("The Crystal is already disabled!"));
			return null;
		}
		double decipherChance = getDecipherChance(service);

		ICommand leaveCommand = () -> service.dialogService.clearConversation();
		// The chance is computed once, when the conversation is built, and the lambda captures
		// that value.
		ICommand decipherCommand = () -> {
			service.dialogService.clearConversation();
			// The attempt flag is written before the roll, so success and failure both remove the
			// decipher reply next time.
			service.currentZone.flags.put("did_attempt_crystal_hack", "1");
			if (Utils.roll(decipherChance)) {
				this.destroyCrystal(service, npc);
				TempleUtil.disableAllMachines(service);
				service.overheadTextService.createOverheadText(GameContextService.L("Decipher Success"));
				service.notificationService.addMessage(GameContextService.L("You successfully disable the Crystal."),
						NotificationType.Standard);
			} else {
				service.overheadTextService.createOverheadText(GameContextService.L("Decipher Fail"));
				service.notificationService.addMessage(
						GameContextService.L("You fail to decipher the input instructions."),
						NotificationType.Standard);
				TempleUtil.templeAlarm(service);
			}
		};
		ICommand smashCommand = () -> {
			service.dialogService.clearConversation();
			this.destroyCrystal(service, npc);
			TempleUtil.templeAlarm(service);
			TempleUtil.disableAllMachines(service);
		};

		DialogConversation conversation = new DialogConversation();

		DialogOption dialogOption = DialogOption.create("crystal_start");
		
		// only one decipher attempt per zone
		String didAttempt = service.currentZone.flags.get("did_attempt_crystal_hack");
		if(didAttempt == null) {
			// The fraction is shown as a whole percent; 0.20 renders as "20%".
			dialogOption.addResponse(
				LocalizableText.T("Disable (Reading, %1$s%% chance)",
					GameContextService.LocalizationDescription.__description__("%1$s is the chance in percents, e.g. \"8\"."),
					(int)Math.round(decipherChance * 100.0)
				),
				decipherCommand
			);
		}

		dialogOption
			.addResponse(LocalizableText.T("Smash"), smashCommand)
			.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		conversation.isAction = true;
		conversation.setStart("crystal_start");

		return conversation;
	}

	/**
	 * Marks the zone powered off, plays the break sound and replaces the crystal entity with its
	 * broken feature.
	 */
	private void destroyCrystal(GameContextService service, Entity entity) {
		service.currentZone.flags.put("power_off", "1");
		service.soundService.playSound("destroy_crystal");
		service.entityCreationService.swapFeature(entity, "temple_crystal_broken");
	}

	private double getDecipherChance(GameContextService service) {
		int reading = service.playerSkills.getSkillLevel(Skills.Reading);
		if (!service.playerSkills.isDiscovered(Skills.Reading))
			reading = 0;

		// Each Reading level adds 6 points to a base of 2, and the result is clamped to 2–100
		// percent before being returned as a fraction. For example, level 3 gives 2 + 18 = 20,
		// returned as 0.20. Level 17 gives 104, which is clamped to 100 and returned as 1.0. An
		// undiscovered skill counts as level 0, which gives 0.02.
		double decipherChance = 2.0 + (reading * 6.0);
		if (decipherChance < 2)
			decipherChance = 2;
		if (decipherChance > 100)
			decipherChance = 100;
		return decipherChance / 100;
	}
}
