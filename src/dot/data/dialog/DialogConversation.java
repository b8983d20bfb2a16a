/*
 * Holds the options of one conversation and picks its start node by key. Lookups search the
 * options list in order, so the first match wins. The class also mints keys for nodes added at run
 * time and splices quest entries into an extendable menu.
 */
package dot.data.dialog;

import dot.Logger;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class DialogConversation {
	public ArrayList<DialogOption> options;
	public DialogOption start;
	public boolean isAction;
	public ArrayList<String> questsAdded;
	public boolean hiddenSpeaker;

	public DialogConversation() {
		this.options = new ArrayList<>();
		this.questsAdded = new ArrayList<>();
	}

	/**
	 * Every option needs a non-null key for this search. An unknown start leaves start null and
	 * only logs the miss.
	 */
	public void setStart(String start) {
		this.start = this.options.stream().filter(x -> x.key.equals(start)).findFirst().orElse(null);

		if (this.start == null) {
			Logger.information("Dialog start node " + start + " could not be found");
		}
	}
	
	public DialogOption getExtendableOption() {
		var option = this.options.stream()
			.filter(x -> x.isExtendable)
			.findFirst()
			.orElse(null);
		return option;
	}

	/**
	 * If a quest_menu option already exists, appends the text and a response to it. Otherwise
	 * links the first extendable option to a new quest_menu that has a Back response to that
	 * option. If no option is extendable, nothing changes.
	 */
	public void addQuestEntry(LocalizableText trailerText, LocalizableText askText, String key) {
		var questMenu = this.options.stream().filter(x -> x.key.equals("quest_menu")).findFirst().orElse(null);
		
		if (questMenu != null) {
			questMenu.addText(trailerText);
			questMenu.addResponse(askText, key);
			return;
		}
		
		var menu = getExtendableOption();
		if (menu == null) {
			return;
		}
		
		menu.addResponse(LocalizableText.T("I'm looking for work."), "quest_menu");
		
		DialogOption
			.create("quest_menu")
			.addText(trailerText)
			.addResponse(askText, key)
			.addResponse(LocalizableText.T("[Back]"), menu.key)
			.applyTo(this);
	}
	
	private int keysMade = 0;
	/**
	 * The counter is shared by all calls on this conversation: makeKey("a") then makeKey("b") give
	 * "a_1" and "b_2".
	 */
	public String makeKey(String key) {
		this.keysMade++;
		return key + "_" + keysMade;
	}
	
	/**
	 * Numbers a key by its earlier uses, starting at 0: two calls with "q" give "q_0" and then
	 * "q_1".
	 */
	public String makeRootKey(String questKey) {
		long number = this.questsAdded.stream().filter(x -> x.equals(questKey)).count();
		this.questsAdded.add(questKey);
		return questKey + "_" + number;
	}

	/**
	 * With unique id "x", quest "q" is counted under "q_x", so the first call yields "q_x_0".
	 */
	public String makeRootKey(String questKey, String uniqueId) {
		return makeRootKey(questKey + "_" + uniqueId);
	}
}
