/*
 * Builds map entities for lootable features. Each entity gets a position, a loot container, a
 * player interaction that runs the looting effect, its feature, a hover box and a sprite. Both
 * Create overloads end in the two-argument one, which looks up the feature once and uses it for
 * both the feature component and the image.
 */
package dot.items;

import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.ImageRenderComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.MouseHoverComponent;
import dot.engine.component.PlayerInteractionComponent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.Feature;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

public class ItemFactory
{
    public static Entity Create(MapPosition mapPosition) {
        // Uses the feature key "loot" when none is given.
        return Create(mapPosition, "loot");
    }

    public static Entity Create(MapPosition mapPosition, String featureKey) {
        Entity entity = new Entity();
        entity.mapSpatialComponent = new MapSpatialComponent();
        entity.mapSpatialComponent.position = new Vector2D(mapPosition.x, mapPosition.y);

        entity.containsLootComponent = new ContainsLootComponent(LocalizableText.T("Loot"));
        entity.containsLootComponent.killWhenEmpty = true;

        ImmediateEffectReference lootMapItemImmediateEffect = new ImmediateEffectReference();
        lootMapItemImmediateEffect.type = ImmediateEffectBank.instance.get("PlayerLootsMapFeature");
        // The looting effect is looked up by name in the shared effect bank and given an empty
        // parameter set.
        lootMapItemImmediateEffect.params = new Params();

        entity.playerInteractionComponent = new PlayerInteractionComponent();
        ConditionalImmediateEffect conditionalEffect = new ConditionalImmediateEffect(lootMapItemImmediateEffect);
        entity.playerInteractionComponent.conditionalEffects.add(conditionalEffect);


        Feature feature = Feature.get(featureKey);
        entity.featureComponent = new FeatureComponent();
        entity.featureComponent.feature = feature;

        entity.mouseHoverComponent = new MouseHoverComponent();
        entity.mouseHoverComponent.hoverWidth = 1.0;
        entity.mouseHoverComponent.hoverHeight = 1.0;

        // If Feature.get returned null, this sprite access throws a NullPointerException; the
        // sprite's own pixel offsets become the render offset.
        ImageRenderComponent imageComponent = new ImageRenderComponent(feature.spriteImage,
                new Vector2D(feature.spriteImage.offsetPixelsX, feature.spriteImage.offsetPixelsY));

        entity.imageRenderComponent = imageComponent;

        return entity;
    }


}
