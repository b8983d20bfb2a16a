/*
 * Holds a list of recipe XML entries that starts empty.
 */
package dot.loading.fileloader;

import dot.loading.xml.recipes.RecipeXml;

import java.util.ArrayList;
import java.util.List;

public class DataFileAfterLoad {

    public List<RecipeXml> recipes = new ArrayList<>();

}
