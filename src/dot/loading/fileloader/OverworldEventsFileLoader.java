/*
 * Turns an overworld events XML file into OverworldEvent objects and registers each in
 * OverworldEventBank under its key. load() picks the source from GameSettings.outsideLoad, then
 * the private overloads walk the file's event array and build one event at a time. Optional scalar
 * fields are copied only when present, so the event's own defaults stay otherwise. Two kinds of
 * weighting modifiers are read: danger-level ranges on the event itself, and faction-influence
 * ranges under its optional faction info.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.overworldevent.OverworldEvent;
import dot.data.overworldevent.OverworldEventFactionInfo;
import dot.data.overworldevent.OverworldEventWeightingModifier;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.overworldEvents.OverworldEventBank;
import dot.loading.xml.overworldEvents.OverworldEventFactionInfoXml;
import dot.loading.xml.overworldEvents.OverworldEventModifierXml;
import dot.loading.xml.overworldEvents.OverworldEventXml;
import dot.loading.xml.overworldEvents.OverworldEventsXml;
import dot.loading.xml.overworldEvents.OverworldFactionEventModifierXml;

import dalrovel.StringUtils;

public class OverworldEventsFileLoader implements IFileLoader
{
    private String file;

    public OverworldEventsFileLoader(String file)
    {
        this.file = file;
    }

    @Override
    public String getFile()
    {
        return this.file;
    }

    @Override
    public void load()
    {
        OverworldEventsXml data = null;
        // With outsideLoad set, the path gets a "modules/" prefix and is read directly; otherwise
        // the bare file name goes through CacheLoadUtil.
        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + this.file, OverworldEventsXml.class);
        }
        else
        {
            data = CacheLoadUtil.loadXmlFile(this.file, OverworldEventsXml.class);
        }
        this.load(data);
    }

    private void load(OverworldEventsXml overworldEventsXml)
    {
        for (OverworldEventXml overworldEvent : overworldEventsXml.overworldEvents)
        {
            this.load(overworldEvent);
        }
    }

    private void load(OverworldEventXml overworldEventXml)
    {
        OverworldEvent overworldEvent = new OverworldEvent();
        // Unlike the music package loader, the key is used exactly as written, with no whitespace
        // removal.
        overworldEvent.key = overworldEventXml.key;
        overworldEvent.immediateEffects = LoadUtil.readImmediateEffects(overworldEventXml.immediateEffects);
        // Each of these nullable fields overrides the OverworldEvent value only when the XML
        // supplies it, so an omitted minimumLevel keeps whatever the new event was constructed
        // with.
        if (overworldEventXml.minimumLevel != null)
        {
            overworldEvent.minimumLevel = overworldEventXml.minimumLevel;
        }
        if (overworldEventXml.maximumLevel != null)
        {
            overworldEvent.maximumLevel = overworldEventXml.maximumLevel;
        }
        if (overworldEventXml.weighting != null)
        {
            overworldEvent.weighting = overworldEventXml.weighting;
        }
        if (overworldEventXml.text != null)
        {
            overworldEvent.text = StringUtils.loadXmlLocalizableText(overworldEventXml.text);
        }
        if (overworldEventXml.validBiomes != null)
        {
            overworldEvent.validBiomes = LoadUtil.readStrings(overworldEventXml.validBiomes);
        }

        OverworldEventModifierXml[] weightingModifiersXml = overworldEventXml.weightingModifiers;
        if (weightingModifiersXml != null)
        {
            // Each danger-level modifier maps minimumDangerLevel and maximumDangerLevel onto the
            // shared minimum and maximum fields and is added in XML order. A missing array adds
            // none.
            for (OverworldEventModifierXml weightingModifierXml : weightingModifiersXml)
            {
                OverworldEventWeightingModifier weightingModifier = new OverworldEventWeightingModifier();
                weightingModifier.minimum = weightingModifierXml.minimumDangerLevel;
                weightingModifier.maximum = weightingModifierXml.maximumDangerLevel;
                weightingModifier.weighting = weightingModifierXml.weighting;
                overworldEvent.weightingModifiers.add(weightingModifier);
            }
        }

        // The event is registered before its faction info is read, so any failure while reading
        // faction modifiers happens after the event is already in the bank.
        OverworldEventBank.instance.put(overworldEvent.key, overworldEvent);

        OverworldEventFactionInfoXml factionInfoXml = overworldEventXml.factionInfo;
        if (factionInfoXml != null)
        {
            overworldEvent.factionInfo = new OverworldEventFactionInfo();
            overworldEvent.factionInfo.faction = factionInfoXml.faction;

            OverworldFactionEventModifierXml[] factionWeightingModifiersXml = factionInfoXml.weightingModifiers;
            if (factionWeightingModifiersXml != null)
            {
                // Faction modifiers reuse OverworldEventWeightingModifier, with
                // minimumFactionInfluence and maximumFactionInfluence as the range. They go to the
                // faction info's list, not the event's.
                for (OverworldFactionEventModifierXml weightingModifierXml : factionWeightingModifiersXml)
                {
                    OverworldEventWeightingModifier weightingModifier = new OverworldEventWeightingModifier();
                    weightingModifier.minimum = weightingModifierXml.minimumFactionInfluence;
                    weightingModifier.maximum = weightingModifierXml.maximumFactionInfluence;
                    weightingModifier.weighting = weightingModifierXml.weighting;
                    overworldEvent.factionInfo.weightingModifiers.add(weightingModifier);
                }
            }
        }
    }
}
