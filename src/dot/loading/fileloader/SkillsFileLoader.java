/*
 * Loads a file holding many skills and builds each one through SkillFileLoader.loadXmlSkill. When
 * GameSettings.checkRequirements is on, it then checks that every skill-tree node has the
 * neighbour connections its node type needs. A failed check throws with the skill key and node
 * type, which stops the rest of the file from loading.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.skills.SkillData;
import dot.data.skills.SkillTreeNode;
import dot.data.skills.SkillTreeNodeType;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.skills.SkillXml;
import dot.loading.xml.skills.SkillsXml;

import dalrovel.StringUtils;

public class SkillsFileLoader implements IFileLoader {
	private final String file;
	
	public SkillsFileLoader(String file) {
		this.file = file;
	}
	
	public String getFile() { return file; }
	
	public void load() {		
		SkillsXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, SkillsXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, SkillsXml.class);		
		}
		for(SkillXml skillXml : data.Skills) {
			loadSkill(skillXml);
		}
	}
	
	public void loadSkill(SkillXml skillXml) {
		SkillData newSkill = SkillFileLoader.loadXmlSkill(skillXml);
		// The check runs after loadXmlSkill has already put the skill into Skills. A skill that
		// fails the check is therefore registered by the time the exception is thrown.
		if(skillXml.nodes != null) {
			for(SkillTreeNode node : newSkill.nodes) {
				checkRequiredDirections(newSkill.key, node);
			}
		}
	}
	
	private void checkRequiredDirections(String key, SkillTreeNode node) {
		if(!GameSettings.checkRequirements) {
			return;
		}
		// Required connections by node type: Tri needs east, south and west. Type01Or, Type03Or
		// and Type01Straight need east and south. Type02Or, Type04Or and Type02Straight need west
		// and south. JumpUp needs east and west. Any other type passes unchecked.
		if(node.type == SkillTreeNodeType.Tri) {
			if(node.east == null || node.south == null || node.west == null) {
				throw new RuntimeException("Skill: " + key + ". Node of type " + node.type.key + " requires west, east, and south connections.");
			}					
		} else if(node.type == SkillTreeNodeType.Type01Or || node.type == SkillTreeNodeType.Type03Or) {
			if(node.east == null || node.south == null) {
				throw new RuntimeException("Skill: " + key + ". Node of type " + node.type.key + " requires both east and south connections.");
			}
		} else if(node.type == SkillTreeNodeType.Type02Or || node.type == SkillTreeNodeType.Type04Or) {
			if(node.west == null || node.south == null) {
				throw new RuntimeException("Skill: " + key + ". Node of type " + node.type.key + " requires both west and south connections.");
			}
		} else if(node.type == SkillTreeNodeType.JumpUp) {
			if(node.east == null || node.west == null) {
				throw new RuntimeException("Skill: " + key + ". Node of type " + node.type.key + " requires both west and east connections.");
			}
		} else if(node.type == SkillTreeNodeType.Type02Straight) {
			if(node.west == null || node.south == null) {
				throw new RuntimeException("Skill: " + key + ". Node of type " + node.type.key + " requires both west and south connections.");
			}
		} else if(node.type == SkillTreeNodeType.Type01Straight) {
			if(node.east == null || node.south == null) {
				throw new RuntimeException("Skill: " + key + ". Node of type " + node.type.key + " requires both south and east connections.");

			}
		}

	}

	
	
}
