/*
 * Builds `Feature` definitions from a features XML document and registers each one with
 * `Feature.put` under its key. `load()` reads the XML in one of two ways: from the `modules`
 * folder on disk when `GameSettings.outsideLoad` is set, or through `CacheLoadUtil` otherwise. The
 * parsed document then goes to `loadFeatures`, which converts one feature at a time. Sprites,
 * animations, behavior types and behavior packages are looked up in `ImageBank`,
 * `BehaviorFactoryBank` and `MonsterBehaviorBank`, so those banks must be filled before this
 * loader runs. A missing sprite or animation throws a `RuntimeException`, which also stops every
 * feature after it in the same document.
 */
package dot.loading.fileloader;

import dot.data.ImageBank;
import dot.data.behavior.BehaviorFactoryBank;
import dot.data.debug.GameSettings;
import dot.data.monsterbehavior.MonsterBehaviorBank;
import dot.data.monsters.BehaviorDefinition;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.components.BehaviorComponentXml;
import dot.loading.xml.components.DeathComponentXml;
import dot.loading.xml.components.LifeComponentXml;
import dot.loading.xml.components.StatsComponentXml;
import dot.loading.xml.features.FeatureInteractionXml;
import dot.loading.xml.features.FeatureTrapDetailsXml;
import dot.loading.xml.features.FeatureTriggerComponentXml;
import dot.loading.xml.features.FeatureXml;
import dot.loading.xml.features.FeaturesXml;
import dot.loading.xml.features.LineOfSightComponentXml;
import dot.loading.xml.features.LootComponentXml;
import dot.loading.xml.features.MouseHoverComponentXml;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureDeathComponent;
import dot.mapgen3.FeatureInteraction;
import dot.mapgen3.FeatureLifeComponent;
import dot.mapgen3.FeatureLineOfSightComponent;
import dot.mapgen3.FeatureLootComponent;
import dot.mapgen3.FeatureMouseHoverComponent;
import dot.mapgen3.FeatureStatsComponent;
import dot.mapgen3.FeatureTrapDetails;
import dot.mapgen3.FeatureTriggerDetails;
import dot.render.AnimationContext;

