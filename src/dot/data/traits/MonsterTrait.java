/*
 * Plain data for one monster trait: its key, its display strings and their localizable forms.
 */
package dot.data.traits;

import dalrovel.localization.LocalizableText;

public class MonsterTrait
{
    public String key;
    public String name;
    public String icon;
    public String description;
    
    public LocalizableText nameText;
    public LocalizableText descriptionText;
}
