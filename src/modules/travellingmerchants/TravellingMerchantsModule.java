/*
 * Registers the Travelling Merchants module with the loader, giving it a fixed cache setting and a
 * display name. load fills a ModuleData with data files, a mapgen event, a map-entry event, an
 * overworld creation step and six dialogs. It builds one TravellingMerchantsService and hands that
 * same instance to the map-entry event and to every dialog, so any state kept in the service is
 * shared between map entry and the merchant conversations. No files are preloaded.
 */
package modules.travellingmerchants;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.FeaturesFileLoader;
import dot.loading.fileloader.IFileLoader;
import dot.loading.fileloader.MonstersFileLoader;

import java.util.ArrayList;

import modules.travellingmerchants.createoverworldsteps.AddMerchantsToTowns;
import modules.travellingmerchants.dialog.BoneworkerDialog;
import modules.travellingmerchants.dialog.FoodMerchantDialog;
import modules.travellingmerchants.dialog.PoisonMerchantDialog;
import modules.travellingmerchants.dialog.RareArmorDialog;
import modules.travellingmerchants.dialog.RareWeaponDialog;
import modules.travellingmerchants.dialog.SalvageMerchantDialog;
import modules.travellingmerchants.mapentryevents.RefreshMerchantsMapEntryEvent;
import modules.travellingmerchants.mapevents.AddMerchantTablesMapEvent;
import modules.travellingmerchants.tools.TravellingMerchantsService;

public class TravellingMerchantsModule implements IModuleLoader {

  @Override
  public ModuleCacheSetting getCacheSetting() {
    return ModuleCacheSetting.Standard;
  }

  @Override
  public String getName() {
    // The name string passes through JavaScanner.M before it is returned.
    return JavaScanner.M("Travelling Merchants");
  }

  @Override
  public ArrayList<IFileLoader> preloadFiles(GameContextService service) {
    // Returns null instead of a list, so this module names no files to preload.
    return null;
  }

  @Override
  public ModuleData load(GameContextService service) {
    // Each call to load builds a fresh ModuleData and a fresh service, so two calls produce two
    // separate services that share nothing.
    var module = new ModuleData();
    var travellingMerchantsService = new TravellingMerchantsService(service);

    // Features and monsters get their own loader types, and the six merchant data files all go
    // through DataFileLoader. They are added to module.files in the order written.
    module.files.add(
        new FeaturesFileLoader("/modules/travellingmerchants/data/features.xml"));
    
    module.files.add(
            new MonstersFileLoader("/modules/travellingmerchants/data/monsters.xml"));
    module.files.add(
        new DataFileLoader("/modules/travellingmerchants/data/boneworker.xml"));
    module.files.add(
            new DataFileLoader("/modules/travellingmerchants/data/armor_collector.xml"));
    module.files.add(
            new DataFileLoader("/modules/travellingmerchants/data/exotic_arms.xml"));
    module.files.add(
            new DataFileLoader("/modules/travellingmerchants/data/toxicologist.xml"));
    module.files.add(
            new DataFileLoader("/modules/travellingmerchants/data/scrap_collector.xml"));
    module.files.add(
            new DataFileLoader("/modules/travellingmerchants/data/food_merchant.xml"));
    
    // AddMerchantTablesMapEvent and AddMerchantsToTowns take no service, unlike the map-entry
    // event and the dialogs.
    module.mapgenEvents.add(new AddMerchantTablesMapEvent());
    
    module.mapEntryEvents.add(new RefreshMerchantsMapEntryEvent(travellingMerchantsService));
    
    module.createOverworldSteps.add(new AddMerchantsToTowns());
    
    // All six dialogs receive the same travellingMerchantsService that was built at the start of
    // load.
    module.dialogs.add(new BoneworkerDialog(travellingMerchantsService));
    module.dialogs.add(new RareArmorDialog(travellingMerchantsService));
    module.dialogs.add(new RareWeaponDialog(travellingMerchantsService));
    module.dialogs.add(new SalvageMerchantDialog(travellingMerchantsService));
    module.dialogs.add(new PoisonMerchantDialog(travellingMerchantsService));
    module.dialogs.add(new FoodMerchantDialog(travellingMerchantsService));

    return module;
  }
}
