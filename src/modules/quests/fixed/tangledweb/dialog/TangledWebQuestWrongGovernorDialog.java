/*
 * Lets governors other than the quest's own recognise the letter and point the player to the right
 * one. isValid passes only when the entity is not the stored governor, the player holds the letter
 * according to TangledWebActions.getLetter, and the entity is of NpcType.Governor. apply then adds
 * a single "show letter" response whose reply names the quest's start NPC and settlement from the
 * loaded TangledWebContext.
 */
package modules.quests.fixed.tangledweb.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.tangledweb.TangledWebActions;
import modules.quests.fixed.tangledweb.TangledWebContext;

public class TangledWebQuestWrongGovernorDialog extends DialogExtender
{
	private static final long serialVersionUID = 7780854008771102842L;

	public TangledWebQuestWrongGovernorDialog(int governorEntityId)
	{
		this.governorEntityId = governorEntityId;
        // isGlobal is set here, and all entity filtering is left to isValid.
        this.isGlobal = true;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity)
	{
		// The quest's own governor is excluded first, since it is handled by its own dialog.
		if (entity.Id == this.governorEntityId)
		{
			return false;
		}

        // Without the letter in hand, no governor is offered the show-letter response.
        InventoryItem letter = TangledWebActions.getLetter();
        if (letter == null)
        {
            return false;
        }

		if (entity.isNpcType(NpcType.Governor))
		{
			return true;
		}

		return false;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation)
	{
		// When there is no extendable option, the response is skipped and no node is registered.
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null)
		{
			return;
		}

		String key = conversation.makeRootKey("tangled_web");
		String _WRONG = conversation.makeKey(key);

		// The context supplies the start NPC and settlement names shown in the reply.
		TangledWebContext questContext = TangledWebContext.load(service);

		menu.addResponse(LocalizableText.T("Is this yours? (show letter)"), _WRONG);

		// The reply only exits and changes no quest state, so it can be repeated with any other
		// governor.
		DialogOption.create(_WRONG)
			.addText(LocalizableText.T("I apologize, but this letter wasn't sent by me. But I do recognize the seal, it belongs to %1$s.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the governor NPC involved in the Confidential Matter quest.\n"),
                questContext.startNpcNameText))
			.addText(LocalizableText.T("You should try speaking to him at %1$s. He will have more information for you.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the settlement the governor NPC involved in the Confidential\nMatter quest resides in, where the player can start the quest.\n"),
                questContext.startLocationNameText))
            .addExitAction()
            .applyTo(conversation);
	}

	private final int governorEntityId;
}
