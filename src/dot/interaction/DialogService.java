/*
 * Runs an NPC conversation. initiateDialog lets quest and NPC extenders add to the conversation,
 * opens the dialog container and enters the start option. setDialogOption turns an option's dialog
 * events into a FIFO queue of NPC-text and command items, and nextStep drains that queue one
 * visible text at a time, running commands as it reaches them. Once no NPC text is left, the
 * option's player responses are shown and selectDialogResponse moves to the chosen option.
 * currentDialog, conversation, dialogContainer and dialogStack are shared by these methods and
 * reset by clearConversation.
 */
package dot.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.data.dialog.DialogPath;
import dot.data.dialog.DialogResponse;
import dot.data.dialogextender.DialogExtenderBank;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogContainer;
import dot.gui.dialog.DialogStackItem;
import dot.gui.hud.Hotbar;
import dot.gui.statuseffects.StatusEffectsDisplay;
import dot.render.RedrawQueue;

import dalrovel.ICommand;
import dalrovel.ITextReplace;
import dalrovel.gui.GuiManager;
import dalrovel.localization.ILocalizable;
import dalrovel.localization.ILocalizableReplace;
import dalrovel.localization.LocalizableText;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;

public class DialogService {
  // entities
  public Entity conversationNpc;
  
  // services
  private final GameContextService service;

  // modules
  public DialogContainer dialogContainer;
  
  // state
  private Queue<DialogStackItem> dialogStack;
  /**
   * The option whose responses and outputs drive the next step. setDialogOption may point it at a
   * forwarded target rather than at the option whose events are queued.
   */
  private DialogOption currentDialog;
  /**
   * The conversation being shown, or null when no dialog is active. clearConversation checks it
   * before resetting the NPC, the queue and the hotbar.
   */
  private DialogConversation conversation;

  public DialogService(GameContextService service) {
    this.service = service;
    // Created once and cleared in place. Items are polled from the head in the order
    // setDialogOption added them.
    dialogStack = new LinkedList<>();
  }

  /**
   * Replaces any open dialog with this conversation. The extenders change the conversation object
   * itself. If its start option is null, nothing is opened, but the extenders have still been
   * applied.
   */
  public void initiateDialog(DialogConversation conversation, Entity npc) {

    // Services
    var cursorService = service.cursorService;
    var guiCreationService = service.guiCreationService;
    var movementService = service.movementService;
    var player = service.player;
    
    // Closes any container still open and drops the previous conversation's NPC and queue.
    clearConversation();
        
    addQuestDialog(conversation, npc);
    addCustomExtendedDialog(conversation, npc);

    var start = conversation.start;
    if (start == null) { return; }


    // Passes false, so a clear coming from the container's close callback resets state without
    // calling close() on the container.
    ICommand onClose = () -> clearConversation(false);

    dialogContainer = guiCreationService.showDialog(conversation, npc, onClose);
        
    // Must be set before setDialogOption below, which looks up forwarded outputs in
    // this.conversation and, through nextStep, passes it to getNextOutput.
    this.conversation = conversation;
    this.conversationNpc = npc;
        
    cursorService.setAsNormal();
    
    // Turns the NPC toward the player, then the player toward the NPC.
    movementService.faceEntity(npc, player.getMapPosition());
    movementService.faceEntity(player, npc.getMapPosition());
        
    // A start option with no events would show nothing, so the first output whose condition passes
    // is used instead. If that output carries a command, getNextOutput queues it and returns null,
    // and the empty start option is kept.
    if (start.dialogEvents.isEmpty()) {
      var next = getNextOutput(conversation, start);
      if (next != null) { 
        var newStart = next.outputResult;
        start = newStart;
      }
    }
        
    setDialogOption(start, false);
  }


  /**
   * Applies extenders named in the NPC's component. Names the bank does not resolve are skipped,
   * as are extenders that report themselves invalid for this NPC.
   */
  private void addCustomExtendedDialog(DialogConversation conversation, Entity npc) {
    if (npc.npcComponent == null) return;
    
    var extendedDialogs = npc.npcComponent.extendedDialogs;
    if (extendedDialogs == null) return;
    
    for(var extendedDialog : extendedDialogs) {
        var extenderFactory = DialogExtenderBank.instance.getSafe(extendedDialog);
        if (extenderFactory == null) continue;
        
        var extender = extenderFactory.create(service, npc);

        if (!extender.isValid(service, npc)) continue;
    
        extender.apply(service, npc, conversation);
    }
  }

