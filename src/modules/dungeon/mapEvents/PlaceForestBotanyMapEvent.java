/*
 * Builds the forest's plant, tree, stick and ambersteel ore layout for one map generation pass by
 * queuing clump placement events and then running them. Each layer helper draws its own random
 * rolls, configures one or more PlaceFeatureClumpsMapEvent objects with a feature, clump size,
 * features per clump, clump count and padding, and appends them to a shared list. The list is
 * filled in a fixed order: fungi, flowers, berries, shadewood, sticks, trees, then ore. Only after
 * every choice is made does _execute run each queued event against the same context and chunk.
 * Each branch taken is printed to standard output as an indented trace line.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

/**
 * A map generation event with no fields of its own; every run builds a fresh event list, so
 * nothing carries over between executions.
 */
public class PlaceForestBotanyMapEvent extends MapgenEvent {
    /**
     * Java serialization version id; changing it makes previously serialized instances of this
     * class unreadable.
     */
    private static final long serialVersionUID = 8023874789558097054L;

    /**
     * Hands the name string "place_forest_botany" to the MapgenEvent constructor; the class has no
     * other construction path.
     */
    public PlaceForestBotanyMapEvent() {
      super("place_forest_botany");
  }

  /**
   * Ignores the supplied params and returns a new default instance, so no placement numbers can be
   * tuned from outside; they are all fixed in the helpers below.
   */
  @Override
  public MapgenEvent create(Params params) {
      return new PlaceForestBotanyMapEvent();
  }

  /**
   * Collects the clump placement events for fungi, flowers, shrubs, sticks,
   * trees and ambersteel ore, then executes them in order.
   */
  @Override
  public void _execute(GameContextService context, MapGenContext chunk) {
    // Collecting events before executing any of them means all random decisions for this pass are
    // drawn first, and placement then runs in list order.
    ArrayList<MapgenEvent> events = new ArrayList<>();
    System.out.println("Adding Plants");
    layer1(events);

    layer2(events);

    layer3(events);
    
    layer4(events);
    // Flower layers stack: a roll below 0.4 adds a second layer4 pass, and a further
    // Utils.roll(0.2) adds a third. Each pass rerolls, so the same flower can be queued twice or a
    // pass can add nothing.
    double roll = Utils.randDouble();
    if (roll < 0.4){
      layer4(events);
      if (Utils.roll(0.2))
        layer4(events);
    }

    layer5(events);

    layer6(events);

    layer7(events);

    selectForestType(events);

    // ambersteel ore heaps
    ambersteelRocks(events);

    // Events run in the order they were appended, so fungi are executed before trees and ore heaps
    // are executed last.
    for (MapgenEvent event : events) {
      event.execute(context, chunk);
    }
  }

  /**
   * One roll picks one of four ore outcomes through ascending thresholds: below .12 none, below
   * .82 a rock or two, below .94 a scattering, otherwise a rich seam.
   */
  private void ambersteelRocks(ArrayList<MapgenEvent> events){
    // No ore, a rock or two, a scattering of rocks, or a rich seam with a few strays
    double roll = Utils.randDouble();

    // Returning here queues no ore event at all; for example, a roll of 0.05 leaves the list
    // unchanged.
    if (roll < .12){
      System.out.println("\tAmbersteel - none");
      return;
    }

    // Feature and padding are set once here and shared by the lower branches; only the rich seam
    // path changes them afterwards.
    PlaceFeatureClumpsMapEvent rocks = new PlaceFeatureClumpsMapEvent();
    rocks.feature = Feature.get("ambersteel_oreheap");
    rocks.featurePadding(1);
    // A roll of 0.5 is past .12 but under .82, so it lands here: one 3x3 clump holding a single
    // heap, placed once or twice.
    if (roll < .82){
      System.out.println("\tAmbersteel - a rock or two");
      rocks.clumpSize(3,3);
      rocks.featuresPerClump(1, 1);
      rocks.clumpsToPlace(1,2);
      events.add(rocks);
      return;
    }

    // Rolls from .82 up to .94 give 2 to 3 clumps of 1 to 2 heaps in 4x4 areas.
    if (roll < .94){
      System.out.println("\tAmbersteel - a scattering of rocks");
      rocks.clumpSize(4,4);
      rocks.featuresPerClump(1 ,2);
      rocks.clumpsToPlace(2 ,3);
      events.add(rocks);
      return;
    }
    
    // Only rolls of .94 and above reach here; padding drops to 0 so three heaps can sit packed in
    // a 6x6 clump, and a second heap feature is supplied as the alternate.
    rocks.featurePadding(0);
    rocks.featureAlt = Feature.get("ambersteel_oreheap_02");

    System.out.println("\tAmbersteel - a rich seam");
    rocks.clumpSize(6,6);
    rocks.featuresPerClump(3, 3);
    rocks.clumpsToPlace(2 ,3);
    events.add(rocks);

    // The rich seam also queues a second, independent event of lone heaps with padding restored to
    // 1, so the dense seam gains one or two isolated heaps nearby.
    PlaceFeatureClumpsMapEvent strays = new PlaceFeatureClumpsMapEvent();
    strays.feature = Feature.get("ambersteel_oreheap");
    strays.featurePadding(1);
    strays.clumpSize(4,4);
    strays.featuresPerClump(1, 1);
    strays.clumpsToPlace(1,2);
    events.add(strays);
  }

