/*
 * Builds a new overworld as a loading step by running a fixed, ordered list of generation steps
 * over one shared CreateOverworldContext. start installs a fresh OverworldData on the service,
 * picks or reuses the world seed and seeds the shared random generator. It then runs the terrain,
 * region, placement, entity-creation, quest and feature steps, then PrepareWorld and PassingTime,
 * and finally every step registered in CreateOverworldStepBank. While a step runs it is held in
 * currentStep, so both description methods report it. At the end, each overworld location's name
 * and its quest room and quest counts are printed.
 */
package dot.loading.loaders.worldmap;

import dot.data.OverworldData;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.mapgen.CreateOverworldStepBank;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.loading.loaders.worldmap.steps.AddGhostsToDungeons;
import dot.loading.loaders.worldmap.steps.AddWildernessDanger;
import dot.loading.loaders.worldmap.steps.ApplyDeserts;
import dot.loading.loaders.worldmap.steps.ApplyForests;
import dot.loading.loaders.worldmap.steps.ApplyMountains;
import dot.loading.loaders.worldmap.steps.CreateCastleEntities;
import dot.loading.loaders.worldmap.steps.CreateCaveEntities;
import dot.loading.loaders.worldmap.steps.CreateDungeonEntities;
import dot.loading.loaders.worldmap.steps.CreateLeafbornVillageEntities;
import dot.loading.loaders.worldmap.steps.CreateOverworldZone;
import dot.loading.loaders.worldmap.steps.CreateRoadEntities;
import dot.loading.loaders.worldmap.steps.CreateSanctumEntities;
import dot.loading.loaders.worldmap.steps.CreateSettlementEntities;
import dot.loading.loaders.worldmap.steps.CreateTempleEntities;
import dot.loading.loaders.worldmap.steps.DetermineRoadJunctions;
import dot.loading.loaders.worldmap.steps.GenerateIsland;
import dot.loading.loaders.worldmap.steps.PassingTime;
import dot.loading.loaders.worldmap.steps.PlaceBanditCastles;
import dot.loading.loaders.worldmap.steps.PlaceCaves;
import dot.loading.loaders.worldmap.steps.PlaceGremlinCastles;
import dot.loading.loaders.worldmap.steps.PlaceKeepersVillages;
import dot.loading.loaders.worldmap.steps.PlaceSanctums;
import dot.loading.loaders.worldmap.steps.PlaceTemples;
import dot.loading.loaders.worldmap.steps.PrepareWorld;
import dot.loading.loaders.worldmap.steps.Regions;
import dot.loading.loaders.worldmap.steps.RemoveUnreachableLand;
import dot.loading.loaders.worldmap.steps.ResizeWorld;
import dot.loading.loaders.worldmap.steps.regions.ashencaldera.AshenCaldera;
import dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHaven;
import dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaks;
import dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastes;
import dot.loading.loaders.worldmap.steps.special.AddBanditHunterQuests;
import dot.loading.loaders.worldmap.steps.special.AddCollectorsHouse;
import dot.loading.loaders.worldmap.steps.special.AddGremlinHunterQuest;
import dot.loading.loaders.worldmap.steps.special.AddHauntedCaveQuests;
import dot.loading.loaders.worldmap.steps.special.AddOracleQuest;
import dot.loading.loaders.worldmap.steps.special.AddTheMachineQuest;
import dot.loading.loaders.worldmap.steps.special.AddWeaponMakers;
import dot.loading.loaders.worldmap.steps.special.AddWoodcutterHouse;
import dot.loading.loaders.worldmap.steps.specialfeatures.PlaceAltars;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Collection;

import modules.factions.gremlins.quests.gremlinsgrief.AddGremlinsGriefQuest;
import modules.factions.gremlins.quests.warplans.WarPlansQuestBuilder;
import modules.quests.fixed.artifacts.ArtifactsQuestBuilder;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestBuilder;
import modules.quests.fixed.tangledweb.TangledWebQuestBuilder;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestBuilder;
import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestBuilder;

public class GenerateOverworld implements Loadable {

    /**
     * A value of 0 means no seed was given, and start then draws a random one.
     */
    private final long worldSeed;

    private String stepText;
    /**
     * Set just before each step executes and never cleared, so after start returns the
     * descriptions still name the last step.
     */
    private CreateOverworldStep currentStep;

    public GenerateOverworld() {
        this.worldSeed = 0L;
    }

    public GenerateOverworld(long worldSeed) {
        this.worldSeed = worldSeed;
    }

    @Override
    public String getDescription() {
        // Falls back to the plain text when no step has started or the current step has no
        // description; otherwise the step's text fills the %1$s slot.
        if (currentStep == null) {
            return JavaScanner.M("Generating Overworld");
        }
        String textStep = currentStep.getDescription();
        if (textStep == null) {
            return JavaScanner.M("Generating Overworld");
        }
        return JavaScanner.M("Generating Overworld... %1$s", textStep);
    }

