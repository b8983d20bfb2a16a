package wiki;

import freemarker.template.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateWikiGuide 
{
	/**
	 * Generates all guide-related pages
	 */
	public static void generateGuidePages(Configuration cfg) 
	{
	    // Each page method catches its own exceptions, so one failed page does not stop the rest.
	    // The summary line below is printed even when some page failed.
	    try {
	        // Create guide directory
	        CreateWikiUtil.createDirectory("guide");
	        
	        // Generate main guide page
	        generateMainGuidePage(cfg);
	        
	        // Generate sub-pages
	        generateGettingStartedPage(cfg);
	        generateCombatPage(cfg);
	        generateLevelingPage(cfg);
	        generateTodoPage(cfg);
	        System.out.println("Generated all guide pages");
	    } 
	    catch (Exception e) 
	    {
	        System.err.println("Failed to generate guide pages:");
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Generates the main guide index page
	 */
	private static void generateMainGuidePage(Configuration cfg) 
	{
	    Map<String, Object> dataModel = new HashMap<>();
	    dataModel.put("wikiRoot", "../../");
	    dataModel.put("currentPage", "guide");
	    // An empty parent marks the guide index as top level. Sub-pages built by
	    // createGuidePageDataModel use "guide" instead.
	    dataModel.put("currentPageParent", "");
	    dataModel.put("currentPageTitle", "Guide");
	    
	    // Breadcrumbs
	    ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
	    HashMap<String, Object> homeMap = new HashMap<>();
	    homeMap.put("title", "Home");
	    homeMap.put("url", "../");
	    breadcrumbs.add(homeMap);
	    
	    HashMap<String, Object> guideMap = new HashMap<>();
	    guideMap.put("title", "Guide");
	    // An empty url marks the last breadcrumb as the current page.
	    guideMap.put("url", "");
	    breadcrumbs.add(guideMap);
	    
	    dataModel.put("breadcrumbs", breadcrumbs);
	    
	    try {
	        CreateWikiUtil.processTemplate(cfg, "guide.ftl", "guide/index.html", dataModel);
	        System.out.println("Generated main guide page");
	    }
	    catch (Exception e) {
	        System.err.println("Failed to generate main guide page:");
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Generates the Getting Started guide page
	 */
	private static void generateGettingStartedPage(Configuration cfg) 
	{
	    // This page is written one directory below the guide index, hence "../../../".
	    Map<String, Object> dataModel = createGuidePageDataModel("guide-getting-started", "Getting Started", "../../../");
	    
	    try {
	        // Ensure directory exists before creating file
	        CreateWikiUtil.createDirectory("guide/getting_started");
	        
	        // The subdirectory is created first, so the template has somewhere to write.
	        CreateWikiUtil.processTemplate(cfg, "guide_getting_started.ftl", "guide/getting_started/index.html", dataModel);
	        System.out.println("Generated Getting Started guide page");
	    }
	    catch (Exception e) {
	        System.err.println("Failed to generate Getting Started guide page:");
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Generates the Combat guide page
	 */
	private static void generateCombatPage(Configuration cfg) 
	{
	    Map<String, Object> dataModel = createGuidePageDataModel("guide-combat", "Combat", "../../../");
	    
	    try {
	        // Ensure directory exists before creating file
	        CreateWikiUtil.createDirectory("guide/combat");
	        
	        CreateWikiUtil.processTemplate(cfg, "guide_combat.ftl", "guide/combat/index.html", dataModel);
	        System.out.println("Generated Combat guide page");
	    }
	    catch (Exception e) {
	        System.err.println("Failed to generate Combat guide page:");
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Generates the Todo page
	 */
	private static void generateTodoPage(Configuration cfg) 
	{
	    Map<String, Object> dataModel = createGuidePageDataModel("todo", "Todo", "../../");
	    
	    try {
	        // Ensure directory exists before creating file
	        CreateWikiUtil.createDirectory("todo");
	        
	        CreateWikiUtil.processTemplate(cfg, "todo.ftl", "todo/index.html", dataModel);
	        System.out.println("Generated Todo page");
	    }
	    catch (Exception e) {
	        System.err.println("Failed to generate Todo page:");
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Generates the Leveling guide page
	 */
	private static void generateLevelingPage(Configuration cfg) 
	{
	    Map<String, Object> dataModel = createGuidePageDataModel("guide-leveling", "Leveling", "../../../");
	    
	    try {
	        // Ensure directory exists before creating file
	        CreateWikiUtil.createDirectory("guide/leveling");
	        
	        CreateWikiUtil.processTemplate(cfg, "guide_leveling.ftl", "guide/leveling/index.html", dataModel);
	        System.out.println("Generated Leveling guide page");
	    }
	    catch (Exception e) {
	        System.err.println("Failed to generate Leveling guide page:");
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Creates a data model for a guide page
	 */
	private static Map<String, Object> createGuidePageDataModel(String pageId, String pageTitle, String wikiRoot) 
	{
	    // Builds the trail Home, Guide, page for every caller. wikiRoot reaches the folder above
	    // the wiki, so the home page is one level less, and the guide index is below it. The final
	    // crumb has an empty url.
	    String homeUrl = wikiRoot.substring("../".length());
	    Map<String, Object> dataModel = new HashMap<>();
	    dataModel.put("wikiRoot", wikiRoot);
	    dataModel.put("currentPage", pageId);
	    dataModel.put("currentPageParent", "guide");
	    dataModel.put("currentPageTitle", pageTitle);
	    
	    // Breadcrumbs
	    ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
	    HashMap<String, Object> homeMap = new HashMap<>();
	    homeMap.put("title", "Home");
	    homeMap.put("url", homeUrl);
	    breadcrumbs.add(homeMap);
	    
	    HashMap<String, Object> guideMap = new HashMap<>();
	    guideMap.put("title", "Guide");
	    guideMap.put("url", homeUrl + "guide/");
	    breadcrumbs.add(guideMap);
	    
	    HashMap<String, Object> pageMap = new HashMap<>();
	    pageMap.put("title", pageTitle);
	    pageMap.put("url", "");
	    breadcrumbs.add(pageMap);
	    
	    dataModel.put("breadcrumbs", breadcrumbs);
	    
	    return dataModel;
	}
}