  /**
   * One roll chooses a single tree helper, and exactly one of the four runs; the thresholds give
   * bands of .15, .15, .25 and .45 in width.
   */
  private void selectForestType(ArrayList<MapgenEvent> events){
    double roll = Utils.randDouble();

    // A roll of 0.42 fails .15 and .3 but passes .55, so the oak dominant forest is queued; 0.7
    // falls through to mixed.
    if (roll < .15){
      System.out.println("\tForest Type - Ashwood Dominant");
      ashwoodDominantForest(events);
      return;
    }

    if (roll < .3){
      System.out.println("\tForest Type - Bloodwood Dominant");
      bloodwoodDominantForest(events);
      return;
    }

    if (roll < .55){
      System.out.println("\tForest Type - Oak Dominant");
      oakDominantForest(events);
      return;
    }

    System.out.println("\tForest Type - Mixed");
    mixedForest(events);
  }

  /**
   * Ashwood clusters - many clumps, medium size
   * Ashwood groves - fewer clumps, large
   * Oak scattered - many clumps, small
   * Bloodwood sparse - some clumps, small
   */
  private void ashwoodDominantForest(ArrayList<MapgenEvent> events){
    // Large ashwood groves
    PlaceFeatureClumpsMapEvent ashwoodGroves = new PlaceFeatureClumpsMapEvent();
    // All six events in this helper are queued unconditionally; the same ashwood feature appears
    // in three events that differ only in clump size, density and count.
    ashwoodGroves.feature = Feature.get("ashwood");
    ashwoodGroves.clumpSize(6, 8);
    ashwoodGroves.featuresPerClump(5, 7);
    ashwoodGroves.clumpsToPlace(4, 7);
    ashwoodGroves.featurePadding(1);
    events.add(ashwoodGroves);

    // Medium ashwood clusters
    PlaceFeatureClumpsMapEvent ashwoodClusters = new PlaceFeatureClumpsMapEvent();
    ashwoodClusters.feature = Feature.get("ashwood");
    ashwoodClusters.clumpSize(4, 5);
    ashwoodClusters.featuresPerClump(3, 4);
    ashwoodClusters.clumpsToPlace(5, 8);
    ashwoodClusters.featurePadding(1);
    events.add(ashwoodClusters);

    // Ash wood scattered
    PlaceFeatureClumpsMapEvent ashwoodLoners = new PlaceFeatureClumpsMapEvent();
    ashwoodLoners.feature = Feature.get("ashwood");
    ashwoodLoners.clumpSize(2, 2);
    ashwoodLoners.featuresPerClump(1, 1);
    ashwoodLoners.clumpsToPlace(6, 10);
    ashwoodLoners.featurePadding(1);
    events.add(ashwoodLoners);

    // Oak scattered
    PlaceFeatureClumpsMapEvent oakSpread = new PlaceFeatureClumpsMapEvent();
    oakSpread.feature = Feature.get("oak");
    oakSpread.clumpSize(2, 3);
    oakSpread.featuresPerClump(1, 1);
    oakSpread.clumpsToPlace(8, 12);
    oakSpread.featurePadding(1);
    events.add(oakSpread);

    // Oak clusters
    PlaceFeatureClumpsMapEvent oakGroups = new PlaceFeatureClumpsMapEvent();
    oakGroups.feature = Feature.get("oak");
    oakGroups.clumpSize(4, 5);
    oakGroups.featuresPerClump(2, 3);
    oakGroups.clumpsToPlace(3, 5);
    oakGroups.featurePadding(1);
    events.add(oakGroups);

    // Bloodwood sparse
    PlaceFeatureClumpsMapEvent bloodwood = new PlaceFeatureClumpsMapEvent();
    bloodwood.feature = Feature.get("bloodwood");
    // Bloodwood events are the only tree events here that set featureAlt, pairing the base
    // bloodwood feature with a second variant.
    bloodwood.featureAlt = Feature.get("bloodwood_02");
    bloodwood.clumpSize(2, 2);
    bloodwood.featuresPerClump(1, 1);
    bloodwood.clumpsToPlace(3, 6);
    bloodwood.featurePadding(1);
    events.add(bloodwood);
  }

