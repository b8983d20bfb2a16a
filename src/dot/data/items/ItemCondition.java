/*
 * Four item condition states, in declaration order from Good to Broken.
 */
package dot.data.items;

public enum ItemCondition {
    Good,
    
    Worn,
    
    Damaged,
    
    Broken;
}
