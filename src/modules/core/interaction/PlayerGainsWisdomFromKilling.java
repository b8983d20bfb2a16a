package modules.core.interaction;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.engine.component.Entity;
import dot.events.PlayerKilledEntityEvent;
import dot.events.PlayerWatchedEntityDieEvent;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

/**
 * Awards Wisdom for enemies and structures that die while the player watches.
 * Amount scales with the enemy's total life, plus a bonus scaled by how far
 * the target's level exceeds the player's Wisdom level.
 */
public class PlayerGainsWisdomFromKilling implements ISubscribes{

	private static final long serialVersionUID = 6205112088831101138L;
	
	/** Base rate: 7.5 Wisdom per 100 life. */
	private static final double LifeToWisdomRate = 0.075d;
	
	/** Bonus fraction of the wisdom gained per level the target exceeds the player's Wisdom level. */
	private static final double OverLevelWisdomRate = 0.10d;
	
	/** Rate applied to the life-based wisdom for direct kills. */
	private static final double LifeWisdomDirectRate = 0.90d;
	
	private GameContextService service;
	
	public PlayerGainsWisdomFromKilling(GameContextService service){
		this.service = service;
	}
	
	@Override
	public void subscribe() {
		// Only watched deaths are subscribed, so credit does not depend on the player landing the
		// killing blow.
		EventBus.subscribe(PlayerWatchedEntityDieEvent.class, this::playerWatchedEntityDie);
	}
	
	/**
	 * Structures give half, with their own reason text. The halving only changes the local copy of
	 * wisdomXp.
	 */
	public void getXpFromEntity(Entity entity, double wisdomXp){
		var experienceService = this.service.playerExperienceService;
		
		if (entity.isStructure()){
			//structures give half the wisdom
			wisdomXp *= 0.5d;
			LocalizableText structureType = LocalizableText.T("%1$s destroyed", GameContextService.LocalizationDescription.__description__("%1$s is the name of the structure, e.g. \"Gremlin Hut\".") , entity.getNameText());
			experienceService.gainWisdom(wisdomXp, LocalizableText.T("destroying structures"), structureType);
		} else {
			LocalizableText monsterType = LocalizableText.T("%1$s slain", GameContextService.LocalizationDescription.__description__("%1$s is the name of the enemy, e.g. \"Rattus\".") , entity.getNameText());
			experienceService.gainWisdom(wisdomXp, LocalizableText.T("slaying monsters"), monsterType);
		}		
	}
	
	public void playerWatchedEntityDie(PlayerWatchedEntityDieEvent event){
		var experienceService = this.service.playerExperienceService;
		var playerSkills = this.service.playerSkills;
	
		Entity entity = event.entity;
		
		//followers and player-aligned entities give no wisdom
		if (this.shouldSkipXp(entity)) return;
		
		int totalLife = entity.lifeComponent.getTotalLife();
		
		// Example: 200 total life gives 15 wisdom.
		double wisdomXp = totalLife * LifeToWisdomRate; 
		
		//if it's harder than at your level.
		int entityLevel = this.getLevel(entity);
		int myLevel = playerSkills.wisdom;
		
		// Clamped so targets at or below the player's Wisdom level give no bonus and never a
		// negative one.
		double overLevel = Math.max(entityLevel - myLevel, 0);
		
		// The base award is paid before the bonus. The bonus is computed from the unhalved
		// wisdomXp, so a structure's bonus is not halved.
		this.getXpFromEntity(entity, wisdomXp);
		
		if (overLevel > 0){
			// Example: 3 levels over on a 15-wisdom kill adds 15 * 0.3 = 4.5.
			double overLevelBonus = overLevel * OverLevelWisdomRate;
			double bonusXp = wisdomXp * overLevelBonus;
			experienceService.gainWisdom(bonusXp, LocalizableText.T("slaying monsters"), LocalizableText.T("dangerous fight"));
		}
	}
	
	/**
	 * Any missing component, monster or level counts as 0, so such entities earn the over-level
	 * bonus only when the player's Wisdom is below 0.
	 */
	private int getLevel(Entity entity){
		if (entity == null) return 0;

		if (entity.monsterComponent == null) return 0;
		
		Monster monster = entity.monsterComponent.monster;
		if (monster == null) return 0;
		if (monster.level == null) return 0;
		
		return monster.level;
	}
	
	private boolean shouldSkipXp(Entity entity){
		//followers and player-aligned entities give no wisdom
		if (entity.isPlayerFollower()) return true;
		//18 is the player alignment
		if (entity.alignmentComponent != null && 
			entity.alignmentComponent.alignment == 18) return true;
		return false;
	}
	
	/**
	 * Direct kills by the player pay 90% of the base rate, e.g. 200 life gives 200 * 0.075 * 0.9 =
	 * 13.5.
	 */
	public void playerKilledEntity(PlayerKilledEntityEvent event){
		Entity entity = event.entity;
		Entity killer = event.killedBy;
		
		if (killer == null) return;
		//only kills made by the player count here.
		if (!killer.isPlayer()) return;
		
		//followers and player-aligned entities give no wisdom
		if (this.shouldSkipXp(entity)) return;
		
		int totalLife = entity.lifeComponent.getTotalLife();
		
		//rate for directly killing
		double monsterWisdomRate = LifeWisdomDirectRate;
		double wisdomXp = totalLife * LifeToWisdomRate * monsterWisdomRate; 
		
		this.getXpFromEntity(entity, wisdomXp);
	}
	
}
