/*
 * Registers the game's dialog conversation factories as a loadable module. load creates a new
 * ModuleData on each call and adds one new instance of each of the 42 imported dialog classes to
 * its dialogs list. getName supplies the module's display name through JavaScanner.M, and
 * getCacheSetting reports the Standard cache setting. preloadFiles asks for no files to be loaded
 * ahead of time. The module keeps no state of its own, so each load call yields an independent set
 * of factories.
 */
package modules.dialog;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

import modules.dialog.dialogs.AdventurerDialog;
import modules.dialog.dialogs.ApothecaryDialog;
import modules.dialog.dialogs.ArcheryDialog;
import modules.dialog.dialogs.AridaxTownGuardCaptainDialog;
import modules.dialog.dialogs.BakeryDialog;
import modules.dialog.dialogs.BlacksmithArmoryDialog;
import modules.dialog.dialogs.BlacksmithBladesDialog;
import modules.dialog.dialogs.BlacksmithBludgeonsDialog;
import modules.dialog.dialogs.BlacksmithDialog;
import modules.dialog.dialogs.BookDialog;
import modules.dialog.dialogs.BotanyDialog;
import modules.dialog.dialogs.ButcherDialog;
import modules.dialog.dialogs.CivilianDialog;
import modules.dialog.dialogs.ClothingDialog;
import modules.dialog.dialogs.DesertTravelerDialog;
import modules.dialog.dialogs.FarmerDialog;
import modules.dialog.dialogs.FightmasterDialog;
import modules.dialog.dialogs.GeneralDialog;
import modules.dialog.dialogs.GrocerDialog;
import modules.dialog.dialogs.InnDialog;
import modules.dialog.dialogs.KeepersBakeryDialog;
import modules.dialog.dialogs.KeepersClericDialog;
import modules.dialog.dialogs.KeepersEnchanterDialog;
import modules.dialog.dialogs.KeepersHealerDialog;
import modules.dialog.dialogs.KeepersMemberDialog;
import modules.dialog.dialogs.KeepersRobesDialog;
import modules.dialog.dialogs.KeepersStaffsmithDialog;
import modules.dialog.dialogs.KeepersTraderDialog;
import modules.dialog.dialogs.MagicMushroomDialog;
import modules.dialog.dialogs.MarketplaceDialog;
import modules.dialog.dialogs.MedicineDialog;
import modules.dialog.dialogs.PotionDialog;
import modules.dialog.dialogs.SagohaiDialog;
import modules.dialog.dialogs.StonewardenTownGuardCaptainDialog;
import modules.dialog.dialogs.TownGuardCaptainDialog;
import modules.dialog.dialogs.TownGuardDialog;
import modules.dialog.dialogs.VarietyDialog;
import modules.dialog.dialogs.WeaponMakerDialog;
import modules.dialog.dialogs.WeaponMakerVisitorDialog;
import modules.dialog.dialogs.governors.AridaxGovernorDialog;
import modules.dialog.dialogs.governors.GreenhavenGovernorDialog;
import modules.dialog.dialogs.governors.StonewardenGovernorDialog;

/**
 * Module entry point for dialogs; all of its content is produced in load, and the other overrides
 * only describe the module.
 */
public class DialogModule implements IModuleLoader {

    /**
     * Always reports Standard; nothing in this class varies the setting.
     */
    @Override
    public ModuleCacheSetting getCacheSetting() {
        return ModuleCacheSetting.Standard;
    }

    /**
     * The name literal goes through JavaScanner.M, from the localization deployment package,
     * rather than being returned as a bare string.
     */
    @Override
    public String getName() {
        return JavaScanner.M("Dialogue");
    }

    /**
     * Takes gameContext but never reads it: the factories are built with no-argument constructors,
     * and each one receives the game context later through its own create method.
     */
    @Override
    public ModuleData load(GameContextService gameContext) {
        // A new ModuleData is made on every call, so two loads never share factory instances.
        ModuleData data = new ModuleData();
        // Each factory's constructor passes its own id (for example "apothecary" or "archery") to
        // DialogConversationFactory. Adding a new dialog therefore needs a new line here, and with
        // none this module contributes an empty dialogs list.
        data.dialogs.add(new ApothecaryDialog()); // ALCHEMIST
        data.dialogs.add(new ArcheryDialog());
        data.dialogs.add(new BakeryDialog());
        data.dialogs.add(new BlacksmithArmoryDialog());
        data.dialogs.add(new BlacksmithBladesDialog());
        data.dialogs.add(new FightmasterDialog());
        data.dialogs.add(new BlacksmithBludgeonsDialog());
        data.dialogs.add(new BlacksmithDialog());
        data.dialogs.add(new BookDialog());
        data.dialogs.add(new BotanyDialog());
        data.dialogs.add(new ButcherDialog());
        data.dialogs.add(new ClothingDialog());
        data.dialogs.add(new GeneralDialog());
        data.dialogs.add(new GrocerDialog());
        data.dialogs.add(new GreenhavenGovernorDialog());
        data.dialogs.add(new AridaxGovernorDialog());
        data.dialogs.add(new StonewardenGovernorDialog());
        data.dialogs.add(new MarketplaceDialog());
        data.dialogs.add(new MedicineDialog()); // ALCHEMIST
        data.dialogs.add(new PotionDialog()); // ALCHEMIST
        data.dialogs.add(new VarietyDialog());
        data.dialogs.add(new InnDialog());
        data.dialogs.add(new AdventurerDialog());
        data.dialogs.add(new MagicMushroomDialog());
        data.dialogs.add(new KeepersClericDialog());
        data.dialogs.add(new KeepersBakeryDialog());
        data.dialogs.add(new KeepersStaffsmithDialog());
        data.dialogs.add(new KeepersHealerDialog());
        data.dialogs.add(new KeepersMemberDialog());
        data.dialogs.add(new KeepersRobesDialog());
        data.dialogs.add(new KeepersTraderDialog());
        data.dialogs.add(new KeepersEnchanterDialog());
        data.dialogs.add(new CivilianDialog());
        data.dialogs.add(new SagohaiDialog());
        data.dialogs.add(new FarmerDialog());
        data.dialogs.add(new TownGuardDialog());
        data.dialogs.add(new WeaponMakerDialog());
        data.dialogs.add(new WeaponMakerVisitorDialog());
        data.dialogs.add(new TownGuardCaptainDialog());
        data.dialogs.add(new AridaxTownGuardCaptainDialog());
        data.dialogs.add(new StonewardenTownGuardCaptainDialog());
        data.dialogs.add(new DesertTravelerDialog());
        // The returned data holds only dialogs; no other ModuleData member is filled here.
        return data;
    }

    /**
     * Returns null rather than an empty list, so this module supplies no file loaders for
     * preloading.
     */
    @Override
    public ArrayList<IFileLoader> preloadFiles(GameContextService gameContext) {
        return null;
    }
}
