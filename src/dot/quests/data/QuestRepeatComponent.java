/*
 * Holds a quest key and repeat limit, then forwards repeat checks to a QuestRepeatStoredComponent
 * built on first use.
 */
package dot.quests.data;

/**
 * Lazily creates the stored repeat component for a quest.
 */
public class QuestRepeatComponent {
	
	/**
	 * Null until either public method first runs.
	 */
	private QuestRepeatStoredComponent stored;
	
	private final String questKey;
	
	private int timesMayRepeatQuest;
	
	public QuestRepeatComponent(String questKey, int timesMayRepeatQuest) {
		this.questKey = questKey;
		this.timesMayRepeatQuest = timesMayRepeatQuest;
	}
	
	public boolean questMayBeRepeated() {
		makeQuestRepeatStoredComponentIfNecessary();		
		return this.stored.questMayBeRepeated();
	}
	
	public void repeatQuest() {
		makeQuestRepeatStoredComponentIfNecessary();	
		this.stored.repeatQuest();
	}
		
	/**
	 * Both public methods call this first, so stored is never null when they use it.
	 */
	private void makeQuestRepeatStoredComponentIfNecessary() {
		if(this.stored == null) {
			this.stored = QuestRepeatStoredComponent.makeQuestRepeatStoredComponent(this.questKey, this.timesMayRepeatQuest);
		}
	}
}
