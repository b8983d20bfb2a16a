/*
 * Hosts one NPC conversation as a screen-sized pane that lazily creates a text box for the speaker
 * and a response box for choices, then hands clicks and confirm keys to the dialog service to
 * advance. Key listeners are subscribed in the constructor and unsubscribed when the pane closes.
 * The latest NPC text is kept so relocalize can redraw it, and resize keeps the pane and any
 * screen-size-dependent child matched to the screen.
 */
package dot.gui.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.events.KeyPressedEvent;
import dot.gui.Pane;

import dalrovel.eventbus.EventReference;
import dalrovel.gui.LocalizationDependent;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.ILocalizable;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

import lombok.val;

public class DialogContainer extends Pane implements LocalizationDependent, ScreenSizeDependent {
	private final Entity npc;
	private final GameContextService service;
	private final DialogConversation conversation;
	private final long clickStopCooldown;
	private ILocalizable text;
	private boolean hasMore;
	public DialogTextBox npcTextBox;
	public DialogTextBox playerTextBox;
	public DialogResponseBox dialogResponseBox;

	@SuppressWarnings("Convert2Diamond")

	public DialogContainer(GameContextService service, DialogConversation conversation, Entity npc) {
		super(new Rectangle(0, 0, 50, 50));

		this.service = service;
		this.npc = npc;
		this.conversation = conversation;

		int clickDelayInMs = 500;

		// Presses within 500 ms of construction are consumed without advancing the conversation; a
		// pane built at time T ignores clicks before T + 500.
		clickStopCooldown = System.currentTimeMillis() + clickDelayInMs;
		resize();

		addEventHandlers();
	}

	/**
	 * Listeners collected here are unsubscribed by the close hook, so a closed container stops
	 * reacting to key presses.
	 */
	private void addEventHandlers() {
		val eventListeners = new ArrayList<EventReference>();

		eventListeners.add(
			new EventReference(KeyPressedEvent.class, DialogContainerInteraction.keyPressed(this)));

		for (val eventListener : eventListeners) {
			eventListener.subscribe();
		}
		onCloseExtend(() -> {
			for (val eventListener : eventListeners) {
				eventListener.unsubscribe();
			}
		});
	}

	/**
	 * Name priority: the player's own name, then the NPC component's full name, then a generic
	 * fallback label.
	 */
	private LocalizableText getNpcName(Entity npc) {
		if (npc.isPlayer()) {
			return LocalizableText.Tc(service.playerName);
		}
		if (npc.npcComponent != null) {
			val name = npc.npcComponent.getFullNameText();
			return name;
		}
		return LocalizableText.T("Mysterious Individual");
	}

	/**
	 * Stores text and hasMore so relocalize can replay them; the text box is created on the first
	 * call and reused afterwards, with its speaker arrow hidden for hidden-speaker conversations.
	 */
	public void showNpcText(ILocalizable text, boolean hasMore) {
		this.text = text;
		this.hasMore = hasMore;

		if (npcTextBox == null) {
			val name = getNpcName(npc);

			npcTextBox = new DialogTextBox(service, npc, name);
			if (conversation.hiddenSpeaker) {
				npcTextBox.hideArrow = true;
			}
			childItems.add(npcTextBox);
		}

		npcTextBox.setVisible(true);
		npcTextBox.refresh(text, hasMore);
	}

	public void showResponse(DialogOption option) {
		// Creation and refresh of the response box are deferred to gameStateManager.onNext rather
		// than done immediately.
		service.gameStateManager.onNext(() -> {
			if (dialogResponseBox == null) {
				dialogResponseBox = new DialogResponseBox(service, conversation);
				childItems.add(dialogResponseBox);
			}

			dialogResponseBox.setVisible(true);
			dialogResponseBox.refreshDialog(option);
		});
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		long time = System.currentTimeMillis();

		if (time < clickStopCooldown) {
			return true;
		}

		continueConversation();

		return true;
	}

	/**
	 * Does nothing while the response box is shown, so the player must choose a response before
	 * the dialog service steps forward.
	 */
	public void continueConversation() {
		if (dialogResponseBox != null && dialogResponseBox.isVisible()) {
			return;
		}

		service.dialogService.nextStep();
	}

	@Override
	protected void _draw(Graphics2D g) {
	}

	public void clearResponse() {
		if (dialogResponseBox == null) {
			return;
		}

		dialogResponseBox.setVisible(false);
	}

	public void clearPlayerText() {
		if (playerTextBox == null) {
			return;
		}

		playerTextBox.setVisible(false);
	}

	public void clearNpcText() {
		if (npcTextBox == null) {
			return;
		}

		npcTextBox.setVisible(false);
	}

	/**
	 * Replays the stored NPC text, which also re-shows the text box, and rebuilds the response box
	 * so both pick up the new language.
	 */
	@Override
	public void relocalize() {
		showNpcText(text, hasMore);
		if (dialogResponseBox != null) {
			dialogResponseBox.refresh();
		}
	}

	@Override
	public void resize() {
		shape.width = service.gameStateManager.getScreenWidth();
		shape.height = service.gameStateManager.getScreenHeight();

		for (val item : childItems) {
			if (item instanceof ScreenSizeDependent) {
				((ScreenSizeDependent) item).resize();
			}
		}
	}

	/**
	 * The number is passed through unchanged and is ignored unless the response box exists and is
	 * visible.
	 */
	public void selectResponse(int i) {
		if (dialogResponseBox == null) {
			return;
		}
		if (!dialogResponseBox.isVisible()) {
			return;
		}
		dialogResponseBox.selectResponse(i);
	}
}
