package dot.interaction.refactored;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.events.NearbyEnemyAttackedEvent;
import dot.data.dates.WorldTime;
import dot.data.debug.GameSettings;
import dot.data.monsters.Monster;
import dot.data.sounds.MonsterSoundPack;
import dot.data.sounds.MonsterSoundPackBank;
import dot.data.sounds.SoundTable;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.events.EntityDiedEvent;
import dot.events.NearbyEntityMovedEvent;
import dot.events.NearbyEntityTurnCompleteEvent;
import dot.events.NewCreaturesSpottedEvent;
import dot.lineofsight.component.LineOfSightComponent;

import dalrovel.ISubscribes;
import dalrovel.SoundObserver;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

/** Plays monster sounds when events take place. */
public class PlayMonsterSounds implements ISubscribes {

	private static final long serialVersionUID = 8447024560186949768L;
	private GameContextService service;

	/**
	 * Last limited sound and its world tick, used to throttle turn and move sounds. A tick of -1
	 * means none has played yet.
	 */
	private SoundObserver lastPlayedLimitedSound;
	private long lastPlayedLimitedSoundTime;

	public PlayMonsterSounds(GameContextService service) {
		this.service = service;

		lastPlayedLimitedSound = null;
		lastPlayedLimitedSoundTime = -1;
	}

	@Override
	public void subscribe() {
		// Five event types are each routed to their own handler, rather than through a single
		// consumer.
		EventBus.subscribe(NewCreaturesSpottedEvent.class, e -> spotted(e));
		EventBus.subscribe(EntityDiedEvent.class, e -> killed(e));
		EventBus.subscribe(NearbyEnemyAttackedEvent.class, e -> attack(e));
		EventBus.subscribe(NearbyEntityMovedEvent.class, e -> moved(e));
		EventBus.subscribe(NearbyEntityTurnCompleteEvent.class, e -> onTurn(e));
	}

	/** Play monster on turn sound. */
	private void onTurn(NearbyEntityTurnCompleteEvent e) {
		if (!GameSettings.creatureTalkSounds) {
			return;
		}

		// If entity is dead, do nothing.
		if (e.entity.isDead()) {
			return;
		}

		// Don't play sound if we are in combat.
		LineOfSightComponent lineOfSightComponent = e.entity.lineOfSightComponent;
		// A creature that was in combat last turn stays quiet on its turn, leaving sound to the
		// attack handlers.
		if (lineOfSightComponent != null && lineOfSightComponent.inCombatLastTurn()) {
			return;
		}

		MonsterSoundPack monsterSoundPack = getMonsterSoundPack(e.entity);
		if (monsterSoundPack == null) {
			return;
		}

		// If the monster is aggressive and we have an aggressive sound, play that.
		if (monsterSoundPack.onTurnAggressive != null) {
			// A positive "aggressive_cooldown" picks the aggressive sound. A missing key reads as
			// -1 and falls back to the normal turn sound.
			var aggressive = e.entity.mapBehaviorComponent.behaviorData.getInt("aggressive_cooldown", -1);
			if (aggressive > 0) {
				this.playLimitedSound(monsterSoundPack.onTurnAggressive);
				return;
			}
		}

		// If we have no turn sound, exit.
		if (monsterSoundPack.onTurn == null) {
			return;
		}

		this.playLimitedSound(monsterSoundPack.onTurn);
	}

	/** Play monster move sound. */
	private void moved(NearbyEntityMovedEvent e) {
		if (!GameSettings.creatureTalkSounds) {
			return;
		}

		// If entity is dead, do nothing.
		if (e.entity.isDead()) {
			return;
		}

		MonsterSoundPack monsterSoundPack = getMonsterSoundPack(e.entity);
		if (monsterSoundPack == null) {
			return;
		}

		// If we have no move sound, exit.
		if (monsterSoundPack.onMove == null) {
			return;
		}

		this.playLimitedSound(monsterSoundPack.onMove);
	}

	/** Plays a sound unless one was played recently or is still playing. */
	private void playLimitedSound(SoundTable table) {
		if (table == null) {
			return;
		}

		// A limited sound needs at least 200 passed world ticks since the last one, and the
		// previous one must have finished. Example: 150 ticks passed means skip; 200 means play.
		if (lastPlayedLimitedSoundTime > -1) {
			WorldTime worldTime = service.worldTime;
			double difference = worldTime.getPassedTicks(lastPlayedLimitedSoundTime);
			if (difference < 200) {
				return;
			}
		}

		if (lastPlayedLimitedSound != null && !lastPlayedLimitedSound.isFinished) {
			return;
		}

		SoundObserver observer = play(table, false);
		// When the table drops nothing, no time or observer is recorded, so the next attempt is
		// not delayed.
		if (observer == null) {
			return;
		}

		WorldTime worldTime = service.worldTime;
		lastPlayedLimitedSoundTime = worldTime.getTimeInTicks();
		lastPlayedLimitedSound = observer;
	}

