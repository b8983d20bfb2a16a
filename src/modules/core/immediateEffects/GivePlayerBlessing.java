/*
 * Offers the player a choice of two gift cards: one restores health and clears wounds, the other
 * grants a random timed stat blessing. execute only builds the two outcomes as commands and passes
 * them to the card-selection screen, so neither runs until a card is picked. Each command strips
 * the interaction and mouse-hover components from the triggering entity, then posts a notification
 * and plays the same "blessing" sound. The entity therefore stops responding to the player once
 * either gift has been taken.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.gui.cardselection.CardSelectionData;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.sound.SoundService;

import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class GivePlayerBlessing implements ImmediateEffectFactory
{
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("GivePlayerBlessing", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        GuiCreationService guiCreationService = service.guiCreationService;
        
        // Runs only when the healing card is chosen. It goes through the effect service with the
        // GiveHealth and RemoveAllWound effects, so those effects' own rules apply rather than a
        // direct change to the life component. The amount is passed as a Params entry, just as a
        // data-defined effect would receive it.
        ICommand giveHealthCommand = () ->
        {
            ImmediateEffectService immediateEffectService = service.immediateEffectService;
            NotificationService notificationService = service.notificationService;
            Entity player = service.player;
            SoundService soundService = service.soundService;

            GiveHealth giveHealth = new GiveHealth();
            immediateEffectService.execute(giveHealth, player, new Params("amount", "100"));
            RemoveAllWound removeAllWound = new RemoveAllWound();
            immediateEffectService.execute(removeAllWound, player);
            
            // Both components are cleared only after the effects have been applied, inside the
            // chosen command.
            entity.playerInteractionComponent = null;
            entity.mouseHoverComponent = null;
            notificationService.addMessage(
                    L("A blessing heals your wounds and body."), NotificationType.Standard);
            
            soundService.playSound("blessing");
        };
        // Runs only when the blessing card is chosen. A new TurnActiveStatusEffect is built on
        // each run, so modifiers never pile up from earlier calls; every variant lasts 250 turns
        // and uses the same icon.
        ICommand giveBlessingCommand = () ->
        {
            NotificationService notificationService = service.notificationService;
            OverheadTextService overheadTextService = service.overheadTextService;
            Entity player = service.player;
            SoundService soundService = service.soundService;
            StatusEffectsService statusEffectsService = service.statusEffectsService;

            TurnActiveStatusEffect statusEffect = new TurnActiveStatusEffect();

            // "Blessing" stays as the name, with no modifiers, only if the roll matches none of
            // the four cases below.
            String name = M("Blessing");
            statusEffect.turns = 250;
            statusEffect.color = new Color(9050350);
            statusEffect.icon = "status_blessing";
            
            // For example, a roll of 3 gives "Blessing of Stoicism" with 0.75 stun, knockback and
            // wound resistance, while a roll of 1 gives 0.1 damage and 0.1 crit chance.
            int blessingType = Utils.randInt(1, 4);
            switch (blessingType)
            {
                case 1:
                {
                    name = M("Blessing of Valour");
                    statusEffect.modifiers.add(DefinedStatModifiers.Damage.of(0.1));
                    statusEffect.modifiers.add(DefinedStatModifiers.CritChance.of(0.1));
                    break;
                }
                case 2:
                {
                    name = M("Blessing of Vigour");
                    statusEffect.modifiers.add(DefinedStatModifiers.OnTurnEnergyRecovery.of(10.0));
                    statusEffect.modifiers.add(DefinedStatModifiers.HealingEfficiency.of(0.5));
                    break;
                }
                case 3:
                {
                    name = M("Blessing of Stoicism");
                    statusEffect.modifiers.add(DefinedStatModifiers.StunResist.of(0.75));
                    statusEffect.modifiers.add(DefinedStatModifiers.KnockbackResist.of(0.75));
                    statusEffect.modifiers.add(DefinedStatModifiers.WoundResist.of(0.75));
                    break;
                }
                case 4:
                {
                    name = M("Blessing of Swiftness");
                    statusEffect.modifiers.add(DefinedStatModifiers.AttackSpeedBonus.of(20.0));
                    statusEffect.modifiers.add(DefinedStatModifiers.MoveSpeed.of(20.0));
                    break;
                }
            }
            
            // name keeps the raw string and nameText its localizable form; the same nameText feeds
            // both the overhead text and the notification, so the two show the same translated
            // name.
            statusEffect.name = name;
            statusEffect.nameText = LocalizableText.T(name);
            statusEffectsService.add(player, statusEffect);
            
            overheadTextService.createOverheadText(
                    L(statusEffect.nameText));
            entity.playerInteractionComponent = null;
            entity.mouseHoverComponent = null;
            
            // The description string is a hint for translators about what %1$s will hold.
            String text = L("You are blessed with %1$s.", 
                    __description__("%1$s is the name of the blessing status, e.g. \"Blessing of Valour\".\n"),
                    statusEffect.nameText);
            notificationService.addMessage(text, NotificationType.Standard);
            
            soundService.playSound("blessing");
        };
        
        // The cards go in healing-then-blessing order, each carrying its own command.
        CardSelectionData healing = new CardSelectionData(L("Healing"), giveHealthCommand);
        healing.imageKey = "healing_card";
        
        CardSelectionData blessing = new CardSelectionData(L("Blessing"), giveBlessingCommand);
        blessing.imageKey = "blessing_card";
        
        ArrayList<CardSelectionData> cards = new ArrayList<>();
        cards.add(healing);
        cards.add(blessing);
        
        // execute returns true as soon as the screen is shown, before the player has made a
        // choice.
        guiCreationService.showCardSelection(L("The Gods grant you a gift"), cards);
        
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params)
    {
        return M("Give blessing");
    }
}