import dalrovel.StringUtils;
import dalrovel.graphics.SpriteImage;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class FeaturesFileLoader implements IFileLoader {

    /**
     * Relative path of the XML document; the no-argument constructor leaves it null, leaving only
     * `loadFeatures` and `load(FeatureXml)`, which take already parsed data.
     */
    private String file;

    public FeaturesFileLoader(String file) {
        this.file = file;
    }

    public FeaturesFileLoader() {
    }

    public String getFile() {
        return this.file;
    }

    /**
     * Only the disk branch adds the `modules/` prefix; the cache is queried with the bare relative
     * path.
     */
    public void load() {
        FeaturesXml data = null;
        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + this.file, FeaturesXml.class);
        } else {
            data = CacheLoadUtil.loadXmlFile(this.file, FeaturesXml.class);
        }
        loadFeatures(data);
    }

    /**
     * Features are converted in document order, and the features array must be non-null, since a
     * for-each over null throws.
     */
    public void loadFeatures(FeaturesXml featuresXml) {
        for (FeatureXml feature : featuresXml.features) {
            load(feature);
        }
    }

    public void load(FeatureXml featureXml) {
        // The name is read twice, once as a plain string and once as a `LocalizableText`, and both
        // go to the `Feature` constructor.
        String name = StringUtils.loadXmlText(featureXml.name);
        LocalizableText nameText = StringUtils.loadXmlLocalizableText(featureXml.name);

        // The `size` element is required, because its width and height are dereferenced without a
        // null check.
        Feature newFeature = new Feature(name, nameText, featureXml.key, featureXml.size.width, featureXml.size.height);

        // Boxed XML fields are null when absent, so each guarded assignment like this one leaves
        // the value set by the `Feature` constructor in place.
        if (featureXml.hideSprite != null)
            newFeature.hideSprite = featureXml.hideSprite;

        if (featureXml.description != null) {
            newFeature.description = StringUtils.loadXmlText(featureXml.description);
            newFeature.descriptionText = StringUtils.loadXmlLocalizableText(featureXml.description);
        }

        if (featureXml.isWallMount != null) {
            newFeature.isWallMount = featureXml.isWallMount;
        }

        if (featureXml.clearWalls != null) {
            newFeature.clearWalls = featureXml.clearWalls;
        }

        // A sprite takes precedence over an animation, so when both are given the animation is
        // ignored; when neither is given, no image is set at all.
        if (featureXml.sprite != null) {
            SpriteImage zoomableImage = ImageBank.instance.getSpriteImage(featureXml.sprite);
            if (zoomableImage != null)
                newFeature.spriteImage = zoomableImage;
            else
                throw new RuntimeException("Failed to load " + featureXml.name + ".  Missing sprite " + featureXml.sprite + ".");
        } else if (featureXml.animation != null) {
            // Only the `standard` animation of the looked-up context is kept on the feature.
            AnimationContext animation = ImageBank.instance.getAnimation(featureXml.animation);
            if (animation != null)
                newFeature.animation = animation.standard;
            else
                throw new RuntimeException("Failed to load " + featureXml.name + ".  Missing animation " + featureXml.animation + ".");
        }

        if (featureXml.blockTiles != null)
            newFeature.blockTiles = featureXml.blockTiles;

        if (featureXml.blockVision != null)
            newFeature.blockVision = featureXml.blockVision;

        if (featureXml.zIndex != null)
            newFeature.zIndex = featureXml.zIndex;

        if (featureXml.playerInteraction != null)
            newFeature.playerInteraction = featureXml.playerInteraction;

        // The trigger's immediate effects are wrapped as conditional effects first, and the
        // explicit conditional effects are appended afterward. For example, two immediates and one
        // conditional give a three-entry list with the wrapped immediates at positions 0 and 1.
        FeatureTriggerComponentXml triggerComponentXml = featureXml.triggerComponent;
        if (triggerComponentXml != null) {
            newFeature.triggerDetails = new FeatureTriggerDetails();

            ArrayList<ImmediateEffectReference> immediateEffects = LoadUtil.readImmediateEffects(triggerComponentXml.immediateEffects);
            ArrayList<ConditionalImmediateEffect> conditionals = LoadUtil.convertToConditional(immediateEffects);
            newFeature.triggerDetails.conditionalEffects = conditionals;

            if (triggerComponentXml.effects != null) {
                ArrayList<ConditionalImmediateEffect> conditionalEffects = LoadUtil.readConditionalEffects(triggerComponentXml.effects);
                // `addAll` grows the very list returned by `convertToConditional` rather than a
                // separate copy.
                newFeature.triggerDetails.conditionalEffects.addAll(conditionalEffects);
            }
        }

        // Trap effects are read whether or not an `effects` element is present; the flags below
        // override defaults only when given.
        FeatureTrapDetailsXml trapDetailsXml = featureXml.trapDetails;
        if (trapDetailsXml != null) {
            newFeature.trapDetails = new FeatureTrapDetails();
            newFeature.trapDetails.conditionalEffects = LoadUtil.readConditionalEffects(trapDetailsXml.effects);

            if (trapDetailsXml.onceOnly != null)
                newFeature.trapDetails.onceOnly = trapDetailsXml.onceOnly;

            if (trapDetailsXml.alwaysVisible != null)
                newFeature.trapDetails.alwaysVisible = trapDetailsXml.alwaysVisible;

            if (trapDetailsXml.trapRange != null)
                newFeature.trapDetails.trapRange = trapDetailsXml.trapRange;

            if (trapDetailsXml.alignment != null)
                newFeature.trapDetails.alignment = trapDetailsXml.alignment;

            if (trapDetailsXml.hideTrapPathHighlight != null)
                newFeature.trapDetails.hideTrapPathHighlight = trapDetailsXml.hideTrapPathHighlight;
        }

        if (featureXml.tags != null)
            newFeature.tags = LoadUtil.readStrings(featureXml.tags);

        // An open state must name a sprite that `ImageBank` knows, or loading this feature fails
        // with a `RuntimeException`.
        if (featureXml.openState != null) {
            SpriteImage zoomableImageOpenState = ImageBank.instance.getSpriteImage(featureXml.openState.sprite);
            if (zoomableImageOpenState != null)
                newFeature.openStateImage = zoomableImageOpenState;
            else
                throw new RuntimeException("Failed to load " + featureXml.name + ".  Missing sprite " + featureXml.openState.sprite + ".");
        }

        // `swapFeature` wins over `sprite`: when both are present, only the key of the replacement
        // feature is stored and no empty-state image is set.
        if (featureXml.emptyState != null) {
            if (featureXml.emptyState.swapFeature != null) {
                newFeature.emptyFeatureKey = featureXml.emptyState.swapFeature;
            } else {
                // Unlike the sprite and open-state lookups, this one goes through
                // `getSpriteImageSafe` and has no null check here.
                newFeature.emptyStateImage = ImageBank.instance.getSpriteImageSafe(featureXml.emptyState.sprite);
            }
        }

        // After this block the interaction always has a non-null `immediateEffects` list, empty
        // when the XML gives none. `conditionalEffects` is assigned only when `effects` is
        // present.
        FeatureInteractionXml interactionXml = featureXml.interaction;
        if (interactionXml != null) {
            newFeature.interaction = new FeatureInteraction();
            if (interactionXml.immediateEffects == null)
                newFeature.interaction.immediateEffects = new ArrayList<>();
            else
                newFeature.interaction.immediateEffects = LoadUtil.readImmediateEffects(interactionXml.immediateEffects);

            if (interactionXml.effects != null) {
                newFeature.interaction.conditionalEffects = LoadUtil.readConditionalEffects(interactionXml.effects);
            }
        }

        LifeComponentXml lifeComponentXml = featureXml.lifeComponent;
        if (lifeComponentXml != null) {
            newFeature.lifeComponent = new FeatureLifeComponent();
            newFeature.lifeComponent.life = lifeComponentXml.life;
            newFeature.lifeComponent.bones = lifeComponentXml.bones;
        }

        // Both death effect lists are read without null checks, and the raw XML values are passed
        // straight to `LoadUtil`.
        DeathComponentXml deathComponentXml = featureXml.deathComponent;
        if (deathComponentXml != null) {
            newFeature.deathComponent = new FeatureDeathComponent();
            newFeature.deathComponent.onDeathEffects = LoadUtil.readImmediateEffects(deathComponentXml.immediateEffects);
            newFeature.deathComponent.conditionalEffects = LoadUtil.readConditionalEffects(deathComponentXml.effects);
        }

        StatsComponentXml statsComponentXml = featureXml.statsComponent;
        if (statsComponentXml != null) {
            newFeature.statsComponent = new FeatureStatsComponent();
            newFeature.statsComponent.modifiers = LoadUtil.readModifiers(statsComponentXml.modifiers);
        }

        // Any feature with a life component is given a stats component with an empty modifier
        // list, so code handling living features can rely on one existing. This must run after the
        // stats component is parsed, so that modifiers declared in the XML are not replaced.
        if (newFeature.lifeComponent != null && newFeature.statsComponent == null) {
            newFeature.statsComponent = new FeatureStatsComponent();
            newFeature.statsComponent.modifiers = new ArrayList<>();
        }

        LootComponentXml lootComponentXml = featureXml.lootComponent;
        if (lootComponentXml != null) {
            newFeature.lootComponent = new FeatureLootComponent();
            newFeature.lootComponent.lootTableKey = lootComponentXml.lootTable;
            newFeature.lootComponent.openSound = lootComponentXml.openSound;
            // Close effects are read unconditionally, unlike the refresh settings below.
            newFeature.lootComponent.closeEffects = LoadUtil.readImmediateEffects(lootComponentXml.closeEffects);

            // Refresh requirements are read only when `refreshHours` is present; without it, both
            // keep the component's defaults.
            if (lootComponentXml.refreshHours != null) {
                newFeature.lootComponent.refreshHours = lootComponentXml.refreshHours;
                newFeature.lootComponent.refreshRequirements = LoadUtil.readRequirements(lootComponentXml.refreshRequirements);
            }
        }

        // The hover rectangle's offset and size are copied field by field from the XML without any
        // conversion.
        MouseHoverComponentXml mouseHoverXml = featureXml.mouseHoverComponent;
        if (mouseHoverXml != null) {
            newFeature.mouseHoverComponent = new FeatureMouseHoverComponent();
            newFeature.mouseHoverComponent.hoverOffsetX = mouseHoverXml.hoverOffsetX;
            newFeature.mouseHoverComponent.hoverOffsetY = mouseHoverXml.hoverOffsetY;
            newFeature.mouseHoverComponent.hoverWidth = mouseHoverXml.hoverWidth;
            newFeature.mouseHoverComponent.hoverHeight = mouseHoverXml.hoverHeight;
        }

        LineOfSightComponentXml lineOfSightXml = featureXml.lineOfSightComponent;
        if (lineOfSightXml != null) {
            newFeature.lineOfSightComponent = new FeatureLineOfSightComponent();
            newFeature.lineOfSightComponent.range = lineOfSightXml.range;
        }

        BehaviorComponentXml behaviorComponentXml = featureXml.behaviorComponent;
        if (behaviorComponentXml != null) {
            newFeature.behavior = new BehaviorDefinition();
            // The behavior type is resolved by name from `BehaviorFactoryBank` only when given;
            // params are always read, and the package comes from `MonsterBehaviorBank`.
            if (behaviorComponentXml.type != null)
                newFeature.behavior.type = BehaviorFactoryBank.instance.get(behaviorComponentXml.type);

            newFeature.behavior.params = LoadUtil.readParams(behaviorComponentXml.params);

            if (behaviorComponentXml.behaviorPackage != null)
                newFeature.behavior.behaviorPackage = MonsterBehaviorBank.instance.get(behaviorComponentXml.behaviorPackage);

            if (behaviorComponentXml.canOpenDoors != null)
                newFeature.behavior.canOpenDoors = behaviorComponentXml.canOpenDoors;
        }

        // Registration happens last, so a feature whose loading threw partway is never registered.
        Feature.put(featureXml.key, newFeature);
    }
}
