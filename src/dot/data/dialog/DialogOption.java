/*
 * Builds one dialog node through chained calls that each return the same DialogOption, so a node
 * can be written as create(key), then adds, then applyTo(conversation). A node keeps three ordered
 * lists. dialogEvents mixes text and ICommand actions, outputs holds DialogPath branches, and
 * responses holds the player's DialogResponse choices. Methods taking a boolean decide at build
 * time and add nothing when it is false. Every method taking an ICondition except addTextIf stores
 * it for a later check. withTextReplacement rewrites the most recent event, so its place in the
 * chain matters.
 */
package dot.data.dialog;

import dot.GameContextService;
import dot.Logger;
import dot.interaction.notification.NotificationType;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.ITextReplace;
import dalrovel.localization.ILocalizable;
import dalrovel.localization.ILocalizableReplace;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DialogOption {
	public String key;
	/**
	 * Holds objects of several types in the order they were added; withTextReplacement and
	 * addTextIfEmpty depend on that order and on the last element.
	 */
	public ArrayList<Object> dialogEvents;
	public ArrayList<DialogPath> outputs;
	public ArrayList<DialogResponse> responses;
	/**
	 * Set by markExtendable; DialogConversation.getExtendableOption returns the first option that
	 * has this set.
	 */
	public boolean isExtendable;
	
	public DialogOption(String key) {
		this.key = key;

		this.outputs = new ArrayList<>();
		this.responses = new ArrayList<>();
		this.dialogEvents = new ArrayList<>();
		this.isExtendable = false;
	}
	
	public static DialogOption create(String key) {
		return new DialogOption(key);
	}

	public DialogOption addPath(String key) {
		var path = new DialogPath(key);
		// Restates the defaults a new DialogPath already has, a null condition and not forwarded,
		// so this path is unconditional.
		path.condition = null;
		path.isForwarded = false;
		outputs.add(path);
		return this;
	}

	public DialogOption addForwardedPath(String key) {
		var path = new DialogPath(key);
		path.condition = null;
		path.isForwarded = true;
		outputs.add(path);
		return this;
	}

	/**
	 * Decided now: when condition is false nothing is added. When true, the result matches
	 * addPath(key), since a new path already has no condition and is not forwarded.
	 */
	public DialogOption addPath(boolean condition, String key) {
		if (!condition) {
			return this;
		}
		
		var path = new DialogPath(key);
		outputs.add(path);
		return this;
	}

	public DialogOption addPath(ICondition condition, String key) {
		var path = new DialogPath(key);
		path.condition = condition;
		outputs.add(path);
		return this;
	}
	
	public DialogOption addText(ILocalizableReplace iLocalizableReplace) {
		dialogEvents.add(iLocalizableReplace);
		return this;
	}
	
	public DialogOption addText(ITextReplace textReplace) {
		dialogEvents.add(textReplace);
		return this;
	}
	
	/**
	 * Creates a path that runs command instead of naming a target option, so its outputKey stays
	 * null.
	 */
	public DialogOption addPath(ICondition condition, ICommand command) {
		var path = new DialogPath(command);
		path.condition = condition;
		outputs.add(path);
		return this;
	}
	
	/**
	 * Appends to conversation.options without checking for an existing key. Applying twice, or two
	 * options sharing one key, leaves duplicates, and setStart picks the first.
	 */
	public DialogOption applyTo(DialogConversation conversation) {
		conversation.options.add(this);
		return this;
	}

	public DialogOption addResponse(LocalizableText text, ICommand command) {
		var response = new DialogResponse();
		response.text = text;
		response.command = command;
		responses.add(response);
		return this;
	}

	/**
	 * Unlike the ICondition overloads, this boolean is checked once here, and false drops the
	 * response entirely.
	 */
	public DialogOption addResponse(LocalizableText text, ICommand command, boolean condition) {
		if (!condition) {
			return this;
		}
		
		var response = new DialogResponse();
		response.text = text;
		response.command = command;
		responses.add(response);
		return this;
	}
	
	public DialogOption addTrackedResponse(LocalizableText text, String dialog) {
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		response.isTracked = true;
		responses.add(response);
		return this;
	}
	
	public DialogOption addForwardedTrackedResponse(LocalizableText text, String dialog) {
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		response.isForwarded = true;
		response.isTracked = true;
		responses.add(response);
		return this;
	}
	
	/**
	 * The boolean version checks now and drops the response on false. The ICondition overload
	 * below always adds the response and leaves the check to getResponses.
	 */
	public DialogOption addForwardedResponseIf(LocalizableText text, String dialog, boolean condition) {
		if (!condition) {
			return this;
		}
		
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		response.isForwarded = true;
		responses.add(response);
		return this;
	}

	public DialogOption addForwardedResponseIf(LocalizableText text, String dialog, ICondition condition) {
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		response.isForwarded = true;
		response.condition = condition;
		responses.add(response);
		return this;
	}
	
	public DialogOption addForwardedResponse(LocalizableText text, String dialog) {
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		response.isForwarded = true;
		responses.add(response);
		return this;
	}
	
	public DialogOption addResponse(LocalizableText text, String dialog) {
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		responses.add(response);
		return this;
	}
	
	/**
	 * Each insert method puts the new response at the front, so inserting A then B gives B, A,
	 * followed by the responses added earlier.
	 */
	public DialogOption insertForwardedResponse(LocalizableText text, String dialog) {
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		response.isForwarded = true;
		insert(response);
		return this;
	}
	
	public DialogOption insertTrackedResponse(LocalizableText text, String dialog) {
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		response.isTracked = true;
		insert(response);
		return this;
	}

	public DialogOption insertResponse(LocalizableText text, String dialog) {
		var response = new DialogResponse();
		response.text = text;
		response.outputDialogKey = dialog;
		insert(response);
		return this;
	}

	private void insert(DialogResponse response) {
		if (responses.size() > 0) {
			responses.add(0, response);
		} else {
			responses.add(response);
		}
	}

	/**
	 * Same effect as addAction: the command is appended to dialogEvents.
	 */
	public DialogOption withAction(ICommand command) {
		dialogEvents.add(command);
		return this;
	}
	
	public DialogOption addActionIf(ICommand command, boolean condition) {
		if (!condition) {
			return this;
		}
		
		dialogEvents.add(command);
		return this;
	}
	
	public DialogOption addAction(ICommand command) {
		dialogEvents.add(command);
		return this;
	}
	
	/**
	 * Edits only the last event. An ILocalizable is replaced at once by its replace result. An
	 * ILocalizableReplace is wrapped so the substitution runs each time the text is actualized.
	 * Repeated calls stack: replacing "A" and then "B" on a lazy text nests two wrappers that
	 * apply A first, then B. Any other last event, such as an ICommand, only logs a warning and
	 * stays as it was.
	 */
	public DialogOption withTextReplacement(String input, ILocalizable output) {
		if (dialogEvents.isEmpty()) {
			Logger.warning("Replacement '" + input + "' / '" + output + "' on a non-existing dialog text.");
			return this;
		}
		
		var index = dialogEvents.size() - 1;
		var lastText = dialogEvents.get(index);
		
		if (lastText instanceof ILocalizable) {
			var iLocalizable = (ILocalizable) lastText;
			var updated = iLocalizable.replace(input, output);
			dialogEvents.set(index, updated);
		} else if (lastText instanceof ILocalizableReplace) {
			var iLocalizableReplace = (ILocalizableReplace) lastText;
			var updated = (ILocalizableReplace) () -> {
				var actualized = iLocalizableReplace.actualize();
				return actualized.replace(input, output);
			};
			
			dialogEvents.set(index, updated);
		} else {
			Logger.warning("Replacement '" + input + "' / '" + output + "' on an unknown type of dialog event '" + lastText + "'.");
		}
		return this;
	}
	
	/**
	 * Since output is itself lazy, both branches produce an ILocalizableReplace that calls
	 * output.actualize() on every actualize. An ILocalizable therefore becomes a lazy event, and
	 * later replacements on it take the wrapping branch.
	 */
	public DialogOption withTextReplacement(String input, ILocalizableReplace output) {
		if (dialogEvents.isEmpty()) {
			Logger.warning("Replacement '" + input + "' / '" + output + "' on a non-existing dialog text.");
			return this;
		}
		
		var index = dialogEvents.size() - 1;
		var lastText = dialogEvents.get(index);
		
		if (lastText instanceof ILocalizable) {
			var iLocalizable = (ILocalizable) lastText;
			var updated = (ILocalizableReplace) () -> iLocalizable.replace(input, output.actualize());
			dialogEvents.set(index, updated);
		} else if (lastText instanceof ILocalizableReplace) {
			var iLocalizableReplace = (ILocalizableReplace) lastText;
			var updated = (ILocalizableReplace) () -> {
				var actualized = iLocalizableReplace.actualize();
				return actualized.replace(input, output.actualize());
			};
			
			dialogEvents.set(index, updated);
		} else {
			Logger.warning("Replacement '" + input + "' / '" + output + "' on an unknown type of dialog event '" + lastText + "'.");
		}
		return this;
	}

	public DialogOption markExtendable() {
		this.isExtendable = true;
		return this;
	}

	/**
	 * Captures the given service, while addExitAction and the exit responses look up
	 * GameContextService.serviceLocator only when their command runs.
	 */
	public DialogOption addLeaveAction(GameContextService service) {
		return addAction(() -> service.dialogService.clearConversation());
	}

	public DialogOption addExitResponseIf(LocalizableText text, boolean condition) {
		if (!condition) {
			return this;
		}
		
		ICommand leaveCommand = () -> GameContextService.serviceLocator.dialogService.clearConversation();
		return addResponse(text, leaveCommand);
	}
	
	public DialogOption addExitResponse(LocalizableText text) {
		ICommand leaveCommand = () -> GameContextService.serviceLocator.dialogService.clearConversation();
		return addResponse(text, leaveCommand);
	}
	
	public DialogOption addExitAction() {
		return addAction(() -> GameContextService.serviceLocator.dialogService.clearConversation());
	}

	public DialogOption addTextIf(ILocalizable text, boolean condition) {
		if (!condition) {
			return this;
		}
		
		this.dialogEvents.add(text);

		return this;
	}

	/**
	 * Unlike the other ICondition methods, the condition is tested once now against
	 * GameContextService.serviceLocator and is not stored, so later state changes neither add nor
	 * remove the text.
	 */
	public DialogOption addTextIf(ILocalizable text, ICondition condition) {
		var service = GameContextService.serviceLocator;
		
		if (!condition.test(service)) {
			return this;
		}
		
		this.dialogEvents.add(text);

		return this;
	}
	
	/**
	 * The condition is stored on the response and checked by getResponses, so the response is
	 * always added to the list.
	 */
	public DialogOption addTrackedResponseIf(LocalizableText text, String dialog, ICondition condition) {
		var response = new DialogResponse();
		response.text = text;
		response.condition = condition;
		response.outputDialogKey = dialog;
		response.isTracked = true;
		responses.add(response);
		return this;
	}
	
	public DialogOption addTrackedResponseIf(LocalizableText text, String dialog, boolean condition) {
		if (!condition) {
			return this;
		}
		return this.addTrackedResponse(text, dialog);
	}
	
	public DialogOption addResponseIf(LocalizableText text, String dialog, boolean condition) {
		if (!condition) {
			return this;
		}
		
		return this.addResponse(text, dialog);
	}

	public DialogOption addResponseIf(LocalizableText text, String dialog, ICondition condition) {
		var response = new DialogResponse();
		response.text = text;
		response.condition = condition;
		response.outputDialogKey = dialog;
		responses.add(response);
		return this;
	}
	
	/**
	 * Any earlier event counts, actions included, so after addAction this adds nothing.
	 */
	public DialogOption addTextIfEmpty(LocalizableText text) {
		if (!dialogEvents.isEmpty()) {
			return this;
		}
		
		dialogEvents.add(text);
		return this;
	}

	/**
	 * Adds no text; it queues an action that posts s as a Standard notification when that command
	 * runs.
	 */
	public DialogOption addTextLog(String s) {
		return addAction(() -> GameContextService.serviceLocator.notificationService.addMessage(s, NotificationType.Standard));
	}
	
	/**
	 * A null list adds nothing; otherwise each line is passed to addText in list order.
	 */
	public DialogOption addTexts(List<? extends ILocalizable> lines) {
		if (lines == null) {
			return this;
		}
		
		for (var line : lines) {
			this.addText(line);
		}
		
		return this;
	}

	/**
	 * The boolean is checked before the null test, so either false or a null list adds nothing.
	 */
	public DialogOption addTextsIf(List<? extends ILocalizable> lines, boolean condition) {
		if (!condition) {
			return this;
		}
		
		if (lines == null) {
			return this;
		}
		
		for (var line : lines) {
			this.addText(line);
		}
		
		return this;
	}

	/**
	 * Returns a new list in the original order, keeping responses whose condition is null or
	 * passes for service. Boolean-gated responses were already filtered out when they were added.
	 */
	public List<DialogResponse> getResponses(GameContextService service) {
		return this.responses
			.stream()
			.filter(x -> x.conditionCheck(service))
			.collect(Collectors.toList());
	}

	/**
	 * Queues an action that sets the flag "dialog_" plus the key to "1"; for key "intro" the flag
	 * is "dialog_intro".
	 */
	public DialogOption setTrackedResponseAsRead(String dialogKey) {
		return this.addAction(() -> GameContextService.serviceLocator.setFlag("dialog_" + dialogKey, "1"));
	}
}
