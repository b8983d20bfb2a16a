/*
 * Maps normalized text, called a lemma here, to its set of tokens, and compares texts by those
 * sets. load builds the map once from two JSON files in a data directory. Every query then
 * normalizes its text with LocalizationSupportUtil.normalizeRemoveFormat and looks the result up,
 * so map keys must be stored in that normalized form. Blank text counts as having no tokens.
 */
package dot.deployment.localization;

import com.fasterxml.jackson.core.type.TypeReference;

import dalrovel.Utils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class TextTokenization
{
	private HashMap<String, HashSet<String>> tokenMap;
	
	private TextTokenization(HashMap<String, HashSet<String>> tokenMap)
	{
		this.tokenMap = tokenMap;
	}
	
	public static TextTokenization load(Path dataDirPath) throws IOException
	{
		Path path = dataDirPath;
		
		// glossary token map
		path = dataDirPath.resolve("lemma_glossary_token.json");
		HashMap<String, HashSet<String>> glossaryTokenMap = LocalizationSupportUtil.readFromJson(path, new TypeReference<HashMap<String, HashSet<String>>>() {});
		HashMap<String, HashSet<String>> tokenMap = glossaryTokenMap;
		
		// text token map
		path = dataDirPath.resolve("lemma_text_token.json");
		Map<String, HashSet<String>> textTokenMap = LocalizationSupportUtil.readFromJson(path, new TypeReference<Map<String, HashSet<String>>>() {});
		for(var entry : textTokenMap.entrySet())
		{
			var lemma = entry.getKey();
			var tokenSet = entry.getValue();
			
			var existingTokenSet = tokenMap.get(lemma);
			// Glossary entries were put in first and take precedence: a text entry for the same
			// lemma is skipped, and one with a different set reaches Utils.NOT_IMPLEMENTED_YET.
			if(existingTokenSet != null)
			{
				if( ! existingTokenSet.equals(tokenSet))
				{
					Utils.NOT_IMPLEMENTED_YET();
				}
				continue;
			}
			
			tokenMap.put(lemma, tokenSet);
		}
		
		TextTokenization result = new TextTokenization(tokenMap);
		return result;
	}
	
	/**
	 * Returns the union of the token sets of each item's normalized text, skipping items whose
	 * text is blank.
	 */
	public <T> HashSet<String> getTokenSet(Iterable<T> iterable, Function<T, String> textGetter)
	{
		HashSet<String> tokenSet = new HashSet<>();
		for(var object : iterable)
		{
			String text = textGetter.apply(object);
			
			String lemma = LocalizationSupportUtil.normalizeRemoveFormat(text);
			if(lemma.isBlank()) continue;
			
			var textTokenSet = tokenMap.get(lemma);
			if(textTokenSet == null)
			{
				Utils.NOT_IMPLEMENTED_YET();
			}
			tokenSet.addAll(textTokenSet);
		}
		return tokenSet;
	}
	
	public boolean checkDisjointness(String text, Set<String> tokenSet)
	{
		String lemma = LocalizationSupportUtil.normalizeRemoveFormat(text);
		// Blank text has no tokens, so it shares none with tokenSet.
		if(lemma.isBlank()) return true;
		
		var textTokenSet = tokenMap.get(lemma);
		if(textTokenSet == null)
		{
			Utils.NOT_IMPLEMENTED_YET();
		}
		
		boolean result = Collections.disjoint(textTokenSet, tokenSet);
		return result;
	}
	
	/**
	 * The score is the shared token count divided by the sum of both set sizes, so it ranges from
	 * 0 to 0.5. {a,b} against {b,c} gives 1/4 = 0.25, identical {a,b} sets give 2/4 = 0.5, and two
	 * empty sets give 0.0/0, which is NaN.
	 */
	public double similarity(String text, Set<String> tokenSet)
	{
		String lemma = LocalizationSupportUtil.normalizeRemoveFormat(text);
		if(lemma.isBlank()) return 0.0;
		
		var textTokenSet = tokenMap.get(lemma);
		if(textTokenSet == null)
		{
			Utils.NOT_IMPLEMENTED_YET();
		}
		
		int sizeTokenSet = tokenSet.size();
		int sizeTextTokenSet = textTokenSet.size();
		
		Set<String> smallerSet = null;
		Set<String> largerSet = null;
		// Lookups run over the smaller set against the larger one, so the loop's length is the
		// smaller size.
		if(sizeTextTokenSet < sizeTokenSet)
		{
			smallerSet = textTokenSet;
			largerSet = tokenSet;
		}
		else
		{
			smallerSet = tokenSet;
			largerSet = textTokenSet;
		}

		int intersectionSize = 0;
		for(var token : smallerSet)
		{
			if(largerSet.contains(token))
			{
				++intersectionSize;
			}
		}
		
		double result = (double)intersectionSize / (sizeTokenSet + sizeTextTokenSet);
		return result;
	}
}
