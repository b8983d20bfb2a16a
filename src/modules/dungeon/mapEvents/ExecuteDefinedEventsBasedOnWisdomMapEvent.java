/*
 * Runs the map events and conditional player effects of one event definition, chosen by comparing
 * the player's wisdom skill with a list of thresholds. create parses two comma-separated
 * parameters into parallel lists, where the Nth wisdom level pairs with the Nth definition.
 * _execute walks all the thresholds and keeps the last index whose level the player meets, so with
 * ascending thresholds it picks the highest level reached.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.mapgen.MapgenEventDefinition;
import dot.data.mapgen.MapgenEventDefinitionBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.selection.StringConversion;

import java.util.ArrayList;

public class ExecuteDefinedEventsBasedOnWisdomMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 1647871891113964272L;

	private ArrayList<MapgenEventDefinition> eventDefinitions;
	private ArrayList<Integer> wisdomLevels;

	public ExecuteDefinedEventsBasedOnWisdomMapEvent() {
		super("ExecuteDefinedEventsBasedOnWisdom");
	}

	@Override
	public MapgenEvent create(Params params) {
		ExecuteDefinedEventsBasedOnWisdomMapEvent mapgenEvent = new ExecuteDefinedEventsBasedOnWisdomMapEvent();

		String eventsParam = params.getStr("events");
		mapgenEvent.eventDefinitions = StringUtils.commaSplit(eventsParam, new StringConversion<MapgenEventDefinition>() {
			@Override public MapgenEventDefinition convert(String t) {
				return MapgenEventDefinitionBank.instance.get(t);
			}
		});

		String wisdomParam = params.getStr("wisdomLevels");
		mapgenEvent.wisdomLevels = StringUtils.commaSplit(wisdomParam, new StringConversion<Integer>() {
			@Override public Integer convert(String t) {
				// trim allows spaces after commas; a non-numeric entry throws
				// NumberFormatException when the event is created.
				return Integer.parseInt(t.trim());
			}
		});

		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		ImmediateEffectService immediateEffectService = service.immediateEffectService;
		Entity player = service.player;

		int index = 0;

		int selectedIndex = -1;
		int playerWisdom = service.playerSkills.wisdom;
		// The loop does not stop at the first match: with levels 2,5,9 and wisdom 6, indexes 0 and
		// 1 match and index 2 does not, so selectedIndex ends at 1.
		for (Integer wisdomLevel : wisdomLevels) {
			if (playerWisdom >= wisdomLevel) {
				selectedIndex = index;
			}
			index += 1;
		}

		if (selectedIndex == -1) {  //No entry was selectable.
			return;
		}
		// A matching threshold with no definition at the same position is logged, and nothing
		// runs.
		if (selectedIndex >= eventDefinitions.size()) {
			Logger.information(key + " has more wisdom specifiers than events");
			return;
		}

		MapgenEventDefinition selectedEvent = eventDefinitions.get(selectedIndex);

		// All nested events of the chosen definition run before its conditional effects are
		// applied to the player.
		for (MapgenEvent event : selectedEvent.events) {
			event.execute(service, context);
		}

		immediateEffectService.executeConditionals(selectedEvent.conditionalEffects, player);
	}
}