  /**
   * Applies quest extenders in a fixed order: offers in the current zone, then offers from other
   * zones, then the current stage of each active quest. Each extender is checked with isValid
   * against this NPC before it may change the conversation.
   */
  private void addQuestDialog(DialogConversation conversation, Entity npc) {
    var questOffers = service.questService.getQuestOffers(service.currentZone);
    
    for(var questOffer : questOffers) {
        for(var extender : questOffer.dialogueExtenders) {
            if (!extender.isValid(service, npc)) continue;
    
            extender.apply(service, npc, conversation);
        }
    }

    // Quest offers outside of zone
    var otherZoneQuestOffers = service.questService.getOtherZoneQuestOffers(service.currentZone);
    for(var questOffer : otherZoneQuestOffers) {
        for(var extender : questOffer.dialogueExtenders) {
            // Offers from other zones contribute only extenders marked global.
            if (!extender.isGlobal) continue;
            if (!extender.isValid(service, npc)) continue;
    
            extender.apply(service, npc, conversation);
        }
    }

    // Active quests
    var activeQuests = service.questService.questsActive;

    for(var activeQuest : activeQuests) {
		  var stage = activeQuest.currentStage;
        for(var extender : stage.dialogueExtenders) {
            if (!extender.isValid(service, npc)) continue;
            
            extender.apply(service, npc, conversation);
        }
        
        // Dynamic extenders may be null, unlike the stage's fixed list, which is iterated without
        // a check.
        var dynamicExtenders = stage.getDynamicDialogExtenders();
        if (dynamicExtenders != null) { 
			for (var extender : dynamicExtenders) {
				if (!extender.isValid(service, npc)) continue;
				
				extender.apply(service, npc, conversation);
			}
        }
    }
  }
  
  public void clearConversation() { 
    clearConversation(true);
  }

  /**
   * Does nothing when neither a container nor a conversation is set; each half checks its own
   * state.
   */
  public void clearConversation(boolean closePane) {
    var worldTime = service.worldTime;
    if (dialogContainer != null) {
      var container = dialogContainer;
      // The field is nulled before removal and close(), so a nested call made during close() finds
      // no container and skips this block.
      dialogContainer = null;
      GuiManager.Instance.removeItem(container);

      if (worldTime != null) {
        // Closing a dialog advances world time by one tick.
        worldTime.addTicks(1);
      }

      if ( closePane) {
        container.close();
      }
    }

    if (conversation != null) {
      conversation = null;
      conversationNpc = null;
      dialogStack.clear();
      // Restores the hotbar and wound icons that showPlayerResponse hides.
      setAbilityBarVisible(true);
    }
  }
        
  /**
   * Picks the first output whose condition passes; outputs without a condition always pass. A
   * command output is queued on RedrawQueue rather than run now and yields null, which callers
   * treat as having no next option. Otherwise the target option is looked up by key, and
   * outputResult is null when no option has that key.
   */
  private DialogueOutputSelection getNextOutput(DialogConversation conversation, DialogOption current) {
    for(var output : current.outputs) {
      // Check if condition is valid.
      if (output.condition != null) {
        if (!output.condition.test(service)) {
            continue;
        }
      }
      
      // If we have a command, just execute it
      if (output.outputCommand != null) {
        RedrawQueue.add("Output", ()-> output.outputCommand.execute());
        return null;
      }
      
      // move to key
      var nextKey = output.outputKey;
      var dialogueOutputSelection = new DialogueOutputSelection();
            
      dialogueOutputSelection.outputResult = conversation.options.stream().filter(x -> x.key.equals(nextKey)).findFirst().orElse(null);
      dialogueOutputSelection.path = output;
      return dialogueOutputSelection;
    }

    return null;
  }