  /**
   * Bloodwood dense - many clumps, small
   * Bloodwood sparse - fewer clumps, small
   * Oak sparse - some clumps, separated, small
   * Oak clusters - few clumps, medium size
   * Ashwood groves - occasional, few clumps, medium size
   */
  private void bloodwoodDominantForest(ArrayList<MapgenEvent> events){
    // Bloodwood dense thickets
    PlaceFeatureClumpsMapEvent bloodwoodDense = new PlaceFeatureClumpsMapEvent();
    // With one feature per clump, thicket density comes only from the clump count, which at 15 to
    // 22 is the highest of any tree event in this class.
    bloodwoodDense.feature = Feature.get("bloodwood");
    bloodwoodDense.featureAlt = Feature.get("bloodwood_02");
    bloodwoodDense.clumpSize(3, 4);
    bloodwoodDense.featuresPerClump(1, 1);
    bloodwoodDense.clumpsToPlace(15, 22);
    bloodwoodDense.featurePadding(1);
    events.add(bloodwoodDense);

    // Bloodwood sparse
    PlaceFeatureClumpsMapEvent bloodwoodSparse = new PlaceFeatureClumpsMapEvent();
    bloodwoodSparse.feature = Feature.get("bloodwood");
    bloodwoodSparse.featureAlt = Feature.get("bloodwood_02");
    bloodwoodSparse.clumpSize(4, 5);
    bloodwoodSparse.featuresPerClump(1, 1);
    bloodwoodSparse.clumpsToPlace(8, 12);
    bloodwoodSparse.featurePadding(1);
    events.add(bloodwoodSparse);

    // Oak sparse
    PlaceFeatureClumpsMapEvent oakLoners = new PlaceFeatureClumpsMapEvent();
    oakLoners.feature = Feature.get("oak");
    oakLoners.clumpSize(2, 3);
    oakLoners.featuresPerClump(1, 1);
    oakLoners.clumpsToPlace(6, 10);
    oakLoners.featurePadding(1);
    events.add(oakLoners);

    // Oak clusters
    PlaceFeatureClumpsMapEvent oakClusters = new PlaceFeatureClumpsMapEvent();
    oakClusters.feature = Feature.get("oak");
    oakClusters.clumpSize(4, 5);
    oakClusters.featuresPerClump(2, 4);
    oakClusters.clumpsToPlace(2, 4);
    oakClusters.featurePadding(1);
    events.add(oakClusters);

    // Occasional ashwood groves
    if (Utils.roll(0.6)) {
      // Ashwood is the only species here behind a roll, so some bloodwood forests get no ashwood
      // at all.
      PlaceFeatureClumpsMapEvent ashwood = new PlaceFeatureClumpsMapEvent();
      ashwood.feature = Feature.get("ashwood");
      ashwood.clumpSize(5, 6);
      ashwood.featuresPerClump(3, 5);
      ashwood.clumpsToPlace(1, 2);
      ashwood.featurePadding(1);
      events.add(ashwood);
    }
  }

