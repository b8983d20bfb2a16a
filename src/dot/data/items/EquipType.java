/*
 * Lists equipment slots, each with an integer code that does not follow declaration order: Legs is
 * 12 while Gloves is 4.
 */
package dot.data.items;

public enum EquipType {
    None(0),
    Head(1),
    Chest(2),
    Boots(3),
    Legs(12),
    Gloves(4),
    MainHand(5),
    OffHand(6),
    BothHands(7),
    Ammo(8),
    Ring(9),
    Ring2(10),
    Necklace(11),
    Satchel(13),
    Satchel2(14);

    public int value;

    private EquipType(int _value) {
        this.value = _value;
    }

    /**
     * Compares enum names without regard to case, so "mainhand" returns MainHand. An unknown name
     * returns null.
     */
    public static EquipType getFromValue(String _value) {
    	EquipType item = null;
    	_value = _value.toUpperCase();
    	for (EquipType node : EquipType.values()) {
			if (node.toString().toUpperCase().equals(_value)) {
				return node;
			}
		}
    	return null;
    }
}
