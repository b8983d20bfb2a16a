package modules.quests.fixed.woodcutting;

import dot.GameContextService;
import dot.data.MapZone;

// Resolves the zone id of the woodcutting town.
// It prefers an explicitly known zone and otherwise falls back to the player's current zone.
public class WoodcuttingTownZone {
	public static int resolve(int knownZoneId) {
		// Any positive id wins. Zero or negative ids fall back to the current zone.
		if (knownZoneId > 0) return knownZoneId;
		GameContextService service = GameContextService.serviceLocator;
		MapZone zone = service.currentZone;
		// With no current zone, the non-positive input comes back unchanged. For example,
		// resolve(0) returns 0.
		if (zone == null) return knownZoneId;
		return zone.Id;
	}
}