  /**
   * Oak dominant - many clumps, small to medium
   * Oak groves - some LARGE clumps
   * Ashwood sparse - few clumps, small, separated
   * Ashwood groves - few clumps, LARGE
   * Bloodwood scattered - some clumps, small, separated
   */
  private void oakDominantForest(ArrayList<MapgenEvent> events){
    // Oak loners
    PlaceFeatureClumpsMapEvent oakLoners = new PlaceFeatureClumpsMapEvent();
    // The three oak events always run; each other species is gated by its own independent
    // Utils.roll, so an oak forest can end up with oak alone.
    oakLoners.feature = Feature.get("oak");
    oakLoners.clumpSize(2, 3);
    oakLoners.featuresPerClump(1, 1);
    oakLoners.clumpsToPlace(12, 18);
    oakLoners.featurePadding(1);
    events.add(oakLoners);

    // Oak small groups
    PlaceFeatureClumpsMapEvent oakSmallGroups = new PlaceFeatureClumpsMapEvent();
    oakSmallGroups.feature = Feature.get("oak");
    oakSmallGroups.clumpSize(4, 5);
    oakSmallGroups.featuresPerClump(2, 3);
    oakSmallGroups.clumpsToPlace(8, 12);
    oakSmallGroups.featurePadding(1);
    events.add(oakSmallGroups);

    // Oak groves (some large groups)
    PlaceFeatureClumpsMapEvent oakGroves = new PlaceFeatureClumpsMapEvent();
    oakGroves.feature = Feature.get("oak");
    oakGroves.clumpSize(6, 8);
    oakGroves.featuresPerClump(4, 6);
    oakGroves.clumpsToPlace(3, 6);
    oakGroves.featurePadding(1);
    events.add(oakGroves);

    // Ashwood groves
    if (Utils.roll(0.75)) {
      // These groves pack 5 to 7 features into 5 to 6 wide clumps but place only 1 or 2 clumps.
      PlaceFeatureClumpsMapEvent ashwoodGroves = new PlaceFeatureClumpsMapEvent();
      ashwoodGroves.feature = Feature.get("ashwood");
      ashwoodGroves.clumpSize(5, 6);
      ashwoodGroves.featuresPerClump(5, 7);
      ashwoodGroves.clumpsToPlace(1, 2);
      ashwoodGroves.featurePadding(1);
      events.add(ashwoodGroves);
    }

    // Ashwood sparse loners
    if (Utils.roll(0.6)) {
      PlaceFeatureClumpsMapEvent ashwoodLoners = new PlaceFeatureClumpsMapEvent();
      ashwoodLoners.feature = Feature.get("ashwood");
      ashwoodLoners.clumpSize(2, 2);
      ashwoodLoners.featuresPerClump(1, 1);
      ashwoodLoners.clumpsToPlace(2, 4);
      ashwoodLoners.featurePadding(1);
      events.add(ashwoodLoners);
    }

    // Bloodwood scattered
    if (Utils.roll(0.7)) {
      PlaceFeatureClumpsMapEvent bloodwood = new PlaceFeatureClumpsMapEvent();
      bloodwood.feature = Feature.get("bloodwood");
      bloodwood.featureAlt = Feature.get("bloodwood_02");
      bloodwood.clumpSize(2, 3);
      bloodwood.featuresPerClump(1, 1);
      bloodwood.clumpsToPlace(4, 8);
      bloodwood.featurePadding(1);
      events.add(bloodwood);
    }
  }

