/*
 * Smashes the orb the player used: it plays the smash sound, removes the orb entity and, if
 * "temple_orb_activated" exists in FeatureBank, places that feature at the orb's position. One
 * second later, via timerService, the player receives one "ascension_fragment" and
 * ArtifactQuestActions.orbSmashed is called. The item and quest update therefore arrive after the
 * visual swap rather than in the same step.
 */
package modules.factions.machinists.immedateeffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.TimerService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.items.PlayerInventory;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;

import dalrovel.Params;

import modules.quests.fixed.artifacts.ArtifactQuestActions;

public class PlayerSmashesOrb implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("PlayerSmashesOrb",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        SoundService soundService = service.soundService;
        EntityCreationService entityCreationService = service.entityCreationService;
        TimerService timerService = service.timerService;

        soundService.playSound("orb_smash", 240);
        
        // remove the orb
        entityPlacerService.removeEntity(entity);

        // spawn the activated orb feature
        Feature feature = FeatureBank.instance.getSafe("temple_orb_activated");
        // When getSafe gives null, the orb is simply removed with nothing put in its place, yet
        // the delayed reward still runs.
        if (feature != null) {
            Entity activatedFragment = entityCreationService.feature(feature, entity.getMapPosition());
            entityPlacerService.placeSimpleEntity(activatedFragment);
        }

        // give the fragment after a short delay
        timerService.executeAfter(1.0, () -> {
            PlayerInventory playerInventory = service.playerInventory;
            playerInventory.addItem("ascension_fragment", 1);
            ArtifactQuestActions.orbSmashed();
        });


        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Activate orb");
    }
}