    @Override
    public LocalizableText getDescriptionText() {
        // Mirrors getDescription with LocalizableText, nesting the step's own text as the
        // argument.
        if (currentStep == null) {
            return LocalizableText.T("Generating Overworld");
        }
        LocalizableText textStep = currentStep.getDescriptionText();
        if (textStep == null) {
            return LocalizableText.T("Generating Overworld");
        }
        return LocalizableText.T("Generating Overworld... %1$s", textStep);
    }

    @Override
    public void start(LoadingContext context) {

        OverworldData overworldData = new OverworldData();

        // The OverworldData is published on the service before any step runs, so steps can reach
        // it through the context's service field.
        context.service.overworldData = overworldData;

        CreateOverworldContext createOverworldContext = new CreateOverworldContext();
        createOverworldContext.service = context.service;

        // Steps run in exactly this list order and all share createOverworldContext, so moving a
        // step changes which fields the earlier steps have already filled when it runs.
        ArrayList<CreateOverworldStep> steps = new ArrayList<>();
        steps.add(new GenerateIsland());
        steps.add(new RemoveUnreachableLand());
        steps.add(new ResizeWorld());
        steps.add(new ApplyForests());

        steps.add(new ApplyMountains());

        steps.add(new Regions());

        steps.add(new ApplyDeserts(false));

        // Apply Starting Regions
        // Greenhaven
        steps.add(new GreenHaven(false));
        // HighCrownPeaks
        steps.add(new HighCrownPeaks(false));

        // SunscorchedWastes
        steps.add(new SunScorchedWastes(false));

        // Ashen Caldera
        steps.add(new AshenCaldera(false));

        steps.add(new PlaceCaves());
        steps.add(new PlaceTemples());
        steps.add(new PlaceSanctums());
        steps.add(new PlaceGremlinCastles());
        steps.add(new PlaceBanditCastles());

        steps.add(new PlaceKeepersVillages());

        steps.add(new AddWildernessDanger());

        steps.add(new DetermineRoadJunctions());

        steps.add(new CreateOverworldZone());
        steps.add(new CreateSettlementEntities());

        steps.add(new CreateRoadEntities());
        steps.add(new CreateCastleEntities());

        steps.add(new CreateCaveEntities());

        steps.add(new CreateLeafbornVillageEntities());
        steps.add(new CreateTempleEntities());
        steps.add(new CreateSanctumEntities());

        steps.add(new CreateDungeonEntities());

        steps.add(new PlaceAltars());

        // Gremlin hunter
        steps.add(new AddGremlinHunterQuest());
        // Bandit hunter
        steps.add(new AddBanditHunterQuests());

        // haunted caves
        steps.add(new AddHauntedCaveQuests());

        // The Tangled Web
        steps.add(new TangledWebQuestBuilder());

        // Collector's House
        steps.add(new AddCollectorsHouse());

        // Woodcutter's House
        steps.add(new AddWoodcutterHouse());

        // The Machine
        steps.add(new AddTheMachineQuest());

        // Gremlin's Grief
        steps.add(new AddGremlinsGriefQuest());

        // War Plans
        steps.add(new WarPlansQuestBuilder());

        steps.add(new AddOracleQuest());

        steps.add(new BloomingDreadQuestBuilder());

        steps.add(new ArtifactsQuestBuilder());

        steps.add(new TheDreamingDeepQuestBuilder());

        steps.add(new WakeOfStormsQuestBuilder());

        steps.add(new AddGhostsToDungeons());

        steps.add(new AddWeaponMakers());

        steps.add(new PrepareWorld());
        steps.add(new PassingTime());

        // Module steps are appended after every built-in step, in the order the bank's map returns
        // its values, so they run on the world as PassingTime left it.
        Collection<CreateOverworldStep> moduleSteps = CreateOverworldStepBank.instance.items.values();
        steps.addAll(moduleSteps);

        int minimumWaitTime = 40;

        // Example: new GenerateOverworld() draws a random seed from Utils.randSeed(), while new
        // GenerateOverworld(42L) stores and uses 42; either way the seed is kept in
        // overworldData.worldSeed.
        if (worldSeed == 0L) {
            overworldData.worldSeed = Utils.randSeed();
        } else {
            overworldData.worldSeed = worldSeed;
        }

        // Seeding happens once, before the first step, so every step draws from the single
        // sequence started by the stored world seed.
        Utils.setSeed(overworldData.worldSeed);

        String lastDescription = null;
        for (CreateOverworldStep step : steps) {
            // Assigned before execute, so a description requested during the step names the step
            // that is running.
            currentStep = step;

            String description = step.getDescription();

            step.execute(createOverworldContext);

            if (description == null) {
                continue;
            }

            if (description.equals(lastDescription)) {
                continue;
            }

            lastDescription = description;
        }

        stepText = "final steps";

        // Reads the locations back from the service's OverworldData. A location prints its
        // quest-room line only when questRooms is non-null and non-empty, and its quest line only
        // when questCount is positive.
        for (OverworldLocation location : context.service.overworldData.overworldLocations) {
            System.out.println(location.name);
            if (location.questRooms != null && location.questRooms.size() > 0) {
                System.out.println("\t" + location.questRooms.size() + " quest rooms");
            }
            if (location.questCount > 0) {
                System.out.println("\t" + location.questCount + " quests");
            }
        }
    }
}