  /**
   * Advances the dialog by one visible step. With an empty queue it follows the current option's
   * next output, or closes the conversation if there is none. Otherwise it runs leading commands,
   * then tries to show player responses and the next NPC text.
   */
  public void nextStep() {
    if (dialogContainer == null) return;

    if (dialogStack.isEmpty()) {
      var next = getNextOutput(conversation, currentDialog);
      if (next != null) {
        setDialogOption(next.outputResult, false);
        return;
      }
    }

    // There is no more to be done - clear the conversation
    if (dialogStack.isEmpty()) {
        clearConversation();
        return;
    }

    // Check if we need to execute commands
    var item = dialogStack.poll();
    // item is now the first non-command item, or the last command run if the queue emptied.
    item = executeCommands(item);

    var didShowResponse = showPlayerResponse();
    var didShowNpc = showNpcText(item);
    
    if (!didShowNpc && !didShowResponse) {
      // If nothing was shown but items remain, the conversation is closed and the case is logged
      // instead of showing the later items.
      var isEmpty = dialogStack.isEmpty();
      if (!isEmpty) { 
        clearConversation();
        Logger.information("dialogue stack is not empty, yet all dialogue has been displayed");
        return;
      }
      
      var next = getNextOutput(conversation, currentDialog);
      if (next == null) {
        clearConversation();
        return;
      }
      
      setDialogOption(next.outputResult, false);
      return;
    }
  }

  
  /**
   * Shows the current option's responses only once no queued item holds NPC text. Every command
   * still queued is run and removed first, so the responses appear after all of the option's
   * commands. The list is collected first because the queue is modified inside the loop.
   */
  private boolean showPlayerResponse() {
  // If there is more dialog left, do not show response
    var hasMoreDialogue = dialogStack.stream().anyMatch(x -> x.npcText != null);
    if (hasMoreDialogue) {return false;}

  // Get player responses
    List<DialogResponse> responses = currentDialog.getResponses(service);

    if (responses.isEmpty()) {return false;}

    // Execute the remaining commands and remove them from the dialogue stack
    List<DialogStackItem> commandItems = dialogStack.stream().filter(x -> x.command != null).collect(Collectors.toList());
    for (var i: commandItems) {
        i.command.execute();
        dialogStack.remove(i);
    }
    
    // The commands above have already run even when this returns false.
    if (dialogContainer == null) {return false;}
        
    // Show player responses in dialog
    dialogContainer.showResponse(currentDialog);
    // Hides the hotbar and wound icons while the player chooses; clearConversation shows them
    // again.
    setAbilityBarVisible(false);
    return true;
  }

  /**
   * Uses the first Hotbar and the first StatusEffectsDisplay registered with GuiManager; either
   * may be absent.
   */
  private void setAbilityBarVisible(boolean visible) {
    var abilityBar = GuiManager.Instance.items.stream().filter(x -> x instanceof Hotbar).findFirst().orElse(null);
    if (abilityBar != null) {abilityBar.setVisible(visible); }
    
    var statusEffectsDisplay = GuiManager.Instance.items.stream().filter(x -> x instanceof StatusEffectsDisplay).map(x -> (StatusEffectsDisplay)x).findFirst().orElse(null);
    if (statusEffectsDisplay != null) {
        if (visible) 
            statusEffectsDisplay.showWoundIcons();
        else
            statusEffectsDisplay.hideWoundIcons();
    }  
  }
  
  /**
   * Shows the item's NPC text after clearing any displayed responses and player text. Returns
   * false without changing the display when there is no container or no text.
   */
  private boolean showNpcText(DialogStackItem item) {
    if (dialogContainer == null) {return false;}
    var npcText = item.npcText;
    if (npcText == null) {return false;}

    dialogContainer.clearResponse();
    dialogContainer.clearPlayerText();

    // If there is more dialog left, then don't show responses
    var hasMoreDialogue = dialogStack.stream().anyMatch(x -> x.npcText != null);
    
    // If there are no responses, return true also
    if (!hasMoreDialogue) {
        // The flag passed on is false only when this is the last queued text and the option has
        // responses. Example: one queued line with two responses gives false; the same line with
        // no responses gives true.
        var responses = currentDialog.getResponses(service);
        
        if (responses.isEmpty()) {
            hasMoreDialogue = true;
        }
    }
    
    dialogContainer.showNpcText(item.npcText, hasMoreDialogue);
    return true;
  }

