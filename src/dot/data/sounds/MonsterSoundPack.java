/*
 * Groups a monster's sound tables by event: hit, crit and miss outcomes, plus sighting, attacking,
 * being attacked, death, moving, dodging and turns, with a separate table for aggressive turns.
 */
package dot.data.sounds;

public class MonsterSoundPack {
	public String key;
	public SoundTable hit;
	public SoundTable crit;
	public SoundTable miss;
	public SoundTable onSight;
	public SoundTable onAttack;
	public SoundTable onAttacked;
	public SoundTable onDeath;
	public SoundTable onMove;
	public SoundTable onDodge;
	public SoundTable onTurn;
	public SoundTable onTurnAggressive;
}
