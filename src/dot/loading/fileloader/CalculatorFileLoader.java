/*
 * Loads calculators from XML, pairing each key, passed through removeWhitespace, with a
 * conditional effect parsed by LoadUtil.readConditionalEffect, and registers them in
 * CalculatorBank. load() reads a whole file through either the outside path or the cache, while
 * load(CalculatorXml) handles a single entry.
 */
package dot.loading.fileloader;

import dot.data.calculator.Calculator;
import dot.data.calculator.CalculatorBank;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.calculators.CalculatorXml;
import dot.loading.xml.calculators.CalculatorsXml;

import dalrovel.StringUtils;

public class CalculatorFileLoader implements IFileLoader {

    /**
     * Null when built with the no-argument constructor.
     */
    private String file;

    public CalculatorFileLoader(String file) {
        this.file = file;
    }

    public CalculatorFileLoader() {
    }

    public String getFile() {
        return file;
    }

    public void load() {
        CalculatorsXml data = null;

        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + file, CalculatorsXml.class);
        } else {
            data = CacheLoadUtil.<CalculatorsXml>loadXmlFile(file, CalculatorsXml.class);
        }

        // Entries are registered one at a time in file order.
        for (CalculatorXml calculatorXml : data.calculators) {
            load(calculatorXml);
        }
    }

    public void load(CalculatorXml calculatorXml) {
        Calculator calculator = new Calculator();

        calculator.key = StringUtils.removeWhitespace(calculatorXml.key);
        // Parsing the effect is left to LoadUtil, and its result is stored as returned.
        calculator.conditionalEffect = LoadUtil.readConditionalEffect(calculatorXml.effect);

        CalculatorBank.instance.put(calculator.key, calculator);
    }
}