  /**
   * Mixed forest - a bit of everything, balanced
   * Default case if no specific forest type is rolled
   */
  private void mixedForest(ArrayList<MapgenEvent> events){
    // Oak loners (most common tree)
    PlaceFeatureClumpsMapEvent oakLoners = new PlaceFeatureClumpsMapEvent();
    // Only the two oak events here are unconditional; the other six are each gated separately, so
    // a mixed forest ranges from oak only to all three species.
    oakLoners.feature = Feature.get("oak");
    oakLoners.clumpSize(2, 3);
    oakLoners.featuresPerClump(1, 1);
    oakLoners.clumpsToPlace(10, 15);
    oakLoners.featurePadding(1);
    events.add(oakLoners);

    // Oak small groups
    PlaceFeatureClumpsMapEvent oakGroups = new PlaceFeatureClumpsMapEvent();
    oakGroups.feature = Feature.get("oak");
    oakGroups.clumpSize(4, 5);
    oakGroups.featuresPerClump(2, 3);
    oakGroups.clumpsToPlace(5, 8);
    oakGroups.featurePadding(1);
    events.add(oakGroups);

    // Oak large groves (occasional)
    if (Utils.roll(0.6)) {
      // Large oak groves are optional here, unlike in the oak dominant helper where they are
      // always queued.
      PlaceFeatureClumpsMapEvent oakGroves = new PlaceFeatureClumpsMapEvent();
      oakGroves.feature = Feature.get("oak");
      oakGroves.clumpSize(6, 8);
      oakGroves.featuresPerClump(4, 5);
      oakGroves.clumpsToPlace(1, 3);
      oakGroves.featurePadding(1);
      events.add(oakGroves);
    }

    // Ashwood groves
    if (Utils.roll(0.7)) {
      PlaceFeatureClumpsMapEvent ashwoodGroves = new PlaceFeatureClumpsMapEvent();
      ashwoodGroves.feature = Feature.get("ashwood");
      ashwoodGroves.clumpSize(5, 6);
      ashwoodGroves.featuresPerClump(5, 7);
      ashwoodGroves.clumpsToPlace(1, 2);
      ashwoodGroves.featurePadding(1);
      events.add(ashwoodGroves);
    }

    // Ashwood clusters
    if (Utils.roll(0.5)) {
      PlaceFeatureClumpsMapEvent ashwoodClusters = new PlaceFeatureClumpsMapEvent();
      ashwoodClusters.feature = Feature.get("ashwood");
      ashwoodClusters.clumpSize(4, 4);
      ashwoodClusters.featuresPerClump(3, 4);
      ashwoodClusters.clumpsToPlace(1, 2);
      ashwoodClusters.featurePadding(1);
      events.add(ashwoodClusters);
    }

    // Ashwood loners
    if (Utils.roll(0.4)) {
      PlaceFeatureClumpsMapEvent ashwoodLoners = new PlaceFeatureClumpsMapEvent();
      ashwoodLoners.feature = Feature.get("ashwood");
      ashwoodLoners.clumpSize(2, 2);
      ashwoodLoners.featuresPerClump(1, 1);
      ashwoodLoners.clumpsToPlace(1, 3);
      ashwoodLoners.featurePadding(1);
      events.add(ashwoodLoners);
    }

    // Bloodwood scattered/sparse
    if (Utils.roll(0.75)) {
      PlaceFeatureClumpsMapEvent bloodwood = new PlaceFeatureClumpsMapEvent();
      bloodwood.feature = Feature.get("bloodwood");
      bloodwood.featureAlt = Feature.get("bloodwood_02");
      bloodwood.clumpSize(2, 3);
      bloodwood.featuresPerClump(1, 1);
      bloodwood.clumpsToPlace(3, 7);
      bloodwood.featurePadding(1);
      events.add(bloodwood);
    }
  }

  /**
   * Always queues exactly one stick event with no roll of its own; large 8x8 clumps spread the
   * sticks across the chunk, using two stick features.
   */
  private void layer7(ArrayList<MapgenEvent> events){
    System.out.println("\tSticks - add some sticks");
    PlaceFeatureClumpsMapEvent sticks = new PlaceFeatureClumpsMapEvent();
    sticks.feature = Feature.get("sticks");
    sticks.featureAlt = Feature.get("sticks2");
    sticks.featuresPerClump(3, 5);
    
    sticks.clumpSize(8, 8);
    sticks.clumpsToPlace(5, 9);
    sticks.featuresPerClump(2, 5);
    events.add(sticks);
  }

  /**
   * The roll is drawn before the event is built, and the defaults set here are what the first
   * branch repeats, so only the else path changes the numbers.
   */
  private void layer6(ArrayList<MapgenEvent> events){
    double roll = Utils.randDouble();
    PlaceFeatureClumpsMapEvent shadewood = new PlaceFeatureClumpsMapEvent();
    shadewood.feature = Feature.get("shadewood");
    shadewood.featuresPerClump(3, 5);
    shadewood.clumpSize(7, 7);
    shadewood.clumpsToPlace(3, 4);

    if (roll < .7){
      System.out.println("\tShadewood - some shadewood");
      shadewood.featuresPerClump(3, 5);
      shadewood.clumpsToPlace(3, 4);
      events.add(shadewood);
      return;
    }
    
    // Rolls of .7 and above still queue shadewood, cut down to a single clump of 1 to 2 features
    // rather than removed.
    System.out.println("\tShadewood - almost no shadewood");
    shadewood.featuresPerClump(1, 2);
    shadewood.clumpsToPlace(1, 1);
    events.add(shadewood);
  }

