/*
 * Loads reputation zones from an XML file and registers each in ReputationZoneBank. A zone gets a
 * start and max reputation of 30 when the XML omits them. Its friendly alignments are resolved
 * through AlignmentBank, and the enabled and disabled effects of its tiers are resolved through
 * ReputationEffectBank. Alignments and effects must therefore be loaded first. Unknown alignments
 * are logged and skipped, and the tiers are sorted once all of them are read.
 */
package dot.loading.fileloader;

import dot.Logger;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.debug.GameSettings;
import dot.data.reputation.ReputationEffect;
import dot.data.reputation.ReputationEffectBank;
import dot.data.reputation.ReputationTier;
import dot.data.reputation.ReputationZone;
import dot.data.reputation.ReputationZoneBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.reputation.ReputationTierXml;
import dot.loading.xml.reputation.ReputationZoneXml;
import dot.loading.xml.reputation.ReputationZonesXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Collections;

public class ReputationZonesFileLoader implements IFileLoader
{
    private String file;

    public ReputationZonesFileLoader(String file)
    {
        this.file = file;
    }

    public ReputationZonesFileLoader()
    {
    }

    @Override
    public String getFile()
    {
        return this.file;
    }

    @Override
    public void load()
    {
        ReputationZonesXml data;
        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + this.file, ReputationZonesXml.class);
        }
        else
        {
            data = CacheLoadUtil.loadXmlFile(this.file, ReputationZonesXml.class);
        }

        loadReputationZones(data);
    }

    /**
     * Loads zones from XML that is already parsed, skipping the file read.
     */
    public void load(ReputationZonesXml reputationZonesXml)
    {
        loadReputationZones(reputationZonesXml);
    }

    private void loadReputationZones(ReputationZonesXml reputationZonesXml)
    {
        for (ReputationZoneXml reputationZoneXml : reputationZonesXml.reputationZones)
        {
            loadReputationZone(reputationZoneXml);
        }
    }

    private void loadReputationZone(ReputationZoneXml reputationZoneXml)
    {
        ReputationZone newReputationZone = new ReputationZone();

        newReputationZone.key = reputationZoneXml.key;
        // alwaysApply is only overwritten when present, so an omitted value keeps the
        // ReputationZone default.
        if (reputationZoneXml.alwaysApply != null)
        {
            newReputationZone.alwaysApply = reputationZoneXml.alwaysApply;
        }
        // Start and max reputation both fall back to 30, so a zone that sets neither has
        // startReputation equal to maxReputation, both 30.
        if (reputationZoneXml.startReputation != null)
        {
            newReputationZone.startReputation = reputationZoneXml.startReputation;
        }
        else
        {
            newReputationZone.startReputation = 30;
        }
        if (reputationZoneXml.maxReputation != null)
        {
            newReputationZone.maxReputation = reputationZoneXml.maxReputation;
        }
        else
        {
            newReputationZone.maxReputation = 30;
        }
        if (reputationZoneXml.friendlyAlignments != null)
        {
            ArrayList<String> friendlyAlignments = LoadUtil.readStrings(reputationZoneXml.friendlyAlignments);
            for (String alignment : friendlyAlignments)
            {
                // A name that getSafe cannot match returns null here. It is logged and skipped, so
                // the zone still loads without that alignment.
                AlignmentData matching = AlignmentBank.instance.getSafe(alignment);
                if (matching == null)
                {
                    Logger.information("Failed to find alignment " + alignment);
                    continue;
                }

                newReputationZone.friendlyAlignments.add(matching);
            }
        }
        // Tiers are read and sorted before the zone is put in the bank.
        readReputationTiers(reputationZoneXml, newReputationZone);

        ReputationZoneBank.instance.put(reputationZoneXml.key, newReputationZone);
    }

    private void readReputationTiers(ReputationZoneXml reputationZoneXml, ReputationZone reputationZone)
    {
        ReputationTierXml[] reputationTiersXml = reputationZoneXml.reputationTiers;
        // A zone without a tier array adds no tiers and skips the sort.
        if (reputationTiersXml == null)
        {
            return;
        }

        for (ReputationTierXml reputationTierXml : reputationTiersXml)
        {
            ReputationTier reputationTier = new ReputationTier();
            reputationTier.key = reputationTierXml.key;
            reputationTier.name = reputationTierXml.name;
            reputationTier.nameText = LocalizableText.T(reputationTierXml.name);
            reputationTier.description = StringUtils.loadXmlText(reputationTierXml.description);
            reputationTier.descriptionText = StringUtils.loadXmlLocalizableText(reputationTierXml.description);

            ArrayList<String> enabledEffectKeys = LoadUtil.readStrings(reputationTierXml.enabled);
            for (String enabledEffectKey : enabledEffectKeys)
            {
                // Effect keys are resolved through ReputationEffectBank.get and added in the order
                // the XML lists them.
                ReputationEffect enabledEffect = ReputationEffectBank.instance.get(enabledEffectKey);
                reputationTier.enabledEffects.add(enabledEffect);
            }

            ArrayList<String> disabledEffectKeys = LoadUtil.readStrings(reputationTierXml.disabled);
            for (String disabledEffectKey : disabledEffectKeys)
            {
                ReputationEffect disabledEffect = ReputationEffectBank.instance.get(disabledEffectKey);
                reputationTier.disabledEffects.add(disabledEffect);
            }

            // reputationStart is only set when given. A tier that omits it keeps the
            // ReputationTier default, which still takes part in the sort below.
            if (reputationTierXml.reputationStart != null)
            {
                reputationTier.reputationStart = reputationTierXml.reputationStart;
            }

            reputationZone.tiers.add(reputationTier);
        }

        // The sort uses ReputationTier's natural ordering, so tiers may be written in any order in
        // the XML; their final order comes from compareTo.
        Collections.sort(reputationZone.tiers);
    }
}
