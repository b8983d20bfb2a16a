/*
 * A single BeforeAll method loads everything into static banks, which every test then reads
 * through their instance fields, so the tests depend on that load and do none of their own. The
 * tests look up keys across the world, anatomy, item, skill, monster, encounter, dungeon and shop
 * banks. They also check that every monster spawned by the bandit faction's encounter has a
 * bandit_ key, and that a bow clone shares its ammo with the basic bow.
 */
package dot.loading;

import dalrovel.Tuple;
import dalrovel.localization.LocalizationService;
import dot.GameContextService;
import dot.Main;
import dot.camera.ZoomSettings;
import dot.data.alignment.AlignmentBank;
import dot.data.damagetypes.DamageTypeBank;
import dot.data.dungeons.DungeonBank;
import dot.data.encounters.EncounterBank;
import dot.data.debug.DebugGameSettings;
import dot.data.debug.GameSettings;
import dot.data.items.ItemBank;
import dot.data.loadouts.LoadoutBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.recipes.RecipeBank;
import dot.data.shops.ShopBank;
import dot.data.skills.Skills;
import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.stances.StanceBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.factions.FactionBank;
import dot.loading.loaders.LoadingContext;
import dot.mapgen3.FeatureBank;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTextureBank;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Loads every module's data the way New Game does (the cached loadables in Main's order, read straight
 * from the class path as the debug run reads them) and looks up keys that the game asks for by name.
 */
class ModuleDataTest {

    @BeforeAll
    static void loadAllModules() {
        GameSettings.set(new DebugGameSettings());
        GameSettings.headless = true;
        GameContextService service = new GameContextService();
        // The context is installed as the static service locator before any loadable starts, so
        // code reached during loading that looks the context up there finds this one.
        GameContextService.serviceLocator = service;
        service.zoomSettings = new ZoomSettings();
        service.localizationService = new LocalizationService(service);
        LoadingContext context = new LoadingContext(service);
        for (Tuple<String, Loadable> loadable : Main.getCachedLoadables()) {
            loadable.y.start(context);
        }
    }

    @Test
    void coreWorldAndAnatomyKeysResolve() {
        assertNotNull(AlignmentBank.instance.get("player"));
        assertNotNull(DamageTypeBank.instance.get("physical"));
        assertNotNull(StatusEffectBank.instance.get("fatigued"));
        assertNotNull(FloorTextureBank.instance.get("cave"));
        assertNotNull(WallTextureBank.instance.get("cavebrown"));
        assertNotNull(FeatureBank.instance.get("bones_medium"));
        assertNotNull(SpriteBodypartBank.instance.get("arms_bare"));
        assertNotNull(StanceBank.instance.get("stance_1h"));
    }

    @Test
    void itemsSkillsAndLoadoutsResolve() {
        assertNotNull(Skills.get("Blades"));
        assertNotNull(RecipeBank.instance.get("torch"));
        assertNotNull(ItemBank.instance.get("elderberry"));
        // This checks the loadout's lootable field, not just that the key resolves.
        assertNotNull(LoadoutBank.instance.get("class_knight").lootable);
    }

    @Test
    void monstersAndFactionEncountersResolve() {
        assertNotNull(MonsterBank.instance.get("bandit_chief"));
        assertNotNull(EncounterBank.instance.get("gremlin_army_1"));
    }

    @Test
    void banditArmiesAreMadeOfBandits() {
        // generateSpawn is called once, so only that one drawn army is checked, and an empty spawn
        // passes with no assertion.
        for (Monster monster : FactionBank.instance.get("bandit").getEncounter().generateSpawn()) {
            assertTrue(monster.key.startsWith("bandit_"), monster.key);
        }
    }

    @Test
    void dungeonsAndShopsResolve() {
        assertNotNull(DungeonBank.instance.get("temple_dungeon_ineo"));
        assertNotNull(ShopBank.instance.get("blacksmith_shop"));
    }

    @Test
    void aCloneOfABowThatDoesNotRestateItsAmmoKeepsTheBowsAmmo() {
        // Without this check, two null ammo fields would also pass the assertSame below.
        assertNotNull(ItemBank.instance.get("basic_bow").ammo);
        // assertSame compares references, so the clone must hold the very object the basic bow
        // holds, not an equal copy.
        assertSame(ItemBank.instance.get("basic_bow").ammo, ItemBank.instance.get("experimental_bow_1").ammo);
    }
}
