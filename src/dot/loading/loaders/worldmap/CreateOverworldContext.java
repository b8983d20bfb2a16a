/*
 * Holds the shared, mutable state of overworld generation: one instance is handed to every
 * generation step, and the steps read and fill its public fields. The placement lists start empty
 * and the constructor creates territories and regions. Every other reference, including the tile
 * map and the per-tile grids, stays null until a step assigns it.
 */
package dot.loading.loaders.worldmap;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.dungeons.NameGenerator;
import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedCastle;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedFeature;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedKeepersVillage;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.towns.TownGenerationHelper;
import dot.tilemap.TileMap;

import dalrovel.localization.LocalizableText;
import dalrovel.rand.RejectionSampler;

import java.util.ArrayList;

public class CreateOverworldContext {

    public TileMap map;
    public MapZone overworld;
    public float[][] heightMap;

    /**
     * These per-tile grids are null until a step allocates them, so any code that reads them must
     * run after that step.
     */
    public byte[][] tileFlag;
    public boolean[][] isRoad;
    public short[][] roadJunctions;

    public ArrayList<CreateOverworldPlacement> cities = new ArrayList<>();
    public ArrayList<CreateOverworldPlacement> towns = new ArrayList<>();
    public ArrayList<CreateOverworldPlacement> hamlets = new ArrayList<>();
    public ArrayList<CreateOverworldPlacement> farms = new ArrayList<>();
    public ArrayList<CreateOverworldPlacement> gremlinDungeons = new ArrayList<>();
    public ArrayList<CreateOverworldPlacedCastle> banditCastles = new ArrayList<>();
    public ArrayList<CreateOverworldPlacement> caves = new ArrayList<>();
    public ArrayList<CreateOverworldPlacedKeepersVillage> keepersVillages = new ArrayList<>();
    public ArrayList<CreateOverworldPlacement> temples = new ArrayList<>();
    public ArrayList<CreateOverworldPlacement> sanctums = new ArrayList<>();
    public ArrayList<CreateOverworldPlacedFeature> specialFeatures = new ArrayList<>();
    public ArrayList<CreateOverworldPlacedDungeon> dungeons = new ArrayList<>();

    public byte[][] wildernessDanger;
    public byte[][] factionTerritory;
    public byte[][] regionTerritory;

    /**
     * Created with the context, so all steps draw names through this single sampler, which uses
     * NameGenerator::nameText as its source.
     */
    public RejectionSampler<LocalizableText> nameSampler = new RejectionSampler<>(NameGenerator::nameText);

    /**
     * Each of these single named placements stays null until a step sets it.
     */
    public CreateOverworldPlacement starterTemple;
    public CreateOverworldPlacement moreldsTower;
    public CreateOverworldPlacement greenHavenCapital;
    public CreateOverworldPlacement highCrownPeaksCapital;
    public CreateOverworldPlacement sunScorchedWastesCapital;

    public double transparency;

    /**
     * Unlike territories and regions, this list is not created here and stays null until it is
     * assigned.
     */
    public ArrayList<CreateOverworldPlacement> centerHubs;

    public ArrayList<TerritoryGrowth> territories;
    public ArrayList<TerritoryGrowth> regions;
    public boolean skipQuests;

    /**
     * GenerateOverworld sets this right after construction, before any step runs.
     */
    public GameContextService service;
    public Entity starterTownEntity;
    public Entity starterCastleEntity;
    public Entity starterTempleEntity;
    public TownGenerationHelper townGenerationHelper;

    public CreateOverworldPlacement starterTown;
    public CreateOverworldPlacement starterCastle;
    public CreateOverworldPlacement sagohaiHouse;

    public Entity gremlinQuestDungeon;

    /**
     * Allocates only the two territory lists; every other field relies on its initializer or on
     * later steps.
     */
    public CreateOverworldContext() {
        territories = new ArrayList<>();
        regions = new ArrayList<>();
    }
}
