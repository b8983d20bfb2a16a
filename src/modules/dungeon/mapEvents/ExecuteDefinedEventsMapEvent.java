/*
 * Runs the map events and conditional player effects of one or more event definitions. They are
 * given either as a fixed comma-separated list or as a selection expression that generates
 * definitions on each run. create fills exactly one of eventDefinitions or eventSelection and
 * throws if neither parameter is given. _execute uses the fixed list when it is set and otherwise
 * asks the selection layer for a fresh set.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.mapgen.MapgenEventDefinition;
import dot.data.mapgen.MapgenEventDefinitionBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.selection.SelectionLayer;
import dalrovel.selection.SelectionParser;
import dalrovel.selection.StringConversion;

import java.util.ArrayList;

public class ExecuteDefinedEventsMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 192459160530331342L;

	private ArrayList<MapgenEventDefinition> eventDefinitions;
	private SelectionLayer<MapgenEventDefinition> eventSelection;

	public ExecuteDefinedEventsMapEvent() {
		super("ExecuteDefinedEvents");
	}

	/*
	 * ExecuteDefinedEvents param:eventSelection="stuff:1,thing"
	 */
	@Override
	public MapgenEvent create(Params params) {
		ExecuteDefinedEventsMapEvent mapgenEvent = new ExecuteDefinedEventsMapEvent();

		String eventsParam = params.getStr("events");
		// "events" is checked first and returns early, so an eventSelection parameter given
		// alongside it is ignored.
		if (eventsParam !=null) {
			mapgenEvent.eventDefinitions = StringUtils.commaSplit(eventsParam,
							new StringConversion<MapgenEventDefinition>() {
								@Override public MapgenEventDefinition convert(String t) {
									return MapgenEventDefinitionBank.instance.get(t);
								}
			});
			return mapgenEvent;
		}

		String eventSelection = params.getStr("eventSelection");
		if (eventSelection != null) {
			SelectionParser<MapgenEventDefinition> parser = new SelectionParser<>(new StringConversion<MapgenEventDefinition>() {
				@Override public MapgenEventDefinition convert(String t) {
					return MapgenEventDefinitionBank.instance.get(t);
				}
			});
			// The parsed layer is stored rather than one generated result, so each execution draws
			// its own definitions.
			mapgenEvent.eventSelection = parser.parse(eventSelection);
			return mapgenEvent;
		}

		throw new RuntimeException("mapEvent 'ExecuteDefinedEvents' requires either an 'events' or 'eventSelection' parameter");
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		ImmediateEffectService immediateEffectService = service.immediateEffectService;
		Entity player = service.player;

		ArrayList<MapgenEventDefinition> definitions = eventDefinitions;
		// A null list means create took the selection path, since the two fields are never both
		// set.
		if (definitions == null) {
			definitions = eventSelection.generate();
		}

		for (MapgenEventDefinition eventDefinition : definitions) {
			// For each definition, all of its events run before its conditional effects, and each
			// definition finishes before the next one starts.
			for (MapgenEvent event : eventDefinition.events) {
				event.execute(service, context);
			}

			immediateEffectService.executeConditionals(eventDefinition.conditionalEffects, player);
		}
	}
}
