/*
 * Closed set of skill tree node kinds, each wrapping a key string. get maps a short,
 * case-insensitive name to one of the shared static instances, so the same name always yields the
 * same object while the fields stay unreassigned.
 */
package dot.data.skills;

public class SkillTreeNodeType {
    /**
     * Every key is "ui_skilltree_node_" plus the name get accepts; for example, "02_flip" gives
     * Type02Flip, whose key is "ui_skilltree_node_02_flip".
     */
    public static SkillTreeNodeType Type01 = new SkillTreeNodeType("ui_skilltree_node_01");
    public static SkillTreeNodeType Type01Or = new SkillTreeNodeType("ui_skilltree_node_01_or");
    public static SkillTreeNodeType Type01Straight = new SkillTreeNodeType("ui_skilltree_node_01_straight");
    public static SkillTreeNodeType Type02 = new SkillTreeNodeType("ui_skilltree_node_02");
    public static SkillTreeNodeType Type02Flip = new SkillTreeNodeType("ui_skilltree_node_02_flip");
    public static SkillTreeNodeType Type02Or = new SkillTreeNodeType("ui_skilltree_node_02_or");
    public static SkillTreeNodeType Type02Straight = new SkillTreeNodeType("ui_skilltree_node_02_straight");
    public static SkillTreeNodeType Type03 = new SkillTreeNodeType("ui_skilltree_node_03");
    public static SkillTreeNodeType Type03Or = new SkillTreeNodeType("ui_skilltree_node_03_or");
    public static SkillTreeNodeType Type04 = new SkillTreeNodeType("ui_skilltree_node_04");
    public static SkillTreeNodeType Type04Or = new SkillTreeNodeType("ui_skilltree_node_04_or");
    public static SkillTreeNodeType And = new SkillTreeNodeType("ui_skilltree_node_and");
    public static SkillTreeNodeType Jump = new SkillTreeNodeType("ui_skilltree_node_jump");
    public static SkillTreeNodeType JumpDown = new SkillTreeNodeType("ui_skilltree_node_jump_down");
    public static SkillTreeNodeType JumpUp = new SkillTreeNodeType("ui_skilltree_node_jump_up");
    public static SkillTreeNodeType Tri = new SkillTreeNodeType("ui_skilltree_node_tri");
    public static SkillTreeNodeType Square = new SkillTreeNodeType("ui_skilltree_node_square");
    public static SkillTreeNodeType StraightUp = new SkillTreeNodeType("ui_skilltree_node_straight_up");
    public static SkillTreeNodeType StraightDown = new SkillTreeNodeType("ui_skilltree_node_straight_down");

    /**
     * Only identifying data of an instance; the class defines no equals, so two instances built
     * from the same key are distinct.
     */
    public final String key;

    /**
     * Public, so other instances can be created, but get never returns them; it hands out only the
     * static fields above.
     */
    public SkillTreeNodeType(String key) {
        this.key = key;
    }

    public static SkillTreeNodeType get(String str) {
        // Lowercasing lets "JUMP_UP" and "jump_up" both give JumpUp; a null str throws
        // NullPointerException here before any case is checked.
        switch (str.toLowerCase()) {
            case "01":
                return Type01;
            case "02":
                return Type02;
            case "03":
                return Type03;
            case "04":
                return Type04;
            case "and":
                return And;
            case "jump":
                return Jump;
            case "01_or":
                return Type01Or;
            case "02_or":
                return Type02Or;
            case "02_flip":
                return Type02Flip;
            case "03_or":
                return Type03Or;
            case "04_or":
                return Type04Or;
            case "01_straight":
                return Type01Straight;
            case "02_straight":
                return Type02Straight;
            case "jump_down":
                return JumpDown;
            case "jump_up":
                return JumpUp;
            case "tri":
                return Tri;
            case "square":
                return Square;
            case "straight_up":
                return StraightUp;
            case "straight_down":
                return StraightDown;
            default:
                // Any name outside the nineteen cases stops loading with an exception instead of
                // returning null.
                throw new RuntimeException("Unrecognized skill tree node type " + str);
        }
    }
}
