/*
 * Serializable holder for one loadout record read from XML; with no renaming annotations, Jackson
 * binds each public field to the element of the same name.
 */
package dot.loading.xml.loadouts;

import java.io.Serializable;

public class LoadoutXml implements Serializable {

    private static final long serialVersionUID = 4068203010519999981L;

    public String key;
    public String name;
    public String description;
    public String lootTable;
    public int sortOrder;
    public String card;
    public String majorSkills;
    public String minorSkills;
    public String abilities;
    public String lootDescription;
    /**
     * Boxed so that an absent element stays null instead of defaulting to zero, unlike the
     * primitive sortOrder.
     */
    public Integer selectMajorSkills;
    public Integer selectMinorSkills;
    public String selectPerks;
    public String perks;
    public String cardSmall;
    public String cardSquare;
    public String warning;
    public String defaultBodyType;
}
