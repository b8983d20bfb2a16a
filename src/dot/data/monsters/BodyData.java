/*
 * Holds the sprite body parts a creature can be drawn from, one list per body part type.
 * getAllBodypartData fills the lists from the shared sprite body part bank for one physique.
 * bodyparts maps a type to its list by the type's key, and randomBodypart picks from that list,
 * falling back to the bank's fallback part with logged warnings when nothing matches.
 */
package dot.data.monsters;

import dot.Logger;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.spritebodyparts.SpriteBodypartType;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.util.ArrayList;
import java.util.Map;
import java.util.stream.Collectors;

public class BodyData {
    
    // ============================================================
    // Fields
    // ============================================================
    
    @NotNull
    public ArrayList<SpriteBodypartData> arms;
    @NotNull
    public ArrayList<SpriteBodypartData> beard;
    @NotNull
    public ArrayList<SpriteBodypartData> chest;
    @NotNull
    public ArrayList<SpriteBodypartData> hair;
    @NotNull
    public ArrayList<SpriteBodypartData> head;
    @NotNull
    public ArrayList<SpriteBodypartData> legs;
    
    /** If true, the body is drawn as a single sprite. */
    public boolean singleSpriteBody;
    
    /** If true, don't use gear stats. */
    public boolean ignoreGearStats;
    
    // ============================================================
    // Static Methods for managing list of bodyparts to construct bodies
    // ============================================================
    
    /**
     * Collect bodyparts based on providing variable of physique.
     */
    public static BodyData getAllBodypartData(SpriteBodypartPhysique physique) {
        // Filters the whole bank to the given physique and sorts by the parts' natural ordering
        // before grouping by type into ArrayLists.
        Map<SpriteBodypartType, ArrayList<SpriteBodypartData>> bodypartMap = SpriteBodypartBank.instance.items.values().stream()
		        .filter(x -> x.physique == physique).sorted().collect(Collectors.groupingBy(x -> x.type, Utils.toArrayList()));
        
        // Beard alone falls back to an empty list when the physique has no beard parts; the other
        // five use plain get, which gives null for a type with no entry.
        ArrayList<SpriteBodypartData> arms = bodypartMap.get(SpriteBodypartType.Arms);
        ArrayList<SpriteBodypartData> beard = bodypartMap.getOrDefault(SpriteBodypartType.Beard, new ArrayList<>());
        ArrayList<SpriteBodypartData> chest = bodypartMap.get(SpriteBodypartType.Chest);
        ArrayList<SpriteBodypartData> hair = bodypartMap.get(SpriteBodypartType.Hair);
        ArrayList<SpriteBodypartData> head = bodypartMap.get(SpriteBodypartType.Head);
        ArrayList<SpriteBodypartData> legs = bodypartMap.get(SpriteBodypartType.Legs);
        
        return new BodyData(arms, beard, chest, hair, head, legs);
    }
    
    // ============================================================
    // Create
    // ============================================================
    
    public BodyData() {
        // Empty lists keep the @NotNull fields non-null; Monster.copy adds parts into a BodyData
        // made this way.
        this.arms = new ArrayList<>();
        this.beard = new ArrayList<>();
        this.chest = new ArrayList<>();
        this.hair = new ArrayList<>();
        this.head = new ArrayList<>();
        this.legs = new ArrayList<>();
    }
    
    public BodyData(@NotNull ArrayList<SpriteBodypartData> arms, @NotNull ArrayList<SpriteBodypartData> beard, @NotNull ArrayList<SpriteBodypartData> chest, 
            @NotNull ArrayList<SpriteBodypartData> hair, @NotNull ArrayList<SpriteBodypartData> head, @NotNull ArrayList<SpriteBodypartData> legs) {
        // Stores the given lists themselves, not copies, so later changes through the caller's
        // references show up here.
        this.arms = arms;
        this.beard = beard;
        this.chest = chest;
        this.hair = hair;
        this.head = head;
        this.legs = legs;
    }
    
    public ArrayList<SpriteBodypartData> bodyparts(SpriteBodypartType type) {
        // Matches on the type's string key; any key outside these six yields null, which
        // randomBodypart treats as a miss.
        ArrayList<SpriteBodypartData> bodyparts = switch (type.key) {
          case "head": yield this.head;
          case "beard": yield this.beard;
          case "hair": yield this.hair;
          case "arms": yield this.arms;
          case "chest": yield this.chest;
          case "legs": yield this.legs;
          default: yield null;
        };
        
        return bodyparts;
    }
    
    // ============================================================
    // Getters
    // ============================================================
    
    public SpriteBodypartData randomBodypart(@NotNull SpriteBodypartType type, @NotNull SpriteBodypartPhysique physique) {
        // Filters again by physique, since the lists need not come from getAllBodypartData. A null
        // list or a null random pick both count as no match, e.g. asking for legs on a physique
        // with none logs a warning and uses the fallback.
        ArrayList<SpriteBodypartData> bodyparts = this.bodyparts(type);
        if (bodyparts != null) {
            SpriteBodypartData bodypart = bodyparts.stream().filter(x -> x.physique == physique).collect(Utils.toRandomItem());
            if (bodypart != null) {
                return bodypart;
            }
        }
        
        // Fail.
        String warning = "Failed to find " + type.key + " for physique '" + physique.key + "'. Resorting to fallback.";
        // Logged on every miss before the fallback is tried.
        Logger.warning(warning);
        
        // Fallback behavior to include at least an image.
        SpriteBodypartData fallback = SpriteBodypartBank.instance.getFallbackPart(type, physique);
        // The fallback can itself be null; that is logged and returned, so callers can receive
        // null.
        if (fallback == null) {
            warning = "Failed to find fallback " + type.key + " for physique '" + physique.key + "'.";
            Logger.warning(warning);
        }
        return fallback;
    }
}