  /**
   * Every branch queues the berry event, so berries are never absent; only the amount varies with
   * the roll.
   */
  private void layer5(ArrayList<MapgenEvent> events){
    double roll = Utils.randDouble();
    PlaceFeatureClumpsMapEvent berryBush = new PlaceFeatureClumpsMapEvent();
    berryBush.feature = Feature.get("berry_bush");
    berryBush.clumpSize(4, 4);
    if (roll < .5){
      System.out.println("\tBerries - average amount of berries");
      berryBush.featuresPerClump(1, 3);
      berryBush.clumpsToPlace(4, 8);
      events.add(berryBush);
      return;
    }

    // The many berries band is only .05 wide, from .5 to .55, making it the rarest berry outcome.
    if (roll < .55){
      System.out.println("\tBerries - many berries");
      berryBush.featuresPerClump(1, 4);
      berryBush.clumpsToPlace(6, 10);
      events.add(berryBush);
      return;
    }

    if (roll < .9){
      System.out.println("\tBerries - few berries");
      berryBush.featuresPerClump(1, 3);
      berryBush.clumpsToPlace(3, 5);
      events.add(berryBush);
      return;
    }
    
    // Rolls of .9 and above fall through to here, leaving 1 or 2 clumps.
    System.out.println("\tBerries - almost no berries");
    berryBush.featuresPerClump(1, 3);
    berryBush.clumpsToPlace(1, 2);
    events.add(berryBush);
  }

  /**
   * Nerine
   * Aloe Vera
   * Lillyweed
   * Feverfew
   * 
   * @param events
   */
  private void layer4(ArrayList<MapgenEvent> events){
    // Four bands of 0.1 each select one flower; rolls of 0.4 and above match none and add nothing.
    double roll = Utils.randDouble();

    if (roll < 0.1){
      // The event is appended before its clump count is set; the list holds a reference to the
      // same object, so the count assigned just below still applies when it executes.
      PlaceFeatureClumpsMapEvent nerine = new PlaceFeatureClumpsMapEvent();
      nerine.feature = Feature.get("nerine");
      nerine.featuresPerClump(1, 4);
      nerine.clumpSize(4, 4);
      events.add(nerine);
      // Nerine draws a second randDouble for its amount, while the other flowers use
      // Utils.roll(0.2); both branches give 4 to 6 clumps on the rarer outcome and fewer
      // otherwise.
      double roll2 = Utils.randDouble();
      if (roll2 < 0.2){
        nerine.clumpsToPlace(4, 6); 
        System.out.println("\tFlowers - Some nerine");
      }else {
        nerine.clumpsToPlace(1, 2); 
        System.out.println("\tFlowers - Tiny bit of nerine");
      }
      return;
    }

    if (roll < 0.2){
      PlaceFeatureClumpsMapEvent aloeVera = new PlaceFeatureClumpsMapEvent();
      aloeVera.feature = Feature.get("aloe_vera");
      aloeVera.featuresPerClump(1, 4);
      aloeVera.clumpSize(4, 4);
      
      if (Utils.roll(0.2)){
        aloeVera.clumpsToPlace(4, 6); 
        System.out.println("\tFlowers - Some aloe_vera");
      }else {
        aloeVera.clumpsToPlace(1, 2); 
        System.out.println("\tFlowers - Tiny bit of aloe_vera");
      }
      events.add(aloeVera);
      return;
    }

    if (roll < 0.3){
      PlaceFeatureClumpsMapEvent lillyweed = new PlaceFeatureClumpsMapEvent();
      lillyweed.feature = Feature.get("lillyweed");
      lillyweed.featuresPerClump(2, 4);
      lillyweed.clumpSize(5, 5);
      
      if (Utils.roll(0.2)){
        lillyweed.clumpsToPlace(4, 6); 
        System.out.println("\tFlowers - Some lillyweed");
      }else {
        lillyweed.clumpsToPlace(1, 3); 
        System.out.println("\tFlowers - Tiny bit of lillyweed");
      }
      events.add(lillyweed);
      return;
    }

    // Being the last band, this branch has no return; once it queues feverfew the method simply
    // ends.
    if (roll < 0.4){
      PlaceFeatureClumpsMapEvent feverfew = new PlaceFeatureClumpsMapEvent();
      feverfew.feature = Feature.get("feverfew");
      feverfew.featuresPerClump(2, 4);
      feverfew.clumpSize(5, 5);
      
      if (Utils.roll(0.2)){
        feverfew.clumpsToPlace(4, 6); 
        System.out.println("\tFlowers - Some feverfew");
      }else {
        feverfew.clumpsToPlace(1, 3); 
        System.out.println("\tFlowers - Tiny bit of feverfew");
      }
      events.add(feverfew);
    }
  }

