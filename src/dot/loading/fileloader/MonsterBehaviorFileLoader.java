/*
 * Reads a monster-behavior XML document and registers one MonsterBehavior per entry in
 * MonsterBehaviorBank, keyed by the entry's key. load() picks the source from
 * GameSettings.outsideLoad, either a path under "modules/" read through StringUtils or the cached
 * copy via CacheLoadUtil, and then passes each entry to load(MonsterBehaviorXml). The other
 * overloads take XML that has already been parsed, so they also work with the no-argument
 * constructor, which leaves file null. Package types are looked up in BehaviorPackageFactoryBank
 * as each behavior is read, so that bank needs its factories registered first.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.monsterbehavior.BehaviorPackageFactory;
import dot.data.monsterbehavior.BehaviorPackageFactoryBank;
import dot.data.monsterbehavior.MonsterBehavior;
import dot.data.monsterbehavior.MonsterBehaviorBank;
import dot.data.monsterbehavior.MonsterBehaviorStateReference;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.monsterbehavior.MonsterBehaviorPackageXml;
import dot.loading.xml.monsterbehavior.MonsterBehaviorXml;
import dot.loading.xml.monsterbehavior.MonsterBehaviorsXml;

import dalrovel.Params;
import dalrovel.StringUtils;

public class MonsterBehaviorFileLoader implements IFileLoader
{
	/**
	 * XML path; it is relative to "modules/" when outsideLoad is set and null when the no-argument
	 * constructor is used.
	 */
	private String file;
	
	@Override
	public String getFile()
	{
		return file;
	}

	public MonsterBehaviorFileLoader(String file)
	{
		this.file = file;
	}

	public MonsterBehaviorFileLoader()
	{
	}

	@Override
	public void load()
	{
		MonsterBehaviorsXml data = null;
		
		if(GameSettings.outsideLoad)
		{
			data = StringUtils.readXmlOutside("modules/" + file, MonsterBehaviorsXml.class);
		}
		else
		{
			data = CacheLoadUtil.loadXmlFile(file, MonsterBehaviorsXml.class);
		}
		
		// Only a missing list is rejected. An empty list passes and registers nothing.
		if(data.monsterBehaviors == null)
		{
			throw new RuntimeException(this.file + " contains no monster behavior");
		}
		for(MonsterBehaviorXml item : data.monsterBehaviors)
		{
			load(item);
		}
	}
	
	/**
	 * Loads the same way as load(), minus the null check, so a null monsterBehaviors list fails in
	 * the loop with a NullPointerException.
	 */
	public void load(MonsterBehaviorsXml behaviorsXml)
	{
		for(MonsterBehaviorXml itemXml : behaviorsXml.monsterBehaviors)
		{
			load(itemXml);
		}
	}
	
	public void load(MonsterBehaviorXml behaviorXml)
	{
		MonsterBehavior newBehavior = new MonsterBehavior();
		
		newBehavior.key = behaviorXml.key;
		
		// The boxed flags overwrite the field only when the attribute is present, so absent ones
		// keep MonsterBehavior's own defaults.
		if(behaviorXml.isNeutral != null)
		{
			newBehavior.isNeutral = behaviorXml.isNeutral;
		}
		
		if(behaviorXml.followPlayer != null)
		{
			newBehavior.followPlayer = behaviorXml.followPlayer;
		}
		
		newBehavior.startState = behaviorXml.startState;
		
		if(behaviorXml.canOpenDoors != null)
		{
			newBehavior.canOpenDoors = behaviorXml.canOpenDoors;
		}
		
		if(behaviorXml.packages != null)
		{
			for(MonsterBehaviorPackageXml stateXml : behaviorXml.packages)
			{
				// The reference keeps only the factory's key and the parsed params, not the
				// factory object itself.
				BehaviorPackageFactory stateType = BehaviorPackageFactoryBank.instance.get(stateXml.type);
				Params params = LoadUtil.readParams(stateXml.params);
				
				MonsterBehaviorStateReference behaviorReference = new MonsterBehaviorStateReference(stateType.key, params);
				
				newBehavior.behaviorPackageReferences.add(behaviorReference);
			}
		}
		
		// MonstersFileLoader resolves its behaviorPackage attribute against this bank using this
		// same key.
		MonsterBehaviorBank.instance.put(behaviorXml.key, newBehavior);
	}
}
