/*
 * Opens a storage pane over the entity's own ContainsLootComponent, creating one on first use. The
 * new component is named after the entity's feature when that name exists and has a non-blank key;
 * otherwise it uses the localized "Storage". The created component is stored on the entity, so
 * later openings reuse the same items.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ILocalStorageAccessEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public class PlayerAccessStorage implements ImmediateEffectFactory, ILocalStorageAccessEffect {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerAccessStorage", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        final GuiCreationService guiCreationService = service.guiCreationService;
        ContainsLootComponent lootComponent = entity.containsLootComponent;
        if (lootComponent == null) {
            // This fallback name is used when the entity has no feature component, no feature, or
            // a null or blank-key feature name.
            LocalizableText storageName = LocalizableText.T("Storage");

            FeatureComponent featureComponent = entity.featureComponent;
            if (featureComponent != null) {
                Feature feature = featureComponent.feature;
                if (feature != null) {
                    LocalizableText featureName = feature.nameText;
                    if (featureName != null && !featureName.isBlankKey()) {
                        storageName = featureName;
                    }
                }
            }

            lootComponent = new ContainsLootComponent(storageName);
            // The component is attached before the pane opens, so the pane and the entity share
            // it.
            entity.containsLootComponent = lootComponent;
        }
        guiCreationService.showStoragePane(lootComponent.nameText, lootComponent.items);

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Access Storage");
    }
}