  /**
   * Milkcap defaults are set before the roll; the few branch repeats them, the many branch widens
   * clump count and size, and rolls of 0.75 and above queue nothing.
   */
  private void layer3(ArrayList<MapgenEvent> events){
    PlaceFeatureClumpsMapEvent indigoMilkcap = new PlaceFeatureClumpsMapEvent();
    indigoMilkcap.feature = Feature.get("indigo_milkcap");
    indigoMilkcap .featuresPerClump(1, 2);
    indigoMilkcap.clumpsToPlace(1, 3);
    indigoMilkcap.clumpSize(3, 3);

    double roll = Utils.randDouble();
    if (roll < 0.5){
      System.out.println("\tLayer 3 - A few Indigo Milkcaps");
      indigoMilkcap.clumpsToPlace(1, 3);
      events.add(indigoMilkcap);
      return;
    }

    // Only rolls from 0.5 to 0.6 reach this branch, giving 4 to 12 clumps in 3x4 areas.
    if (roll < 0.6){
      System.out.println("\tLayer 3 - Many Indigo Milkcaps");
      indigoMilkcap.clumpsToPlace(4, 12);
      indigoMilkcap.clumpSize(3, 4);
      events.add(indigoMilkcap);
      return;
    }

    if (roll < 0.75){
      System.out.println("\tLayer 3 - A tiny tiny amount of Indigo Milkcaps");
      indigoMilkcap.clumpsToPlace(1, 1);
      events.add(indigoMilkcap);
      return;
    }
    // The event built above is dropped here without being queued.
    System.out.println("\tLayer 3 - No Indigo Milkcaps");
  }

  /**
   * Two independent Utils.roll calls decide the amount; the second is reached only when the first
   * fails, and failing both queues nothing.
   */
  private void layer2(ArrayList<MapgenEvent> events){
    PlaceFeatureClumpsMapEvent pleatedInkcap = new PlaceFeatureClumpsMapEvent();
    pleatedInkcap.feature = Feature.get("pleated_inkcap");
    pleatedInkcap.featuresPerClump(1, 4);
    pleatedInkcap.clumpsToPlace(4, 5);
    pleatedInkcap.clumpSize(5, 4);
    
    if (Utils.roll(0.05)){
      System.out.println("\tLayer 2 - Many Pleated Inkcap");
      pleatedInkcap.clumpsToPlace(4, 5);
      events.add(pleatedInkcap);
      return;
    }

    // The many branch keeps the default of 4 to 5 clumps, while this branch lowers it to 2 to 3.
    if (Utils.roll(0.4)){
      System.out.println("\tLayer 2 - A few Pleated Inkcap");
      pleatedInkcap.clumpsToPlace(2, 3);
      events.add(pleatedInkcap);
      return;
    }

    System.out.println("\tLayer 2 - Nothing");
  }

  /**
   * Both fungus events are built up front, and one roll decides which of them, if any, are queued
   * and how heavily.
   */
  private void layer1(ArrayList<MapgenEvent> events){
    PlaceFeatureClumpsMapEvent stinkhorn = new PlaceFeatureClumpsMapEvent();
    stinkhorn.feature = Feature.get("stinkhorn");
    stinkhorn.featuresPerClump(1, 3);
    stinkhorn.clumpsToPlace(5, 7);
    stinkhorn.clumpSize(4, 3);

    PlaceFeatureClumpsMapEvent stipticus = new PlaceFeatureClumpsMapEvent();
    stipticus.feature = Feature.get("stipticus");
    stipticus.featuresPerClump(1, 4);
    stipticus.clumpsToPlace(5, 7);
    stipticus.clumpSize(4, 4);

    // Rolls below 0.5 queue both events with their defaults; 0.5 to 0.7 stinkhorn only; 0.7 to 0.9
    // stipticus only; 0.9 to 0.98 both sparse; 0.98 and above nothing.
    double roll = Utils.randDouble();
    if (roll < 0.5){
      System.out.println("\tLayer 1 - Some stinkhorn and stipticus");
      events.add(stinkhorn);
      events.add(stipticus);
      return;
    }

    // A coin flip inside the band raises clump count and features per clump, so half of these
    // rolls give the heavier stinkhorn set.
    if (roll < 0.7){
      if (Utils.randBoolean()){
        System.out.println("\tLayer 1 - Many stinkhorn");
        stinkhorn.clumpsToPlace(5, 8);
        stinkhorn.featuresPerClump(1, 4);
      }else {
        System.out.println("\tLayer 1 - Some stinkhorn");
      }
      events.add(stinkhorn);
      return;
    }

    if (roll < 0.9){
      if (Utils.randBoolean()){
        System.out.println("\tLayer 1 - Many stipticus");
        stipticus.clumpsToPlace(5, 8);
        stipticus.featuresPerClump(1, 4);
      }else {
        System.out.println("\tLayer 1 - Some stipticus");
      }
      events.add(stipticus);
      return;
    }

    // Both events get a lower clump bound of zero; for a roll of 0.99 neither is queued because no
    // branch matches.
    if (roll < 0.98){
      System.out.println("\tLayer 1 - Hardly any stinkhorn and stipticus");
      stinkhorn.clumpsToPlace(0, 2);
      events.add(stinkhorn);
      stipticus.clumpsToPlace(0, 2);
      events.add(stipticus);
    }
  }