	public void killed(EntityDiedEvent e) {
		if (!GameSettings.creatureDeathSounds) {
			return;
		}

		// Entities without map behavior are ignored.
		MapBehaviorComponent mapBehaviorComponent = e.entity.mapBehaviorComponent;
		if (mapBehaviorComponent == null) {
			return;
		}

		// If the entity is not nearby the player, do nothing.
		if (!mapBehaviorComponent.nearbyFlag) {
			return;
		}

		MonsterSoundPack monsterSoundPack = getMonsterSoundPack(e.entity);
		if (monsterSoundPack == null) {
			return;
		}

		// Death sounds are sent as important and, like attack and sight sounds, bypass the
		// limiter.
		play(monsterSoundPack.onDeath, true);
	}

	/**
	 * Defender and attacker sounds are checked independently, so both may play for one attack.
	 * Only the defender sound is gated by creatureAttackedSounds.
	 */
	public void attack(NearbyEnemyAttackedEvent e) {
		// Play the defender's sounds.
		defenderSound(e.attackResult);

		// Play the attacker's sounds.
		attackerSound(e.attackResult.attacker);
	}

	private void defenderSound(AttackResult a) {
		if (!GameSettings.creatureAttackedSounds) {
			return;
		}

		// If there is no defender, do nothing.
		if (a.defender == null) {
			return;
		}

		// If entity is dead, do nothing.
		if (a.defender.isDead()) {
			return;
		}

		MonsterSoundPack monsterSoundPack = getMonsterSoundPack(a.defender);
		if (monsterSoundPack == null) {
			return;
		}

		// Play the dodge sound if the attack was dodged.
		if (a.attackDodged) {
			play(monsterSoundPack.onDodge, false);
			return;
		}

		// A hit that deals no real damage plays no sound.
		if (a.realDamage <= 0) {
			return;
		}

		play(monsterSoundPack.onAttacked, false);
	}

	public void attackerSound(Entity attacker) {
		if (attacker == null) {
			return;
		}

		// If entity is dead, do nothing.
		if (attacker.isDead()) {
			return;
		}

		MonsterSoundPack monsterSoundPack = getMonsterSoundPack(attacker);
		if (monsterSoundPack == null) {
			return;
		}

		play(monsterSoundPack.onAttack, false);
	}

	public void spotted(NewCreaturesSpottedEvent e) {
		if (!GameSettings.creatureAnnounceSound) {
			return;
		}

		var list = e.list;
		// Each spotted creature plays its own sight sound, with no throttling.
		for (Entity creature : list) {

			spotted(creature);

		}
	}

	private void spotted(Entity entity) {
		MonsterSoundPack monsterSoundPack = getMonsterSoundPack(entity);
		if (monsterSoundPack == null) {
			return;
		}

		play(monsterSoundPack.onSight, false);
	}

	/** Get the monster's sound pack from the sound pack bank. */
	private MonsterSoundPack getMonsterSoundPack(Entity entity) {
		if (entity == null) {
			return null;
		}

		CreatureComponent monsterComponent = entity.monsterComponent;
		if (monsterComponent == null) {
			return null;
		}

		Monster monsterData = monsterComponent.monster;
		String soundPackKey = monsterData.monsterSoundPack;
		// Monsters without a sound pack key make no sounds. Callers treat a null result as
		// "nothing to play".
		if (soundPackKey == null) {
			return null;
		}

		return MonsterSoundPackBank.instance.getSafe(soundPackKey);
	}

	/**
	 * Play all sounds dropped by the sound table.
	 * 
	 * @param t the sound table to play.
	 * @return the observer of the last played sound, or null.
	 */
	private SoundObserver play(SoundTable t, boolean isImportant) {
		var soundService = service.soundService;

		if (t == null) {
			return null;
		}

		// A drop may contain several sounds. All are played, but only the last observer is
		// returned, so the limiter tracks only that one.
		ArrayList<String> drop = t.generateDrop();
		if (drop.isEmpty()) {
			return null;
		}

		SoundObserver lastSound = null;
		for (String sounds : drop) {
			lastSound = soundService.playSound(sounds, isImportant);
		}

		return lastSound;
	}
}
