/*
 * Builds the abilities content module's load description for the game's module loading framework.
 * load creates a new ModuleData on every call and appends file loaders to its files list in a
 * fixed order: image sheets, status effects, ability and skill definitions, perks and weapon and
 * magic images. It then appends two attack modifier instances. getName and getCacheSetting return
 * fixed values, and preloadFiles returns null. The class keeps no fields, so each call depends
 * only on its argument and builds everything it returns itself.
 */
package modules.abilities;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.AbilitiesFileLoader;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.ImagesFileLoader;
import dot.loading.fileloader.StatusEffectsFileLoader;

import java.util.ArrayList;

import modules.abilities.data.attackmodifiers.CracklingTouchBonusStunAttackModifier;
import modules.abilities.data.attackmodifiers.OverloadCustomBehaviorAttackModifier;

/**
 * Stateless IModuleLoader implementation; any number of calls to load produce independent
 * ModuleData objects with freshly constructed loaders and modifiers, so nothing built by one call
 * is reused by another.
 */
public class AbilitiesModule implements IModuleLoader
{

    /**
     * Returns the same constant on every call, whatever state the game is in; the module cannot
     * choose a different setting per context.
     */
    @Override
    public ModuleCacheSetting getCacheSetting()
    {
        return ModuleCacheSetting.Standard;
    }

    /**
     * The module name is the literal "Abilities" passed through JavaScanner.M before it is
     * returned, so the returned string is whatever that call produces rather than the literal
     * itself.
     */
    @Override
    public String getName()
    {
        return JavaScanner.M("Abilities");
    }

