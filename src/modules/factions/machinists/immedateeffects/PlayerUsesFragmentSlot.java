/*
 * Lets the player insert an "ascension_fragment" into a slot feature and opens the nearby special
 * door once enough slots are filled. Without the item, a lock sound, overhead text and a message
 * are shown and nothing changes. With it, one fragment is removed, the slot is swapped to
 * "temple_fragment_slot_filled" and filled slots within 20 are counted. At 3 or more, the first
 * "temple_special_door" within 20 is removed and the player's field of view and visible entities
 * are refreshed so the opened space shows at once.
 */
package modules.factions.machinists.immedateeffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.overheadtext.OverheadTextService;
import dot.items.PlayerInventory;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;

import dalrovel.Params;

public class PlayerUsesFragmentSlot implements ImmediateEffectFactory {


    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("player_uses_fragment_slot",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        NotificationService notificationService = service.notificationService;
        PlayerInventory playerInventory = service.playerInventory;
        MapRegionService mapRegionService = service.mapRegionService;
        SoundService soundService = service.soundService;
        OverheadTextService overheadTextService = service.overheadTextService;
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        // Number of filled slots within range needed before the door opens.
        int requiredFragments = 3;

        // Only the first matching inventory entry is taken, and one unit is removed from its
        // stack.
        InventoryItem item = playerInventory.items.stream().filter(x -> x.is("ascension_fragment"))
          .findFirst().orElse(null);

        // player lacks item
        if(item == null){
            soundService.playSound("locker_1");
            overheadTextService.createOverheadText(GameContextService.L("Requires Fragment"));
            notificationService.addMessage(GameContextService.L("Requires Ascension Fragment."));
            return true;
        }

        // player uses item
        playerInventory.removeItem(item.itemStack, 1);
        soundService.playSound("special_click_02");
        entityCreationService.swapFeature(entity,"temple_fragment_slot_filled");

        // counts nearby inserted fragments
        long activatedFragments = mapRegionService.getNearbyEntities(entity.getMapPosition(), 20).stream()
          .filter(x -> x.featureComponent != null)
          .filter(x -> "temple_fragment_slot_filled".equals(x.featureComponent.feature.key))
          .count();
        // not enough fragments to unlock the door, so return
        if(activatedFragments < requiredFragments){
            return true;
        }

        // find the special door
        Entity door = mapRegionService.getNearbyEntities(entity.getMapPosition(), 20).stream()
          .filter(x -> x.featureComponent != null)
          .filter(x -> "temple_special_door".equals(x.featureComponent.feature.key))
          .findFirst().orElse(null);
        // Without a door in range the fragment is still consumed and the slot stays filled.
        if(door == null){
            return true;
        }

        // we found the special door, open it
        entityPlacerService.removeEntity(door);
        service.playerVisionService.refreshFieldOfView();
        service.playerVisionService.refreshVisibleEntities();

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
