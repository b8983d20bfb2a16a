/*
 * Chooses a dream the player has not had before. It keeps the DreamBank dreams whose key is not in
 * previousDreams, then only those whose every requirement passes, and picks one at random. The
 * chosen key is appended to previousDreams, so later calls skip it while it stays in that list. A
 * null result means no dream qualified.
 */
package dot.interaction.dreams;

import dot.GameContextService;
import dot.data.dreams.Dream;
import dot.data.dreams.DreamBank;
import dot.data.requirements.Requirement;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DreamsService {
    private final GameContextService service;

    public DreamsService(GameContextService service) {
        this.service = service;
    }

    public Dream selectDream() {
        ArrayList<String> previousDreams = service.playerDreams.previousDreams;

        List<Dream> dreams = DreamBank.instance.items
                .values()
                .stream()
                .filter(x -> !previousDreams.contains(x.key))
                .collect(Collectors.toList());

        ArrayList<Dream> validDreams = new ArrayList<>();
        for (Dream dream : dreams) {
            if (validDream(dream)) {
                validDreams.add(dream);
            }
        }

        if (validDreams.isEmpty()) {
            return null;
        }

        Dream selectedDream = Utils.randomItem(validDreams);
        if (selectedDream == null) {
            return null;
        }

        // The list is the one held by playerDreams itself, so adding here changes the player's
        // stored history.
        previousDreams.add(selectedDream.key);
        return selectedDream;
    }

    private boolean validDream(Dream dream) {
        for (Requirement dreamRequirement : dream.requirements) {
            // Each requirement is checked against the game context alone, with null for the two
            // middle arguments and false for the last.
            if (!dreamRequirement.check(service, null, null, false)) {
                return false;
            }
        }

        return true;
    }
}