    /**
     * Reads only context.zoomSettings from the context, and only to hand it to each image loader.
     * This method appends 180 file loaders and 2 attack modifiers, in source order, and opens no
     * file itself; it only records which loader type gets which path.
     */
    @Override
    public ModuleData load(GameContextService context)
    {
        // A new ModuleData per call, so the loaders added below belong only to the object this
        // call returns.
        var data = new ModuleData();

        // Image loaders are the only loaders here that receive context.zoomSettings; every other
        // loader is built from its path alone.
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images.xml", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/newImages.xml", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/statuseffects/*", context.zoomSettings));
        // Status effects come from a single file through their own loader type, added after the
        // three image loaders and before any ability file.
        data.files.add(new StatusEffectsFileLoader("/modules/abilities/data/statusEffects.xml"));

        // The list keeps the order of these add calls, so any later step that walks data.files in
        // order meets backgroundAbilities.xml first among the skill files.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/backgroundAbilities.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/alchemy.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/cooking.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/reading.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/travel.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/knowledge.xml"));
        // Enchanting pairs an AbilitiesFileLoader for the skill file with a DataFileLoader for a
        // second file in the same folder; changing either class changes which loader handles that
        // path.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/enchanting/enchanting.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/enchanting/breakthrough.xml"));

        // Same pairing as enchanting: the skill file goes through AbilitiesFileLoader, and
        // replenishing_touch.xml beside it goes through DataFileLoader.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/botany/botany.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/botany/replenishing_touch.xml"));

        // survival.xml sits directly under skills, while its companion file lives in a survival
        // subfolder, so the two paths do not share a directory.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/survival.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/survival/animal_companion.xml"));

        // Medicine adds one skill file and two DataFileLoader files from the same folder, three
        // loaders in all.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/medicine/medicine.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/medicine/fortifying_care.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/medicine/combat_medicine.xml"));

        // Quartermastery repeats the one skill file plus one data file pattern.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/skills/quartermastery/quartermastery.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/quartermastery/loadout_familiarity.xml"));

        // Chivalry has no AbilitiesFileLoader entry; all seventeen of its files, from
        // aura_of_valor.xml to noble_steel_resonance.xml, go through DataFileLoader.
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/aura_of_valor.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/bravery.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/heroic_onslaught.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/on_guard.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/overcome_the_odds.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/protector_of_the_realm.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/shield_expert.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/stand_ground.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/unbreakable_will.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/shield_deflection.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/oath_of_the_fallen.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/vanguards_edge.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/last_stand.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/otherworldly_protection.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/knights_challenge.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/blade_rush.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/chivalry/noble_steel_resonance.xml"));

        // The warrapt group is likewise DataFileLoader only, with twenty-one explicitly named
        // files; a new file in this folder is not picked up unless it is added here, since no
        // wildcard is used.
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/riposte.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/parry.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/shield_bash.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/accelerated_warfare.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/efficient_dispatch.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/predictive_veering.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/reactive_maneuver.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/quick_swap.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/swift_transitions.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/martial_focus.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/prepare_for_war.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/prepare_for_defence.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/prepare_for_onslaught.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/combat_awareness.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/battle_hardened.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/guarded_wait.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/arrows_bane.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/practiced_wield.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/expansive_swing.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/martial_flourish.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/warrapt/mighty_lunge.xml"));


        // Arbalism lists thirteen files, all through AbilitiesFileLoader.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/arbalism_passive.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/arbalism_precision.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/arbalism_swiftness.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/bracketing_barrage.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/cluster_volley.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/duck_and_cover.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/rapid_reload.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/targeted_destruction.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/reload.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/achilles_bane.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/blazing_bolts.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/overdrawn_shot.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/arbalism/solar_flare.xml"));

        // The archery and ranged block adds twenty-three loaders, thirteen from the archery folder
        // and ten from the ranged folder.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/archery_passive.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/archery_precision.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/archery_swiftness.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/critical_creativity.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/halting_crits.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/swift_stalker.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/on_the_hunt.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/hit_weaving.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/thrashing_swipe.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/power_draw.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/snap_shot.xml"));
        // triple_nock.xml is the one archery file routed through DataFileLoader, unlike every
        // other entry in that folder.
        data.files.add(new DataFileLoader("/modules/abilities/data/weapons/archery/triple_nock.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/archery/distant_whisper.xml"));
        // Files from the ranged folder follow directly after the archery ones and are all handled
        // by AbilitiesFileLoader.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/between_the_eyes.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/keen_eyed.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/kerepi_peelback.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/mark_prey.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/meticulous_retrieval.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/mortar_stance.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/prowlers_persistence.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/ranged_crit.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/ranged_focus.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/ranged/ranged_specialist.xml"));

        // Flails add eleven files, all through AbilitiesFileLoader.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/chain_interference.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/devastate_armor.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/flail_passive.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/flail_precision.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/flail_swiftness.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/flesh_flayer.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/follow_through.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/sidewinder_style.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/wicked_lash.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/wind_up.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/flails/windmill_of_doom.xml"));

        // Unarmed adds nineteen explicitly named files through AbilitiesFileLoader.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/unarmed_training.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/momentum_builder.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/rapid_strikes.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/quickfire.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/flash_step.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/momentum_surge.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/sliding_strike.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/fatal_strike.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/dash.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/double_strike.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/brutal_kick.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/hornswoggle.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/bloody_knuckles.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/ground_throw.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/stonemaster_defense.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/advanced_technique.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/defensive_blows.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/tireless_attacker.xml"));
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/weapons/unarmed/unarmed_precision.xml"));

        // Dreadheart adds fourteen named files through DataFileLoader, including three
        // dogged_resolve variants alongside dogged_resolve.xml itself, each as its own loader.
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/battle_trance.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/ironclad_defense.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/savage_bleed.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/savage_efficiency.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/savage_swings.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/dogged_resolve.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/dogged_resolve_bleed.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/dogged_resolve_crit.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/dogged_resolve_deflect.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/vicious_sustain.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/wolfs_hunger.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/primal_fury.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/predatory_leap.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/dreadheart/wild_roar.xml"));
        // From here seven weapon folders are given as wildcard paths instead of named files, one
        // loader per folder, so the number of files each covers is set by the folder contents, not
        // by this list.
        data.files.add(new DataFileLoader("/modules/abilities/data/weapons/blades/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/weapons/daggers/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/weapons/swords/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/weapons/axes/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/weapons/bludgeons/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/weapons/maces/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/weapons/staffs/*"));


        // Athletics returns to named files: twenty entries, all through DataFileLoader.
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/aerialist.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/reflex_training.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/unlimited_potential.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/agile_physique.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/athletic_training.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/dance_of_shadows.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/poised_strike.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/elusive_instinct.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/evasive_fury.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/jump.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/kinetic_precision.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/room_to_maneuver.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/shadow_mirage.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/sprint.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/awakening_the_body.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/situational_awareness.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/perfect_form.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/trap_reaction.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/tumbling.xml"));
        data.files.add(new DataFileLoader("/modules/abilities/data/skills/athletics/wall_jump.xml"));
        
        // Each of the four magic schools is one DataFileLoader with a wildcard path.
        data.files.add(new DataFileLoader("/modules/abilities/data/magic/pyromancy/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/magic/fulmination/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/magic/naturemagic/*"));
        data.files.add(new DataFileLoader("/modules/abilities/data/magic/zun/*"));

        // perks.xml is the last ability or data file added, after every skill, weapon and magic
        // entry.
        data.files.add(new AbilitiesFileLoader("/modules/abilities/data/perks.xml"));

        // These nine wildcard image loaders come after all data loaders and cover the seven weapon
        // folders plus two of the four magic schools; naturemagic and zun have no image entry in
        // this list.
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/swords/*", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/blades/*", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/daggers/*", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/axes/*", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/bludgeons/*", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/maces/*", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/staffs/*", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/pyromancy/*", context.zoomSettings));
        data.files.add(new ImagesFileLoader("/modules/abilities/data/images/fulmination/*", context.zoomSettings));

        // Attack modifiers go into a separate list from the file loaders, in this order: the
        // overload modifier first, then the crackling touch modifier.
        data.attackModifiers.add(new OverloadCustomBehaviorAttackModifier());
        data.attackModifiers.add(new CracklingTouchBonusStunAttackModifier());

        // The returned object holds the 180 loaders and 2 modifiers added in this call.
        return data;
    }

    /**
     * The context argument is not read here.
     */
    @Override
    public ArrayList<IFileLoader> preloadFiles(GameContextService context)
    {
        // Returns null, not an empty list, so any caller receives no list object from this module
        // and handles that case itself.
        return null;
    }

}
