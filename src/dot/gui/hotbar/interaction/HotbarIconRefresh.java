/*
 * Keeps the icons on the player's ability hotbar in step with whether the player currently meets
 * each ability's requirements. subscribe registers one handler for each listed event type, and
 * every handler runs the same full refresh, so nothing refreshes on these events until subscribe
 * has been called. Each refresh reads the player, the requirements service and the ability bar
 * from the shared GameContextService. It writes each test result into the ability's wrapper and
 * queues the icon content for a redraw instead of painting it here.
 */
package dot.gui.hotbar.interaction;

import dot.GameContextService;
import dot.data.abilities.AbilityWrapper;
import dot.engine.component.Entity;
import dot.events.AbilityToggledOffEvent;
import dot.events.AbilityToggledOnEvent;
import dot.events.HotbarIconMovedEvent;
import dot.events.HotbarKeyboardEvent;
import dot.events.HotbarSwitchedEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerTurnStartEvent;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.hotbar.hotbarcontent.AbilityHotbarIconContent;
import dot.gui.hotbar.hotbarcontent.HotbarIconContent;
import dot.gui.hud.Hotbar;
import dot.interaction.abilities.AbilityTargetSelectCanceledEvent;
import dot.interaction.abilities.AbilityTargetSelectedEvent;
import dot.interaction.abilities.AbilityWaitingForTargetEvent;
import dot.interaction.abilities.RequirementsService;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.render.RedrawQueue;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class HotbarIconRefresh implements ISubscribes {

	private static final long serialVersionUID = 587562700239248220L;

	private final GameContextService service;

	public HotbarIconRefresh(GameContextService service) {
		this.service = service;
	}

	/**
	 * Every one of the twelve registrations below ignores its event and calls refreshAbilityIcons,
	 * so which event fired never changes what gets recomputed.
	 */
	@Override
	public void subscribe() {

		HotbarIconRefresh parent = this;

		// Retest all hotbar abilities when status changes, including the player's turn starting
		EventBus.subscribe(PlayerTurnStartEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(HotbarIconMovedEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(HotbarSwitchedEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(HotbarKeyboardEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(PlayerTurnCompleteEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(AbilityToggledOnEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(AbilityToggledOffEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(PlayerAbilityLearnedEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(AbilityWaitingForTargetEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(AbilityTargetSelectedEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(AbilityTargetSelectCanceledEvent.class, event -> { parent.refreshAbilityIcons(); });
		EventBus.subscribe(PlayerConsumedItemEvent.class, event -> { parent.refreshAbilityIcons(); });
	}

	/**
	 * Rechecks every ability icon on the bar, not just the one an event concerns. The player and
	 * services are looked up from the context on each call, not cached.
	 */
	public void refreshAbilityIcons() {
		final Entity player = service.player;
		final RequirementsService requirementService = service.requirementsService;
		final Hotbar abilityBar = service.hotbarService.getAbilityBar();

		for (HotbarIcon icon : abilityBar.hotbarSlots) {
			final HotbarIconContent content = icon.content;
			// Empty slots and slots holding non-ability content are skipped and keep whatever
			// state they last had.
			if (content == null || !(content instanceof AbilityHotbarIconContent abilityContent)) { continue; }

			final AbilityWrapper abilityWrapper = abilityContent.wrapper;
			// Overwrites the stored flag on each refresh, so it reflects the latest test with the
			// third argument fixed at false.
			abilityWrapper.playerHasRequirements = requirementService.requirementTest(abilityWrapper.ability, player, false);

			// Queued under the ability's key rather than drawn here; the change shows only once
			// the queue is processed.
			RedrawQueue.add(abilityWrapper.ability.key, abilityContent);
		}
	}
}
