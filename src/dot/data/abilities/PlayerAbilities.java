/*
 * Records which abilities a player has unlocked and discovered, and answers questions about them
 * and their upgrade chains. Both lists are transient and are saved as two semicolon-joined key
 * strings, unlocked first and discovered second. readObject reads them back in the same order and
 * resolves each key through AbilityBank.instance.getSafe, dropping keys it cannot find.
 * unlockRequirement and getMostUpgraded follow each ability's getReplacer and getReplaces links.
 */
package dot.data.abilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class PlayerAbilities implements Serializable {
	private static final long serialVersionUID = 516781329811643584L;

	/* All abilities that have been unlocked (even if they've been upgraded) */
	public transient ArrayList<AbilityData> unlockedAbilities = new ArrayList<>();
	/* All abilities checked in the inventory/ability menus */
	public transient ArrayList<AbilityData> discoveredAbilities = new ArrayList<>();

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		// Field initializers do not run on deserialization, so the transient lists arrive null and
		// must be created here.
		if (unlockedAbilities == null) {
			unlockedAbilities = new ArrayList<>();
		}

		String abilitiesStr = in.readUTF();
		String[] abilities = abilitiesStr.split(";");
		for (String abilityStr : abilities) {
			// An empty list was written as an empty string, whose split yields a single blank
			// piece, so blank pieces are skipped.
			if (abilityStr.isBlank()) continue;
			
			AbilityData matching = AbilityBank.instance.getSafe(abilityStr);
			if (matching != null) {
				unlockedAbilities.add(matching);
			}	
		}

		
		if (discoveredAbilities == null) {
			discoveredAbilities = new ArrayList<>();
		}

		String abilitiesStr2 = in.readUTF();
		String[] abilities2 = abilitiesStr2.split(";");
		for (String abilityStr : abilities2) {
			if (abilityStr.isBlank()) continue;
			
			AbilityData matching = AbilityBank.instance.getSafe(abilityStr);
			if (matching != null) {
				discoveredAbilities.add(matching);
			}	
		}
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		
		String abilitiesStr = unlockedAbilities.stream().map(x -> x.key).collect(Collectors.joining(";"));
		out.writeUTF(abilitiesStr);
		
		String abilitiesStr2 = discoveredAbilities.stream().map(x -> x.key).collect(Collectors.joining(";"));
		out.writeUTF(abilitiesStr2);
	}	
	
	/**
	 * Matches by key, whereas unlockRequirement and getMostUpgraded test membership with the
	 * list's contains.
	 */
	public boolean isAbilityUnlocked(String key) {
		boolean isLearned = unlockedAbilities.stream().anyMatch(x -> x.key.equals(key));
		if (isLearned) return true;
		
		return false;
	}
	
	public boolean isAbilityDiscovered(String key) {
		boolean isDiscovered = discoveredAbilities.stream().anyMatch(x -> x.key.equals(key));
		if (isDiscovered) return true;
		
		return false;
	}
	
	/**
	 * True if the ability or any upgrade further along its replacer chain is unlocked; with A
	 * replaced by B and B by C, owning only C satisfies a requirement for A.
	 */
	public boolean unlockRequirement(AbilityData abilityRequired) {
		if (this.unlockedAbilities.contains(abilityRequired)) return true;
		
		AbilityData replacer = abilityRequired.getReplacer();
		while (replacer != null) {
			if (this.unlockedAbilities.contains(replacer)) return true;
			
			replacer = replacer.getReplacer();
		} 
		return false;
	}
	
	/**
	 * Goes to the last upgrade in the chain, then steps back along getReplaces and returns the
	 * first unlocked entry, or null; with chain A, B, C and only B unlocked, C fails and B is
	 * returned.
	 */
	public AbilityData getMostUpgraded(AbilityData ability) {
		if (ability == null) return null;
		
		// Find the end of replacement chain
		AbilityData replacer = ability;
		while (true) {
			AbilityData next = replacer.getReplacer();
			if (next == null) break;
			
			replacer = next;
		}
		
		if (this.unlockedAbilities.contains(replacer)) return replacer;
		
		// Walk back down the chain to find the most upgraded unlocked ability
		do {
			replacer = replacer.getReplaces();
			if (this.unlockedAbilities.contains(replacer)) return replacer;
			
		} while (replacer != null);
		
		return null;
	}
}
