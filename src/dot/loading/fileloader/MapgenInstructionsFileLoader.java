/*
 * Reads map-generation instructions from XML and registers each one as a MapgenInstruction in
 * MapgenInstructionBank under its key. The XML comes from the "modules/" folder when
 * GameSettings.outsideLoad is set, otherwise from the file cache. loadMapgenInstruction copies
 * optional settings only when present and resolves the music package. It then splits events into
 * conditional effects and MapgenEvents built from MapgenEventBank entries, and finally reads entry
 * effects and tags. An unknown event type throws a RuntimeException and aborts the load.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.mapgen.MapgenEventBank;
import dot.data.mapgen.MapgenInstruction;
import dot.data.mapgen.MapgenInstructionBank;
import dot.data.sounds.MusicPackagesBank;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.SizeXml;
import dot.loading.xml.events.EventXml;
import dot.loading.xml.mapgenInstructions.MapgenInstructionXml;
import dot.loading.xml.mapgenInstructions.MapgenInstructionsXml;
import dot.mapgen3.events.MapgenEvent;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.StringUtils;

public class MapgenInstructionsFileLoader implements IFileLoader
{
    /**
     * Module-relative path of the XML; the no-argument constructor leaves it null.
     */
    private String file;

    public MapgenInstructionsFileLoader(String file)
    {
        this.file = file;
    }

    public MapgenInstructionsFileLoader()
    {
    }

    @Override
    public String getFile()
    {
        return file;
    }

    @Override
    public void load()
    {

        MapgenInstructionsXml data = null;

        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + file, MapgenInstructionsXml.class);
        } else
        {
            data = CacheLoadUtil.loadXmlFile(file, MapgenInstructionsXml.class);
        }
        // A document with no instructions list registers nothing.
        if (data.mapgenInstructions == null)
        {
            return;
        }

        load(data.mapgenInstructions);
    }

    /**
     * Public entry point for already-parsed instructions; they are registered in array order, and
     * the array itself is not null-checked.
     */
    public void load(MapgenInstructionXml[] mapgenInstructionsXml)
    {
        for (MapgenInstructionXml mapgenInstructionXml : mapgenInstructionsXml)
        {
            loadMapgenInstruction(mapgenInstructionXml);
        }
    }

    public void loadMapgenInstruction(MapgenInstructionXml mapgenInstructionXml)
    {
        MapgenInstruction mapgenInstruction = new MapgenInstruction();
        mapgenInstruction.key = mapgenInstructionXml.key;
        if (mapgenInstructionXml.autoAddUpStairs != null)
        {
            mapgenInstruction.autoAddUpStairs = mapgenInstructionXml.autoAddUpStairs;
        }
        // The XML states permission while the model stores the opposite, so the value is inverted;
        // when absent, the model's default stays.
        if (mapgenInstructionXml.allowQuestRooms != null)
        {
            mapgenInstruction.blockQuestRooms = !mapgenInstructionXml.allowQuestRooms;
        }
        if (mapgenInstructionXml.autoAddDownStairs != null)
        {
            mapgenInstruction.autoAddDownStairs = mapgenInstructionXml.autoAddDownStairs;
        }
        // initialTimeSkip is stored in the passTime field.
        if (mapgenInstructionXml.initialTimeSkip != null)
        {
            mapgenInstruction.passTime = mapgenInstructionXml.initialTimeSkip;
        }
        if (mapgenInstructionXml.maxTimeSkip != null)
        {
            mapgenInstruction.maxTimeSkip = mapgenInstructionXml.maxTimeSkip;
        }
        SizeXml sizeXml = mapgenInstructionXml.size;
        // Width and height are copied together, only when a size element exists; otherwise both
        // keep their defaults.
        if (sizeXml != null)
        {
            mapgenInstruction.width = sizeXml.width;
            mapgenInstruction.height = sizeXml.height;

        }

        String musicPackageXml = mapgenInstructionXml.musicPackage;
        if (musicPackageXml != null)
        {
            // The music package is resolved from MusicPackagesBank by key while loading.
            mapgenInstruction.musicPackage = MusicPackagesBank.instance.get(musicPackageXml);
        }

        // The events element is required, since events.events is read without a null check.
        for (EventXml eventXml : mapgenInstructionXml.events.events)
        {
            if (eventXml.effect != null)
            {
                ConditionalImmediateEffect effect = LoadUtil.readConditionalEffect(eventXml.effect);
                if (effect != null)
                {
                    mapgenInstruction.conditionalEffects.add(effect);
                }
            } else
            {
                // Params are read before the type lookup, so params are parsed even for an event
                // whose type then turns out unknown.
                Params params = LoadUtil.readParams(eventXml.params);
                MapgenEvent matchingEvent = MapgenEventBank.instance.get(eventXml.type);
                if (matchingEvent == null)
                {
                    throw new RuntimeException("Mapgen instruction " + mapgenInstruction.key + " specifies an event that could not be found " + eventXml.type);
                }
                MapgenEvent mapgenEvent = matchingEvent.create(params);
                // Requirements are checked right after create and before the XML overrides below
                // are applied.
                if (GameSettings.checkRequirements && mapgenEvent instanceof IHasRequirements)
                {
                    ((IHasRequirements)mapgenEvent).checkRequirements();
                }
                // Each override is applied only when present, so absent attributes keep what
                // create produced.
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

                mapgenInstruction.events.add(mapgenEvent);
            }
        }

        // Assigned without a null check, so whatever readConditionalEffects returns for a missing
        // element replaces the model's default; tags below keep their default when absent.
        mapgenInstruction.entryEffects = LoadUtil.readConditionalEffects(mapgenInstructionXml.entryEffects);

        if (mapgenInstructionXml.tags != null)
        {
            mapgenInstruction.tags = LoadUtil.readStrings(mapgenInstructionXml.tags);
        }

        // Registered last, so an exception anywhere above leaves this key unregistered.
        MapgenInstructionBank.instance.put(mapgenInstruction.key, mapgenInstruction);
    }
}
