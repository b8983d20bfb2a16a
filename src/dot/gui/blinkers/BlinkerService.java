/*
 * Tracks two lists: the blinker items currently on screen and the keys of tooltips that have
 * already been shown or dismissed. Adding an item through showText or showTooltip fires a
 * BlinkersUpdatedEvent with true, and removing one through clearItem fires it with false, so
 * listeners can rebuild the visible column. canShowTooltip is the gate for keyed tooltips;
 * showTooltip does not consult it, so the check is up to the caller.
 */
package dot.gui.blinkers;

import dot.GameContextService;
import dot.data.GameText;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.BlinkersUpdatedEvent;

import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class BlinkerService {

	private final GameContextService	service;
	public ArrayList<String>			clearedTooltips;
	public ArrayList<VisibleBlinkerItem>	visibleTooltips;
	private boolean						isDisabled;

	public BlinkerService(GameContextService service) {
		this.service = service;
		this.clearedTooltips = new ArrayList<>();
		this.visibleTooltips = new ArrayList<>();
	}

	public boolean canShowTooltip(String value) {
		// The global tutorial setting overrides everything else, including the enabled state.
		if (GameSettings.disableTutorials) {
			return false;
		}
		if (this.isDisabled) {
			return false;
		}
		// A key that has been shown or marked cleared is refused from then on.
		if (this.clearedTooltips.contains(value)) {
			return false;
		}
		return true;
	}

	public void showText(LocalizableText titleText, LocalizableText textText) {
		VisibleBlinkerItem blinker = new VisibleBlinkerItem(titleText, textText);
		this.visibleTooltips.add(blinker);
		EventBus.fire(new BlinkersUpdatedEvent(true));
	}

	public void showTooltip(String key, LocalizableText textText) {
		// Recording the key on display is what makes canShowTooltip refuse it next time; the
		// contains check keeps each key in the list once.
		if (!this.clearedTooltips.contains(key)) {
			this.clearedTooltips.add(key);
		}
		GameText gameText = GameTextBank.instance.get(key);
		// Without explicit text, the body comes from the text bank entry for the same key.
		if (textText == null) {
			textText = gameText.textText;
		}
		VisibleBlinkerItem blinker = new VisibleBlinkerItem(gameText.titleText, textText);
		this.visibleTooltips.add(blinker);
		EventBus.fire(new BlinkersUpdatedEvent(true));
	}

	public void showTooltip(String key) {
		showTooltip(key, null);
	}

	public void clearItem(VisibleBlinkerItem item) {
		// The item's class does not override equals, so removal matches this exact instance, and
		// only the first occurrence is removed.
		this.visibleTooltips.remove(item);
		EventBus.fire(new BlinkersUpdatedEvent(false));
	}

	public void markTooltipCleared(String textKey) {
		// A null key is ignored rather than stored.
		if (textKey == null) {
			return;
		}

		if (!this.clearedTooltips.contains(textKey)) {
			this.clearedTooltips.add(textKey);
		}
	}

	public void disableBlinkers() {
		// Only canShowTooltip reads this flag; items already visible stay on screen.
		this.isDisabled = true;
	}

	public void enableBlinkers() {
		this.isDisabled = false;
	}

}
