/*
 * Loads reputation effects from an XML file and registers each in ReputationEffectBank under its
 * XML key. Every trigger defined under enableTriggers is also registered in TriggerDefinitionBank
 * by its own key. ReputationZonesFileLoader resolves tier effects through ReputationEffectBank, so
 * this file must load first for those lookups to find the effects.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.reputation.ReputationEffect;
import dot.data.reputation.ReputationEffectBank;
import dot.data.reputation.ReputationEffectDisplayType;
import dot.deployment.localization.JavaScanner;
import dot.interaction.triggers.TriggerDefinition;
import dot.interaction.triggers.TriggerDefinitionBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.reputation.ReputationEffectXml;
import dot.loading.xml.reputation.ReputationEffectsXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class ReputationEffectsFileLoader implements IFileLoader
{
    private String file;

    public ReputationEffectsFileLoader(String file)
    {
        this.file = file;
    }

    public ReputationEffectsFileLoader()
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
        ReputationEffectsXml data;
        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + this.file, ReputationEffectsXml.class);
        }
        else
        {
            data = CacheLoadUtil.loadXmlFile(this.file, ReputationEffectsXml.class);
        }

        loadReputationEffects(data);
    }

    /**
     * Entry point for XML that is already parsed. It skips the file read and uses the same
     * per-effect logic as load().
     */
    public void load(ReputationEffectsXml reputationEffectsXml)
    {
        loadReputationEffects(reputationEffectsXml);
    }

    private void loadReputationEffects(ReputationEffectsXml reputationEffectsXml)
    {
        for (ReputationEffectXml reputationEffectXml : reputationEffectsXml.reputationEffects)
        {
            loadReputationEffect(reputationEffectXml);
        }
    }

    private void loadReputationEffect(ReputationEffectXml reputationEffectXml)
    {
        ReputationEffect newReputationEffect = new ReputationEffect();

        newReputationEffect.key = reputationEffectXml.key;
        newReputationEffect.description = StringUtils.loadXmlText(reputationEffectXml.description);
        newReputationEffect.descriptionText = StringUtils.loadXmlLocalizableText(reputationEffectXml.description);
        newReputationEffect.tooltip = StringUtils.loadXmlText(reputationEffectXml.tooltip);
        newReputationEffect.tooltipText = StringUtils.loadXmlLocalizableText(reputationEffectXml.tooltip);
        // Without a category, the effect falls back to the value JavaScanner.M gives for "basic".
        // The localizable text is built from that same value, so both fields agree.
        if (reputationEffectXml.category != null)
        {
            newReputationEffect.category = reputationEffectXml.category;
            newReputationEffect.categoryText = LocalizableText.T(reputationEffectXml.category);
        }
        else
        {
            String category = JavaScanner.M("basic");
            newReputationEffect.category = category;
            newReputationEffect.categoryText = LocalizableText.T(category);
        }
        newReputationEffect.disableModifiers = LoadUtil.readModifiers(reputationEffectXml.disableModifiers);
        newReputationEffect.enableModifiers = LoadUtil.readModifiers(reputationEffectXml.enableModifiers);
        newReputationEffect.enableTriggers = LoadUtil.readTriggers(reputationEffectXml.enableTriggers);

        // Each trigger is added to the global trigger bank as well as kept on the effect, so it
        // can be looked up by key elsewhere. Triggers are registered before the effect itself.
        for (TriggerDefinition trigger : newReputationEffect.enableTriggers)
        {
            TriggerDefinitionBank.instance.put(trigger.key, trigger);
        }

        newReputationEffect.display = ReputationEffectDisplayType.getFromValue(reputationEffectXml.display);
        // The bank key comes from the XML key, which is the same value stored on the effect.
        ReputationEffectBank.instance.put(reputationEffectXml.key, newReputationEffect);
    }
}
