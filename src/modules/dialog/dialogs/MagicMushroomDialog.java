/*
 * Builds a talking mushroom's conversation in one of three randomly chosen shapes, each starting
 * at the key mushroom_start. A riddle can lead to a long stat-changing status effect. An intro
 * line leads to a menu of four questions whose answers end the talk. A direct action picks one
 * event, such as a gift, a teleport, stealth or spawned friendly creatures. One-time outcomes are
 * guarded by mushroom_* flags on the service. Reward nodes and every direct action except the
 * plain teleport end by swapping the mushroom's sprite and removing its npc component.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.MapUtil;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.util.ArrayList;

import static dot.GameContextService.L;
import static dalrovel.localization.LocalizableText.T;

public class MagicMushroomDialog extends DialogConversationFactory {
    public MagicMushroomDialog() {
        super("magic_mushroom");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        DialogConversation conversation = new DialogConversation();

        // One roll decides the shape. A roll of 0.2 tries a riddle first. If addQuestion finds
        // none still available, it adds nothing, and the second test, also true for 0.2, falls
        // back to an intro line. A roll of 0.45 goes straight to the intro line, and a roll of 0.7
        // goes to a direct action.
        double startRoll = Utils.randDouble();
        if (startRoll <= 0.30) {
            boolean didAskQuestion = addQuestion(service, npc, conversation, "mushroom_start");
            if (didAskQuestion) {
                addMushroomQuestions(service, conversation);
                conversation.setStart("mushroom_start");
                return conversation;
            }
        }

        if (startRoll <= 0.60) {
            addIntroLine(service, npc, conversation, "mushroom_start");
            addMushroomQuestions(service, conversation);
            conversation.setStart("mushroom_start");
            return conversation;
        }

        addDirectAction(service, npc, conversation, "mushroom_start");
        conversation.setStart("mushroom_start");

        return conversation;
    }

    /**
     * Adds mushroom_menu and its four answer nodes. Each answer's line is drawn here at build
     * time, not when the player asks. Every answer node closes the conversation through
     * leaveCommand, so only one question gets answered per talk.
     */
    private void addMushroomQuestions(GameContextService service, DialogConversation conversation) {
        ICommand leaveCommand = () -> {
            service.dialogService.clearConversation();
        };

        DialogOption.create("mushroom_menu")
                .addText(T("*the mushroom stares at you*"))
                .addResponse(T("What are you saying?"), "mushroom_what")
                .addResponse(T("Who are you?"), "mushroom_who")
                .addResponse(T("What are you doing here?"), "mushroom_why")
                .addResponse(T("Where are you from?"), "mushroom_where")
                .addResponse(T("[Leave]"), leaveCommand)
                .applyTo(conversation);

        ArrayList<LocalizableText> whyLines = new ArrayList<>();
        whyLines.add(T("I am living between two places. Would like to make my place mark the other place... remarkable."));
        whyLines.add(T("Help me down the earth hole. Please massage my feet so I can get down into the earth hole."));
        DialogOption.create("mushroom_why")
                .addText(Utils.randomItem(whyLines))
                .withAction(leaveCommand)
                .applyTo(conversation);

        ArrayList<LocalizableText> whoLines = new ArrayList<>();
        whoLines.add(T("I want to pull down to earth somehow... no more earth binding."));
        whoLines.add(T("I'm stones and rocks. But the stones are too short to go up there."));
        DialogOption.create("mushroom_who")
                .addText(Utils.randomItem(whoLines))
                .withAction(leaveCommand)
                .applyTo(conversation);

        ArrayList<LocalizableText> whereLines = new ArrayList<>();
        whereLines.add(T("As long as... hmmm... as long as I'm here I am inside."));
        whereLines.add(T("I'm *ahem* from both sides. I came here because I will place a mark."));
        whereLines.add(T("It's more beautiful than any other place I've ever been, but it's not a place really..."));
        whereLines.add(T("You will find out later."));
        DialogOption.create("mushroom_where")
                .addText(Utils.randomItem(whereLines))
                .withAction(leaveCommand)
                .applyTo(conversation);

        ArrayList<LocalizableText> whatLines = new ArrayList<>();
        whatLines.add(T("Oh, wow. You cannot go. You are stuck."));
        whatLines.add(T("Too bad, I cannot tell you of all of this."));
        whatLines.add(T("You cannot hear this?"));
        whatLines.add(T("Everyone is seeing a different place. Do you not see my place?"));
        DialogOption.create("mushroom_what")
                .addText(Utils.randomItem(whatLines))
                .withAction(leaveCommand)
                .applyTo(conversation);
    }

    /**
     * Collects candidate options that all share the same key and applies just one of them, so the
     * one picked becomes the start node. Each candidate is added only when its flag is unset and
     * its other condition holds. One of its actions sets that flag, so each gift or event can be
     * offered once per flag.
     */
    private void addDirectAction(GameContextService service, Entity npc, DialogConversation conversation, String key) {
        // Order matters: dialogKey is cleared through npcComponent before the component itself is
        // set to null. Afterwards the entity shows the other sprite and has no npc component.
        ICommand noFace = () -> {
            service.entityCreationService.setSpriteDirect(npc, "heatcave_mushroomman_02");
            npc.npcComponent.dialogKey = null;
            npc.npcComponent = null;
        };
        ICommand closeCommand = () -> {
            service.dialogService.clearConversation();
        };

        ArrayList<DialogOption> possibleActions = new ArrayList<>();

        // This healing gift is offered only while the player's life is below 60; at 60 or more it
        // is never a candidate. The item is given only if the bank lookup returns one.
        if (!service.hasFlag("mushroom_magori") && service.player.lifeComponent.getLife() < 60) {
            possibleActions.add(DialogOption.create(key)
                    .addText(T("You look unwell. Take this."))
                    .withAction(() -> {
                        service.setFlag("mushroom_magori", "1");
                    })
                    .withAction(() -> {
                        ItemData item = ItemBank.instance.getSafe("magori_mix");
                        if (item != null) {
                            service.playerInventory.addItem(item, 1);
                            service.notificationService.addMessage(L("You receive %1$s.",
                                    GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Magori Mix\".\n"),
                                    item.nameText), NotificationType.InvalidAction);
                        }
                    })
                    .withAction(noFace)
                    .addAction(closeCommand));
        }

        // Besides an unset flag, this candidate also needs Utils.roll(0.4) to succeed while the
        // list is being built.
        if (!service.hasFlag("mushroom_soon") && Utils.roll(0.4)) {
            possibleActions.add(DialogOption.create(key)
                    .addText(T("We will speak again soon."))
                    .withAction(() -> {
                        service.setFlag("mushroom_soon", "1");
                    })
                    .withAction(noFace)
                    .addAction(closeCommand));
        }

        // The boots are looked up once, outside the lambdas, so the possession check and the later
        // gift use the same item. They are offered only when the player holds none, and the gift
        // step does nothing if the lookup returned null.
        ItemData mysticBoots = ItemBank.instance.getSafe("mystic_boots");
        boolean hasItem = service.playerInventory.hasItem(mysticBoots, 1);
        if (!service.hasFlag("mushroom_weight") && !hasItem) {
            possibleActions.add(DialogOption.create(key)
                    .addText(T("You are weighed down. Take this."))
                    .withAction(() -> {
                        service.setFlag("mushroom_weight", "1");
                    })
                    .addAction(() -> {
                        if (mysticBoots != null) {
                            service.playerInventory.addItem(mysticBoots, 1);
                            service.notificationService.addMessage(L("You receive %1$s.",
                                    GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Mystic Boots\".\n"),
                                    mysticBoots.nameText), NotificationType.InvalidAction);
                        }
                    })
                    .withAction(noFace)
                    .addAction(closeCommand));
        }

        final Entity player = service.player;
        StatSet isStealth = player.statsComponent.get(DefinedStatModifiers.IsStealth);
        // Offered only when the player's base IsStealth value is exactly 0. Choosing it teleports
        // the player to a random spot and then grants a 100-turn status effect that adds 1.0
        // IsStealth.
        if (!service.hasFlag("mushroom_invisible") && isStealth.base == 0) {
            possibleActions.add(DialogOption.create(key)
                    .addText(T("I don't want to see you"))
                    .withAction(() -> {
                        service.setFlag("mushroom_invisible", "1");
                    })
                    .addAction(() -> {
                        service.immediateEffectService.execute("RandomTeleport", service.player);

                        ArrayList<StatModifier> modifiers = new ArrayList<>();
                        modifiers.add(DefinedStatModifiers.IsStealth.of(1.0));
                        createStatusEffect(service, modifiers, 100);
                    })
                    .withAction(noFace)
                    .addAction(closeCommand));
        }

        if (!service.hasFlag("mushroom_friends")) {
            DialogOption spawnAction = DialogOption.create(key)
                    .addText(T("I will send you friends!"))
                    .withAction(() -> {
                        service.setFlag("mushroom_friends", "1");
                    })
                    .addAction(() -> {
                        // Spawns Utils.randInt(5, 8) turkey_friendly monsters at locations picked
                        // around the player. Each one is set to follow the player with a max hunt
                        // time of 4 before it is placed.
                        Monster monster = MonsterBank.instance.get("turkey_friendly");
                        int amount = Utils.randInt(5, 8);
                        for (int x = 0; x < amount; x++) {
                            MapPosition selectedPosition = MapUtil.getSpawnLocation(service, service.player);
                            // When no spawn location is found, the whole action returns. Fewer
                            // creatures than rolled may appear, possibly none.
                            if (selectedPosition == null) {
                                return;
                            }

                            Entity creature = service.entityCreationService.monster(monster, selectedPosition, null);
                            creature.mapBehaviorComponent.followPlayer = true;
                            creature.monsterComponent.maxHuntTime = 4;
                            // Replaces whatever alignment component the created monster had with
                            // one built from byte 1.
                            creature.alignmentComponent = new AlignmentComponent((byte) 1);
                            service.entityPlacerService.placeSimpleEntity(creature);
                        }
                    })
                    .withAction(noFace)
                    .addAction(closeCommand);

            // The same option is added twice, so it takes two entries in the list the final pick
            // draws from.
            possibleActions.add(spawnAction);
            possibleActions.add(spawnAction);
        }

        // This makes sure the list is never empty for the pick below. When Utils.roll(0.60)
        // succeeds, the teleport is also added as one more candidate even if others exist. It sets
        // no flag and does not call noFace, so the mushroom can still be talked to afterwards.
        if (possibleActions.isEmpty() || Utils.roll(0.60)) {
            possibleActions.add(DialogOption.create(key)
                    .addText(T("You cannot be here."))
                    .addAction(() -> {
                        service.immediateEffectService.execute("RandomTeleport", service.player);
                    })
                    .addAction(closeCommand));
        }

        // The chosen option is applied under key, so it is the only node this path adds and the
        // node create starts from.
        DialogOption select = Utils.randomItem(possibleActions);
        select.applyTo(conversation);
    }

    /**
     * Picks one of twelve lines at build time for the start node, then forwards to mushroom_menu.
     * The create method always adds that menu right after calling this.
     */
    private void addIntroLine(GameContextService service, Entity npc, DialogConversation conversation, String key) {
        ArrayList<LocalizableText> line = new ArrayList<>();
        line.add(T("Hurry up, get me down... please..."));
        line.add(T("I must get to work... please."));
        line.add(T("I miss the conversations we used to have."));
        line.add(T("Legs 2, 3, 4... Spin 2, 3, 4... Brace 2, 3, 4... Down 2, 3, 4..."));
        line.add(T("The reservoirs are filling."));
        line.add(T("Too bad I cannot tell all I have seen."));
        line.add(T("It's all in one piece... it's all in one piece... it's all in one piece... what you see in different pieces... it's all in one piece!"));
        line.add(T("How much wider does this wider go?"));
        line.add(T("The white butterflies coming out of your mouth are so beautiful!"));
        line.add(T("It is so beautiful! It is so beautiful here!"));
        line.add(T("Show yourself!"));
        line.add(T("Any day now, I shall be released."));

        LocalizableText selected = Utils.randomItem(line);
        DialogOption.create(key)
                .addText(selected)
                .addForwardedPath("mushroom_menu")
                .applyTo(conversation);
    }

    /**
     * Builds a turn-limited effect from the given modifiers and applies it to the player straight
     * away. The effect is labelled "???" and gets one of four icons picked at random. Its name is
     * then shown as overhead text along with a notification. The returned effect is already
     * active.
     */
    private TurnActiveStatusEffect createStatusEffect(GameContextService service, ArrayList<StatModifier> modifiers, int turns) {
        NotificationService notificationService = service.notificationService;
        OverheadTextService overheadTextService = service.overheadTextService;
        final Entity player = service.player;
        StatusEffectsService statusEffectsService = service.statusEffectsService;

        ArrayList<String> icons = new ArrayList<>();
        icons.add("abstract_014");
        icons.add("abstract_016");
        icons.add("abstract_024");
        icons.add("abstract_077");

        TurnActiveStatusEffect statusEffect = new TurnActiveStatusEffect();
        String name = JavaScanner.M("???");
        statusEffect.name = name;
        statusEffect.nameText = T(name);
        statusEffect.color = new Color(0x6e93af);
        statusEffect.icon = Utils.randomItem(icons);
        statusEffect.turns = turns;
        statusEffect.statusType = JavaScanner.M("Status Effect");
        String description = JavaScanner.M("A mushroom gave me this.");
        statusEffect.description = description;
        statusEffect.descriptionText = T(description);
        statusEffect.modifiers.addAll(modifiers);

        statusEffectsService.add(player, statusEffect);

        overheadTextService.createOverheadText(
                L(statusEffect.nameText));
        notificationService.addMessage(
                L("You feel strange. What has happened to you?"),
                NotificationType.InvalidAction);

        return statusEffect;
    }

    /**
     * Tries to place one riddle under key, plus a matching mushroom_reward node. It returns true
     * only when a riddle was placed. On false, nothing has been added to the conversation, so
     * create can reuse the key for an intro line. The agreeing answer goes to the reward node,
     * which grants that riddle's effect, removes the npc component and closes; the other answer
     * goes to mushroom_menu.
     */
    private boolean addQuestion(GameContextService service, Entity npc, DialogConversation conversation, String key) {
        ICommand rewardCommand = null;
        ICommand closeCommand = () -> {
            service.dialogService.clearConversation();
        };

        // The branches cascade: a value also passes every later <= test, so a riddle whose flag is
        // already set falls through to the next unused one. For example, a value of 1 with
        // mushroom_bells set tries the map riddle and then the boiling riddle. If both of those
        // flags are set too, it stops, because the rain riddle needs exactly 4, and the method
        // returns false.
        int question = Utils.randInt(1, 4);
        if (question <= 1 && !service.hasFlag("mushroom_bells")) {
            rewardCommand = () -> {
                ArrayList<StatModifier> modifiers = new ArrayList<>();
                modifiers.add(DefinedStatModifiers.StunChance.of(0.05));
                modifiers.add(DefinedStatModifiers.StunTurnExtension.of(1));
                modifiers.add(DefinedStatModifiers.Dodge.of(20));
                createStatusEffect(service, modifiers, 1240);
                service.setFlag("mushroom_bells", "1");
            };
            DialogOption.create(key)
                    .addText(T("Can you hear those bells ringing?"))
                    .addResponse(T("Yes, I hear them."), "mushroom_reward")
                    .addResponse(T("I'm not sure."), "mushroom_menu")
                    .applyTo(conversation);
            // Done in the rewardCommand to not create status effects for "I'm not sure"
        } else if (question <= 2 && !service.hasFlag("mushroom_map")) {
            rewardCommand = () -> {
                ArrayList<StatModifier> modifiers = new ArrayList<>();
                modifiers.add(DefinedStatModifiers.Light.of(3));
                modifiers.add(DefinedStatModifiers.Protection.of(-1));
                modifiers.add(DefinedStatModifiers.MinimumDamage.of(-1));
                createStatusEffect(service, modifiers, 1240);
                service.setFlag("mushroom_map", "1");
            };
            DialogOption.create(key)
                    .addText(T("Where is the map? I'm lost. I want to go home."))
                    .addResponse(T("You will find the map."), "mushroom_reward")
                    .addResponse(T("What map?"), "mushroom_menu")
                    .applyTo(conversation);
            // Done in the rewardCommand to not create status effects for "I'm not sure"
        } else if (question <= 3 && !service.hasFlag("mushroom_boiling")) {
            rewardCommand = () -> {
                ArrayList<StatModifier> modifiers = new ArrayList<>();
                modifiers.add(DefinedStatModifiers.IsSteamImmune.of(1));
                modifiers.add(DefinedStatModifiers.IsFireImmune.of(1));
                modifiers.add(DefinedStatModifiers.IsThunderImmune.of(1));
                modifiers.add(DefinedStatModifiers.HealingEfficiency.of(-0.03));
                createStatusEffect(service, modifiers, 1240);
                service.setFlag("mushroom_boiling", "1");
            };
            DialogOption.create(key)
                    .addText(T("It's so hot here. Do you feel the boiling?"))
                    .addResponse(T("Yes, I feel the boiling."), "mushroom_reward")
                    .addResponse(T("I'm not sure"), "mushroom_menu")
                    .applyTo(conversation);
            // Done in the rewardCommand to not create status effects for "I'm not sure"
        } else if (question == 4 && !service.hasFlag("mushroom_reward")) {
            // This riddle is guarded by the flag mushroom_reward. It grants wound, burn and poison
            // resistance for 1240 turns.
            DialogOption.create(key)
                    .addText(T("Do you think the rain is coming?"))
                    .addResponse(T("Yes, the rain is coming."), "mushroom_reward")
                    .addResponse(T("I'm not sure."), "mushroom_menu")
                    .applyTo(conversation);
            rewardCommand = () -> {
                ArrayList<StatModifier> modifiers = new ArrayList<>();
                modifiers.add(DefinedStatModifiers.WoundResist.of(0.90));
                modifiers.add(DefinedStatModifiers.BurnResist.of(0.37));
                modifiers.add(DefinedStatModifiers.PoisonResist.of(0.77));
                createStatusEffect(service, modifiers, 1240);
                service.setFlag("mushroom_reward", "1");
            };
        }

        ICommand noFace = () -> {
            service.entityCreationService.setSpriteDirect(npc, "dot_heatcave_mushroomman_02");
            npc.npcComponent.dialogKey = null;
            npc.npcComponent = null;
        };

        // Null here means no branch matched, since each branch that places a riddle also assigns a
        // reward.
        if (rewardCommand == null) {
            return false;
        } else {
            DialogOption.create("mushroom_reward")
                    .addText(T("You understand."))
                    .withAction(rewardCommand)
                    .withAction(noFace)
                    .withAction(closeCommand)
                    .applyTo(conversation);
            return true;
        }
    }
}
