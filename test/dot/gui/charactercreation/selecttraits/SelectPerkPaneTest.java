/*
 * Builds the trait-selection pane for the Warrior loadout with every perk of type "speed", then
 * selects the first two listed perks through fireImmediate within one game-thread call. A later
 * game-thread call gives the queued work a frame to run before the list is read again. The test
 * then checks that exactly one trait is selected and that each picked perk is either selected or
 * still in the list.
 */
package dot.gui.charactercreation.selecttraits;

import dalrovel.eventbus.EventBus;
import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.loadouts.LoadoutBank;
import dot.gamestate.NewGame;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.selecttraits.events.PerkListItemSelected;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The trait step of character creation, as the Warrior's single speed slot offers it.
 */
class SelectPerkPaneTest {

    @Test
    void twoTraitsPickedBeforeTheNextFrameLoseNeither() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        CharacterCreationContext context = new CharacterCreationContext();
        context.selectedLoadout = LoadoutBank.instance.get("class_warrior");
        context.selectedTraits = new ArrayList<>();
        // Only perks whose perkInfo type is "speed" are offered, which matches the single speed
        // slot the Warrior has.
        ArrayList<AbilityData> perks = AbilityBank.instance.abilities.values().stream()
                .filter(x -> x.perkInfo != null && x.perkInfo.type.equals("speed"))
                .collect(Collectors.toCollection(ArrayList::new));

        List<AbilityData> picked = new ArrayList<>();
        // The scroll area is the first child of the pane that is a PerkScrollArea.
        PerkScrollArea list = NewGame.onGameThread(() -> {
            SelectPerkPane pane = new SelectPerkPane(service, context, perks);
            PerkScrollArea area = (PerkScrollArea) pane.childItems.stream()
                    .filter(x -> x instanceof PerkScrollArea).findFirst().orElseThrow();
            // Two clicks handled in the same frame, before the queued slot moves run.
            for (PerkListItem item : List.copyOf(area.perkItems.subList(0, 2))) {
                picked.add(item.ability);
                // fireImmediate handles each selection as soon as it is fired, so both selections
                // happen before the next frame.
                EventBus.fireImmediate(new PerkListItemSelected(item));
            }
            return area;
        });
        // The queued moves run on the next frame, before this.
        List<AbilityData> listed = NewGame.onGameThread(() -> list.perkItems.stream().map(x -> x.ability).toList());

        // The speed slot can hold one trait, so the second pick must not be added alongside the
        // first.
        assertEquals(1, context.selectedTraits.size(), context.selectedTraits.toString());
        for (AbilityData perk : picked) {
            // Each picked perk must still be somewhere, either in the slot or in the list, so
            // neither pick is lost.
            assertTrue(context.selectedTraits.contains(perk) || listed.contains(perk),
                    perk.key + " is either in the slot or still offered");
        }
    }
}
