/*
 * Reads mapgen event definitions from XML and registers each one in MapgenEventDefinitionBank
 * under its key. The XML comes from the "modules/" folder or the file cache, depending on
 * GameSettings.outsideLoad. Each XML event either becomes a conditional effect, when it has an
 * effect element, or a MapgenEvent. A MapgenEvent is made by looking up its type in
 * MapgenEventBank, calling create with its params, and then overlaying the optional fields. An
 * unknown event type throws a RuntimeException, which stops the whole load.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.mapgen.MapgenEventBank;
import dot.data.mapgen.MapgenEventDefinition;
import dot.data.mapgen.MapgenEventDefinitionBank;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.events.EventXml;
import dot.loading.xml.mapgenEventDefinitions.MapgenEventDefinitionsXml;
import dot.loading.xml.mapgenInstructions.MapgenInstructionXml;
import dot.mapgen3.events.MapgenEvent;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.StringUtils;

public class MapgenEventDefinitionsFileLoader implements IFileLoader
{
    private final String file;

    public MapgenEventDefinitionsFileLoader(String file)
    {
        this.file = file;
    }

    @Override
    public String getFile()
    {
        return file;
    }

    @Override
    public void load()
    {

        MapgenEventDefinitionsXml data = null;

        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + file, MapgenEventDefinitionsXml.class);
        } else
        {
            data = CacheLoadUtil.loadXmlFile(file, MapgenEventDefinitionsXml.class);
        }
        // A document without a definitions list registers nothing.
        if (data.mapgenEventDefinitions == null)
        {
            return;
        }

        loadMapgenEventDefinitions(data);
    }

    private void loadMapgenEventDefinitions(MapgenEventDefinitionsXml mapgenEventDefinitionsXml)
    {
        if (mapgenEventDefinitionsXml == null)
        {
            return;
        }
        // Definitions reuse the MapgenInstructionXml shape; each must have an events element, as
        // events.events is read without a null check.
        for (MapgenInstructionXml mapgenEventDefinitionXml : mapgenEventDefinitionsXml.mapgenEventDefinitions)
        {
            MapgenEventDefinition mapgenEventDefinition = new MapgenEventDefinition();
            mapgenEventDefinition.key = mapgenEventDefinitionXml.key;
            for (EventXml eventXml : mapgenEventDefinitionXml.events.events)
            {
                // An event that carries an effect is treated only as an effect; its type and
                // params are not read.
                if (eventXml.effect != null)
                {
                    ConditionalImmediateEffect effect = LoadUtil.readConditionalEffect(eventXml.effect);
                    // A null result from readConditionalEffect is dropped silently.
                    if (effect != null)
                    {
                        mapgenEventDefinition.conditionalEffects.add(effect);
                    }
                } else
                {
                    Params params = LoadUtil.readParams(eventXml.params);
                    MapgenEvent matchingEvent = MapgenEventBank.instance.get(eventXml.type);
                    if (matchingEvent == null)
                    {
                        throw new RuntimeException("Mapgen instruction " + mapgenEventDefinition.key + " specifies an event that could not be found " + eventXml.type);
                    }
                    // The bank entry serves only to call create; the fields below are set on the
                    // object create returned.
                    MapgenEvent mapgenEvent = matchingEvent.create(params);
                    // Requirements are checked only when GameSettings.checkRequirements is on and
                    // the event implements IHasRequirements, before the XML overrides are applied.
                    if (GameSettings.checkRequirements && mapgenEvent instanceof IHasRequirements)
                    {
                        ((IHasRequirements)mapgenEvent).checkRequirements();
                    }
                    // Each override applies only when present in the XML; otherwise the value
                    // create produced stays.
                    if (eventXml.chanceToOccur != null)
                    {
                        mapgenEvent.chanceToOccur = eventXml.chanceToOccur;
                    }
                    if (eventXml.setFlag != null)
                    {
                        mapgenEvent.setFlag = eventXml.setFlag;
                    }
                    if (eventXml.ifNotFlag != null)
                    {
                        mapgenEvent.ifNotFlag = eventXml.ifNotFlag;
                    }
                    if (eventXml.everyFloor != null)
                    {
                        mapgenEvent.everyFloor = eventXml.everyFloor;
                    }

                    mapgenEventDefinition.events.add(mapgenEvent);
                }
            }
            // Registration happens after every event is processed, so an exception partway through
            // leaves this definition unregistered.
            MapgenEventDefinitionBank.instance.put(mapgenEventDefinition.key, mapgenEventDefinition);
        }
    }
}
