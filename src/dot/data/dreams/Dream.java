/*
 * Holds a dream's key, its localizable text and a list of requirements that starts empty.
 */
package dot.data.dreams;

import dot.data.requirements.Requirement;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class Dream {

    public String key;
    public LocalizableText text;
    public ArrayList<Requirement> requirements = new ArrayList<>();

}