  /**
   * Runs consecutive command items starting at item, polling each next one off the queue. Example:
   * with B and text T queued, passing command A runs A and B and returns T, leaving the queue
   * empty.
   */
  private DialogStackItem executeCommands(DialogStackItem item) {
      if (item.command == null) {
          return item;
      }
      
      // Execute each command, move past it until the stack is emptied or there is dialogue
      while (item.command != null)  {
          item.command.execute();
          var isEmpty = dialogStack.isEmpty();
          if (isEmpty) break;
          
          item = dialogStack.poll();
      }
      
    return item;
  }



        
  /**
   * Makes dialogOption current, rebuilds the queue from its events in order, then shows the first
   * step. When isForwarded is true, plain-string events are not queued, and an option that queues
   * nothing goes straight to its responses.
   */
  private void setDialogOption(DialogOption dialogOption, boolean isForwarded) {
    // If we do not got a source option, do nothing
    if (dialogOption == null) return;

    // Set the current dialog option
    currentDialog = dialogOption;

    // clear the queue
    dialogStack.clear();

    // Add the possible options
    for(var dialogEvent: dialogOption.dialogEvents) {
        
      // The instanceof chain is tested in order, so an event that is both a command and
      // localizable is queued as a command.
      if (dialogEvent instanceof String s) {
        // add dialog
        if (!isForwarded) {
          // A skipped string still triggers the warning below.
          dialogStack.add(DialogStackItem.NpcText(LocalizableText.T(s)));
        }
        
        Logger.warning("Non-localizable dialog option '" + s + "'.");

      } else if(dialogEvent instanceof ICommand c){
        // Add command
        dialogStack.add(DialogStackItem.Command((ICommand)dialogEvent));

      }else if(dialogEvent instanceof ILocalizable l) {

        // Add localizable dialog
        dialogStack.add(DialogStackItem.NpcText((ILocalizable)dialogEvent));

      }else if(dialogEvent instanceof ILocalizableReplace replace) {
        // add replace text

        var text = replace.actualize();

        // actualize runs now, so the text reflects state when the option is entered, not when it
        // is displayed.
        dialogStack.add(DialogStackItem.NpcText(text));
  
      }else if (dialogEvent instanceof ITextReplace t) {
        var text = t.execute();
        
        // Dynamic text content, is useful for debug purposes, but otherwise not translatable
        dialogStack.add(DialogStackItem.NpcText(LocalizableText.T(text)));
        Logger.warning("Non-localizable dynamic dialog text '" + t + "' / '" + text + "'.");
      }
        
        
        else { Logger.warning("Dialog event of unknown type '" + dialogEvent + "'."); }
    }

    // Check if we can progress to next
    if (dialogOption.outputs.size() == 1) {
      // With exactly one output, and that output forwarded, currentDialog moves to the target
      // while the queue keeps this option's events. Example: option A's text is shown first, then
      // the responses and outputs come from target B.
      var first = dialogOption.outputs.get(0);

      // Follow a single forwarded output
      if (first.isForwarded) {
        var newDialog = conversation.options.stream().filter(x -> x.key.equals(first.outputKey)).findFirst().orElse(null);
        if (newDialog != null) {
          // update dialog key
          currentDialog = newDialog;
        }
      }
    }


    // An empty queue can still lead straight to responses in the two cases below; otherwise
    // nextStep follows the outputs or closes the dialog.
    var emptyStack = dialogStack.isEmpty();
        
    // Check if we should forward the player to responses
    if (emptyStack) {
      // If we are being forwarded and we got responses to give

      if(isForwarded ) {
        // get player responses
        List<DialogResponse> responses = dialogOption.getResponses(service);

        if (!responses.isEmpty()) { 
          showPlayerResponse();

          return;
        }
      }

      // If the option has neither outputs nor events, show the responses directly
      if (dialogOption.outputs.isEmpty() && dialogOption.dialogEvents.isEmpty()) {
          List<DialogResponse> responses = dialogOption.getResponses(service);

            if (!responses.isEmpty()) { 
                showPlayerResponse();
    
                return;
            }
      }
    }


    // Go on to the next step
    nextStep();
  }

  /**
   * Handles the player's choice. It runs pending commands, records a tracked choice, runs the
   * response's command, then enters the target option. A forwarded response keeps the NPC text on
   * screen. If non-command items remain queued, nothing after the log line runs.
   */
  public void selectDialogResponse(DialogResponse response) {
    // clear displayed texts
    dialogContainer.clearResponse();
    if (!response.isForwarded) { dialogContainer.clearNpcText(); }

    // Execute pending commands left on the stack
    if (!dialogStack.isEmpty()) {
      var item = executeCommands(dialogStack.poll());
        
      if (!dialogStack.isEmpty() ) {
        Logger.information("Warning - dialogue stack not empty, despite player selecting an option");
        return;
      }
    }
        
    // Set flags if needed
    if (response.isTracked) {
      // Sets a flag named after the target key. For example, key greet sets dialog_greet to 1.
      service.flags.put("dialog_" + response.outputDialogKey, "1");
    }
        
    // Execute command if present
    if (response.command != null) {
        // Runs before the target option is entered and its events are queued.
        response.command.execute();
    }
        
    // Check if we got output dialog key
    if (response.outputDialogKey == null) {return;}
        
    // Find next dialog
    var newDialog = conversation.options.stream().filter(x -> x.key.equals(response.outputDialogKey)).findFirst().orElse(null);
    // With no target key, or an unknown one, the dialog stays open with the response area cleared.
    if (newDialog == null) {return;}
        
    // Continue with the selected dialog option
    setDialogOption(newDialog, response.isForwarded);
  }



  /**
   * Result of getNextOutput: the output that was taken and the option it names, which is null when
   * the key matches no option.
   */
  static class DialogueOutputSelection {
    DialogPath path;
    DialogOption outputResult;
  }
}