  /**
   * Oak is always queued here in 3x3 clumps of 1 to 2; four roll bands set the clump count, and
   * the last allows a lower bound of zero.
   */
  private void layer8(ArrayList<MapgenEvent> events){
    double roll = Utils.randDouble();
    PlaceFeatureClumpsMapEvent oak = new PlaceFeatureClumpsMapEvent();
    oak.feature = Feature.get("oak");
    oak.clumpSize(3, 3);
    oak.featuresPerClump(1, 2);

    if (roll < 0.3){
      System.out.println("\tOak trees - many small clumps");
      oak.clumpsToPlace(8, 12);
      events.add(oak);
      return;
    }

    if (roll < 0.6){
      System.out.println("\tOak trees - some clumps");
      oak.clumpsToPlace(4, 7);
      events.add(oak);
      return;
    }

    if (roll < 0.85){
      System.out.println("\tOak trees - few clumps");
      oak.clumpsToPlace(2, 4);
      events.add(oak);
      return;
    }

    System.out.println("\tOak trees - almost no oak");
    oak.clumpsToPlace(0, 2);
    events.add(oak);
  }

  /**
   * Ashwood clumps keep a fixed 4x4 size, and the roll changes count and, in one band, density;
   * rolls of 0.75 and above queue nothing.
   */
  private void layer9(ArrayList<MapgenEvent> events){
    double roll = Utils.randDouble();
    PlaceFeatureClumpsMapEvent ashwood = new PlaceFeatureClumpsMapEvent();
    ashwood.feature = Feature.get("ashwood");
    ashwood.clumpSize(4, 4);
    ashwood.featuresPerClump(3, 6);

    if (roll < 0.25){
      System.out.println("\tAshwood trees - couple large clumps");
      ashwood.clumpsToPlace(2, 3);
      events.add(ashwood);
      return;
    }

    // This band lowers features per clump to 2 to 4 while raising the clump count to 3 to 5,
    // trading clump size for spread.
    if (roll < 0.5){
      System.out.println("\tAshwood trees - several medium clumps");
      ashwood.clumpsToPlace(3, 5);
      ashwood.featuresPerClump(2, 4);
      events.add(ashwood);
      return;
    }

    if (roll < 0.75){
      System.out.println("\tAshwood trees - one clump");
      ashwood.clumpsToPlace(1, 1);
      events.add(ashwood);
      return;
    }

    System.out.println("\tAshwood trees - no ashwood");
  }

  /**
   * Small 2x2 bloodwood clumps with the variant feature; the roll bands step the clump count down
   * from 4 to 8 toward 1 to 2.
   */
  private void layer10(ArrayList<MapgenEvent> events){
    double roll = Utils.randDouble();
    PlaceFeatureClumpsMapEvent bloodwood = new PlaceFeatureClumpsMapEvent();
    bloodwood.feature = Feature.get("bloodwood");
    bloodwood.featureAlt = Feature.get("bloodwood_02");
    bloodwood.clumpSize(2, 2);
    bloodwood.featuresPerClump(1, 2);

    if (roll < 0.3){
      System.out.println("\tBloodwood trees - some sparse");
      bloodwood.clumpsToPlace(4, 8);
      events.add(bloodwood);
      return;
    }

    if (roll < 0.6){
      System.out.println("\tBloodwood trees - few sparse");
      bloodwood.clumpsToPlace(2, 4);
      events.add(bloodwood);
      return;
    }

    if (roll < 0.85){
      System.out.println("\tBloodwood trees - very sparse");
      bloodwood.clumpsToPlace(1, 2);
      events.add(bloodwood);
      return;
    }

    // Rolls of 0.85 and above leave the list unchanged, so no bloodwood is queued by this helper.
    System.out.println("\tBloodwood trees - no bloodwood");
  }
}
