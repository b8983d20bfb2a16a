/*
 * Jackson fills this plain holder from one monster sound pack entry: a key, then one string each
 * for attack results and monster events.
 */
package dot.loading.xml.sounds;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class MonsterSoundPackXml implements Serializable {
	private static final long serialVersionUID = -645678884078381514L;

	public String key;
	
	public String hit;
	public String crit;
	public String miss;
	
	public String onSight;
	public String onAttack;
	public String onDeath;
	public String onMove;
	
	public String onAttacked;
	public String onDodge;
	
	public String onTurn;
	public String onTurnAggressive;
	
}
