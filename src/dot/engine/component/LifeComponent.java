package dot.engine.component;

import dot.Logger;
import dot.events.PlayerShieldChangedEvent;
import dot.mapgen3.Feature;

import dalrovel.eventbus.EventBus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Life, total life and shield are stored as ints scaled by MULTIPLIER. For example, 7.5 hp is
 * stored as 750.
 */
public class LifeComponent implements Serializable{
	private static final long serialVersionUID = -4843640473144903702L;

	//Move floating point precision to integer values (multiply all values by this constant)
	public static final int MULTIPLIER=100;

	public static final int DEFAULT_LIFE=100;
	
	public static final int MAX_LIFE=1000000000;
	public static final int MIN_LIFE=-1000000000;

	public transient Feature bones;
	private int life;
	private int totalLife;
	private int shield;
	public Entity[] hitSplashes;

	//Is the life exceeding the totalLife value (will go down when over-healing)
	public boolean isOverHealed;
	/**
	 * Rounds the value and clamps it to MIN_LIFE..MAX_LIFE, so any double fits in an int. For
	 * example, 1e12 becomes 1000000000.
	 */
	public static int multiply(double value) {
		long multipliedValue = Math.round(value*MULTIPLIER);
		
		if(multipliedValue>MAX_LIFE)
			return MAX_LIFE;
		
		if(multipliedValue<MIN_LIFE)
			return MIN_LIFE;
		
		return (int)multipliedValue;
	}

	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		input.defaultReadObject();
		String featureKey = input.readUTF();
		if(!featureKey.equals(""))
			this.bones = Feature.get(featureKey);
	}

	private void writeObject(ObjectOutputStream output) throws IOException {
		output.defaultWriteObject();
		if(this.bones==null)
			output.writeUTF("");
		else
			output.writeUTF(this.bones.key);
	}


	/**
	 * This value is not clamped. It must stay within about plus or minus 21474836 so that life *
	 * MULTIPLIER fits in an int.
	 */
	public LifeComponent(int life)
	{
		this.totalLife = life* MULTIPLIER;
		this.life = life* MULTIPLIER;

		// There are five hit splash slots, and every loop below assumes exactly five.
		hitSplashes = new Entity[5];
	}

	public LifeComponent()
	{
		this(DEFAULT_LIFE);
	}

	/** 
	 * Heals the component to the total health status
	 */
	public void fullHeal()
	{
		this.life = this.totalLife;
	}
	
	public boolean isFullHealth() {
		return life>=totalLife;
	}

	
	/**
	 * Gets the life health including the overhealing (rounds the value)
	 */
	public int getLife()
	{
		// Rounds the stored value. A stored 49 reads as 0, so isDead is already true at 0.49 hp.
		return (int)Math.round(this.life/(double)MULTIPLIER);
	}

	/** Returns the accurate life value with fraction decimals */
	public double getAccurateLife()
	{
		return this.life/(double)MULTIPLIER;
	}

	/**
	 * Get the shield health(rounded)
	 */
	public int getShield() {
		return (int)Math.round(this.shield/(double)MULTIPLIER);
	}
	
	public double getAccurateShield()
	{
		return this.shield/(double)MULTIPLIER;
	}
	
	/**
	 * Gets the life health without the overhealing (rounds the value)
	 */
	public int getTotalLife()
	{
		return (int)Math.round(this.totalLife/(double)MULTIPLIER);
	}
	/** Returns the accurate life value with fraction decimals */
	public double getAccurateTotalLife()
	{
		return this.totalLife/(double)MULTIPLIER;
	}
	
	/**
	 * Sets the current life to new value
	 * @param value
	 */
	public void setLife(double value)
	{
		this.life = multiply(value);
	}

	/**
	 * Sets total health and increases the life healt ACCORDINGLY
	 * @param value
	 */
	public void setTotalLife(double value)
	{
		// Negative totals are clamped to 0. Without overheal, a raise adds the same amount to life
		// and a drop only caps it: 80/100 raised to 120 gives 100/120, while 80/100 cut to 70
		// gives 70/70. When overhealed, a drop lowers life by the same amount but never below the
		// new total: 150/100 cut to 80 gives 130/80.
		int amount = multiply(value);

		//Cap to 0
		if(amount<0)
			amount=0;

		int increase = amount-this.totalLife;
		
		this.totalLife = amount;

		if(isOverHealed)
		{
			if(increase>0) {
				this.life = Math.max(this.life, totalLife);
			}else {
				this.life = Math.max(this.life + increase, totalLife);
			}
			isOverHealed = this.life > this.totalLife;
		}else {
			if(increase>0)
				this.life += increase;
			
			//Cap total life
			if(this.life > this.totalLife)
				this.life = this.totalLife;
		}
	}
	
	/**
	 * Heals the component by the amount given and returns the actual amount healed
	 * @param healAmount
	 * @return The actual amount healed
	 */
	public double heal(double healAmount)
	{
		if(healAmount<0) {
			Logger.warning("Negative healing for " + healAmount + " hp.");
		}
		
		// If already over healed, don't allow normal healing
		if(this.life >= this.totalLife)
			return 0;
		
		// A negative amount is only logged. It still lowers life, and the return value is then
		// negative.
		int roundedAmount = multiply(healAmount);
		int lifeBefore = life;
	
		this.life = Math.min(this.life + roundedAmount, this.totalLife);
		
		return (life-lifeBefore)/(double)MULTIPLIER;
	}

	/**
	 * Gives the component extra health which is allowed to exceed the total health
	 * @param healAmount
	 * @return
	 */
	public double overheal(double healAmount)
	{
		if(healAmount<0) {
			Logger.warning("Negative overhealing for " + healAmount + " hp.");
		}
		
		int roundedAmount = multiply(healAmount);
		//If already over cap, make sure the heal doesn't lower it
		int limit = this.totalLife + roundedAmount;
		if(this.life >= limit)
			return 0;

		int lifeBefore = life;
		
		//Cap to the limit
		this.life = Math.min(this.life + roundedAmount, limit);

		//Check if the life still exceeds the max
		isOverHealed = this.life > this.totalLife;
		
		return (life-lifeBefore)/(double)MULTIPLIER;
	}
	
	/**
	 * Handles damage specific rules for life reduction
	 * 
	 * @param damage
	 */
	public void dealDamage(double damage) {
		
		if(damage < 0) {
			Logger.warning("Dealing negative damage of " + damage + " hp.");
		}
		
		// The shield absorbs damage first. With a shield of 5 and 8 damage, the shield drops to 0
		// and life loses 3. Life never goes below 0, and isOverHealed is cleared once life is no
		// longer above the total.
		int amount = multiply(damage);
		
		//Deal to shield first
		if(this.shield > 0) {
			int shieldDamage = Math.min(this.shield, amount);
			this.shield-=shieldDamage;
			amount-=shieldDamage;
		}
		
		//Nothing is left
		if(amount <= 0) {
			return;
		}
		
		//Deal remaining to hp
		int newLife = this.life - amount;
		if(newLife <= 0) {
			newLife=0;
		}
		this.life = newLife;
		isOverHealed = isOverHealed && this.life > this.totalLife;
	}

	public boolean isDead() {
		return getLife() <= 0;
	}
	

	public void clearHitSplashes()
	{
		for(int h=0;h<5;h++)
			this.hitSplashes[h]=null;
	}

	/**
	 * Clears only the first slot holding this exact instance.
	 */
	public void removeHitSplash(Entity entity)
	{
		for(int h=0;h<5;h++)
		{
			if(this.hitSplashes[h]==entity)
			{
				this.hitSplashes[h]=null;
				return;
			}
		}
	}

	/**
	 * Overrides current shield amount
	 * @param d
	 */
	public void setShield(double d) {
		this.shield = multiply(d);
		if(this.shield<0)
			this.shield=0;
	}
	
	/**
	 *  Reduces the current shield by one
	 */
	public void reduceShield() {
		// Removes one whole point (MULTIPLIER internally) and never goes below 0. The event fires
		// only when the shield was non-zero.
		if(this.shield == 0)
			return;

		int lifeAmount = multiply(1);
		this.shield-=lifeAmount;
		if(this.shield < 0)
			this.shield=0;
		
		EventBus.fire(new PlayerShieldChangedEvent());
	}
	
	/**
	 * Add to the current shield amount
	 * @param d
	 */
	public void addShield(double d) {
		// There is no floor here, so a negative d can push the shield below zero.
		int amount = multiply(d);
		this.shield+=amount;
	}
	
	/**
	 * Remove from shield immediately 
	 * @param d
	 */
	public void removeShield(double d) {
		int amount = multiply(d);
		this.shield-=amount;
		if(this.shield < 0)
			this.shield=0;
	}

	/**
	 * Get percent of missing health in value of 0-1
	 * @return
	 */
	public double getMissingLifePercent() {
		// An overheal gives a life percent above 1, which is clamped here to 0 missing.
		return Math.max(0, 1-getLifePercent());
	}
	

	public double getLifePercent() {
		// With a total of 0 or less, the result is 0 if life is also 0 or less, otherwise
		// Double.MAX_VALUE. Either way the missing percent becomes 0.
		if(totalLife <=0) {
			if(life<=0)
				return 0;
			return Double.MAX_VALUE;
		}
		return (double)life/(double)totalLife;
	}
	
	/**
	 * Picks the first slot that is empty, holds a removed entity, or holds an entity without a
	 * timer. When all five slots are busy it returns 0, so slot 0 gets reused.
	 */
	public int getVacantHitSplashPosition() {
		//Find an empty position for hit splash if available
		int selectedPosition = 0;
		for(int x=0;x<5;x++)
		{
			Entity hitSplash = this.hitSplashes[x];
			
			if(hitSplash==null)
			{
				selectedPosition=x;
				break;
			}

			if(hitSplash.isRemoved)
			{

				selectedPosition=x;
				break;
			}

			if(hitSplash.timerComponent==null)
			{
				selectedPosition=x;
				break;
			}
		}
		return selectedPosition;
	}
	
}
