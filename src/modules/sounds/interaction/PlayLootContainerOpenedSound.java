/*
 * Picks and plays a sound when the player loots an entity, and reports fixed sound names through
 * checkRequirements. subscribe registers playSound on the EventBus for PlayerLootsEntityEvent.
 * playSound reads the sound service from the shared GameContextService on every event, so it uses
 * whatever service is set at that moment. Before any sound is chosen, the entity must carry both a
 * loot component and a feature component, and the event must not be a first open.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import modules.core.events.PlayerLootsEntityEvent;

public class PlayLootContainerOpenedSound implements ISubscribes, IHasRequirements {

  private static final long serialVersionUID = 4259327770385404706L;
  private GameContextService service;

  public PlayLootContainerOpenedSound(GameContextService service) {
    this.service = service;
  }

  @Override
  public void subscribe() {
    EventBus.subscribe(PlayerLootsEntityEvent.class, event -> this.playSound(event));
  }

  /**
   * Picks one sound by first match and returns on each hit. A non-null openSound on the feature's
   * loot component wins; after that the name checks below run in order. A feature that matches
   * none of them plays nothing.
   */
  private void playSound(PlayerLootsEntityEvent event) {
    var soundService = this.service.soundService;

    var containsLootComponent = event.entity.containsLootComponent;
    if (containsLootComponent == null) return;

    var featureComponent = event.entity.featureComponent;
    if (featureComponent == null) return;

    // Returns when wasFirstOpen is true, so only later opens reach the sound choice.
    if (event.wasFirstOpen) return;

    var feature = featureComponent.feature;
    if (feature.lootComponent != null) {
      if (feature.lootComponent.openSound != null) {
        soundService.playSound(feature.lootComponent.openSound);
        return;
      }
    }

    if (feature.contains("cupboard_1")) {
      soundService.playSound("door_open_1");
      return;
    }

    // Order matters here. A feature for which startsWith("chest") holds plays chest_01 even if it
    // also contains "loot". A feature that only contains "chest", after some prefix, is first
    // tested against barrel, crate, weaponrack, bookshelf, loot and the jar group.
    if (feature.startsWith("chest")) {
      soundService.playSound("chest_01");
      return;
    }

    if (feature.contains("barrel")) {
      soundService.playSound("barrel_01");
      return;
    }

    if (feature.contains("crate")) {
      soundService.playSound("crate_01");
      return;
    }

    if (feature.contains("weaponrack")) {
      soundService.playSound("foley_armour_08");
      return;
    }

    if (feature.contains("bookshelf")) {
      soundService.playSound("bookshelf_01");
      return;
    }

    if (feature.contains("loot")) {
      soundService.playSound("lootbag_01");
      return;
    }

    if (feature.startsWith("urn") || feature.startsWith("jar") || feature.contains("claypot")) {
      soundService.playSound("jar");
      return;
    }

    if (feature.contains("chest")) {
      soundService.playSound("chest_01");
      return;
    }

    if (feature.contains("urn")) {
      soundService.playSound("jar");
      return;
    }
  }

  /**
   * Passes fixed sound names used in playSound to SoundBank.instance.checkRequirement; no
   * per-feature openSound values are passed.
   */
  @Override
  public void checkRequirements() {
    SoundBank.instance.checkRequirement("door_open_1");
    SoundBank.instance.checkRequirement("barrel_01");
    SoundBank.instance.checkRequirement("crate_01");
    SoundBank.instance.checkRequirement("chest_01");
    SoundBank.instance.checkRequirement("bookshelf_01");
    SoundBank.instance.checkRequirement("lootbag_01");
    SoundBank.instance.checkRequirement("foley_armour_08");
  }
}
