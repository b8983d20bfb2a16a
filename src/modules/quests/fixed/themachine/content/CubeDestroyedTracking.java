/*
 * Watches entity deaths inside temple dungeons and completes the quest once the destroyable cube
 * is gone. Subscription to EntityDiedEvent happens only if the current zone's dungeon key starts
 * with "temple_dungeon" when subscribe runs. Each death then passes through a chain of early
 * returns: there must be an entity and a feature component, the feature key must start with
 * "temple_cube_destroy", and the quest must still be active. Only then is
 * TheMachineActions.cubeDestroyed called.
 */
package modules.quests.fixed.themachine.content;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.events.EntityDiedEvent;
import dot.items.IConsumes;
import dot.mapgen3.Feature;
import dot.quests.data.Quest;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.io.Serializable;

import modules.quests.fixed.themachine.TheMachineQuestContext;

public class CubeDestroyedTracking implements
    ISubscribes,
    Serializable,
    IConsumes<EntityDiedEvent> {

    private static final long serialVersionUID = 6131993699739618380L;
    private final TheMachineQuestContext context;

    public CubeDestroyedTracking(TheMachineQuestContext context) {

        this.context = context;
    }

    @Override
    public void subscribe() {

        GameContextService gcs = GameContextService.serviceLocator;

        String dungeonKey = gcs.currentZone.dungeonKey;
        // Do not subscribe
        if (dungeonKey == null) {
            return;
        }
        // This is a prefix match, so a key such as "temple_dungeon_arallu" qualifies.
        boolean isDungeonYes = dungeonKey.startsWith("temple_dungeon");
        if (!isDungeonYes) {
            return;
        }

        EventBus.subscribe(EntityDiedEvent.class, this);
    }

    @Override
    public void consumeEvent(EntityDiedEvent evt) {

        GameContextService gcs = GameContextService.serviceLocator;

        Entity entity = evt.entity;
        if (entity == null) {
            return;
        }
        FeatureComponent featureComponent = entity.featureComponent;
        if (featureComponent == null) {
            return;
        }

        Feature feature = featureComponent.feature;
        // "temple_cube_destroy" is the feature that chooseNo swaps in. The plain "temple_cube"
        // does not start with this prefix, so killing the cube only counts after the player has
        // chosen to destroy it.
        if (!feature.key.startsWith("temple_cube_destroy")) {
            return;
        }

        // Without an active quest, cubeDestroyed would only log a warning, so it is skipped here.
        Quest quest = TheMachineActions.getQuest();
        if (quest == null) {
            return;
        }

        TheMachineActions.cubeDestroyed();
    }
}
