package dot.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.calculator.Calculator;
import dot.data.calculator.CalculatorBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.immediateeffects.execution.ConditionalExecutionResult;
import dot.loading.loaders.LoadUtil;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;

public class CalculatorService {

	private final GameContextService service;

	// ===============================================
	// CONSTRUCTOR
	// ===============================================

	public CalculatorService(GameContextService service) {
		this.service = service;
	}


	// ===============================================
	// METHODS
	// ===============================================

	public double calculate(String calculatorKey, double defaultValue, Entity entity) {
		// A null result falls back to defaultValue, so this overload never returns null.
		Double result = this.calculate(calculatorKey, defaultValue, entity, null);
		if (result != null) {
			return result;
		}
		return defaultValue;
	}

	public Double calculate(String calculatorKey, Double defaultValue, Entity entity) {
		return this.calculate(calculatorKey, defaultValue, entity, null);
	}

	/**
	 * Calculates a value and returns it. The dynamic {@link Params} value with
	 * key "return_value" is returned. If the calculator is missing, has no
	 * conditional effect, or its chain exits, defaultValue is returned instead.
	 * 
	 * @param calculatorKey The calculator to parse.
	 * @param defaultValue  The value to be returned if the calculator does not
	 *                      run to completion.
	 * @param entity        The entity performing the calculation
	 * @param params        Params used to propagate data into the
	 *                      immediates.
	 * @return The value found on the dynamic Params with key 'return_value'
	 *         that is set by the calculator, or the defaultValue given.
	 */
	public Double calculate(String calculatorKey, Double defaultValue, Entity entity, Params params) {
		ImmediateEffectService immediateEffectService = this.service.immediateEffectService;

		// return_value is reset before every lookup, even when the calculator is missing. A value
		// from an earlier calculation therefore never carries over, and a chain that completes
		// without setting it yields 0.
		Params.saveDynamicParam("return_value", "0");
		Calculator calculator = CalculatorBank.instance.getSafeWithWarning(calculatorKey);
		if (calculator == null) {
			Logger.warning("Calculator '" + calculatorKey + "' not found.");
			return defaultValue;
		}
		ConditionalImmediateEffect e = calculator.conditionalEffect;
		if (e == null) {
			Logger.warning("Calculator '" + calculatorKey + "' has no conditional effect.");
			return defaultValue;
		}

		ConditionalExecutionResult result = immediateEffectService.executeConditional(e, entity, params);
		if (result.didExitChain) {
			return defaultValue;
		}
		Params dynamicParams = Params.getDynamicParams();
		if (dynamicParams == null) {
			return defaultValue;
		}
		// The default passed here is null, so defaultValue is not substituted at this point.
		return dynamicParams.getDouble("return_value", null, null);
	}

	/**
	 * @param calculatorData - The calculator code. ie.
	 *                       {C:calculator_key->params;}
	 * @param entity         - The entity performing the calculation
	 * @return The value returned by the calculator.
	 */
	public Double getValue(String calculatorData, Entity entity) {
		if (calculatorData == null) {
			return null;
		}
		calculatorData = calculatorData.trim();
		// Anything shorter than 5 characters returns null. "{C:a}" is the shortest accepted form.
		if (calculatorData.length() < 5) {
			return null;
		}
		// The order is: braces, then a trailing ';', then the "C:" prefix. "{C:dmg->x=1;}" becomes
		// "dmg->x=1", giving key "dmg" and params "x=1". Only the first "->" segment after the key
		// is used as params.
		calculatorData = Utils.stripEdgeCharacters(calculatorData, "{", "}");
		calculatorData = Utils.stripEdgeCharacters(calculatorData, null, ";");
		calculatorData = Utils.stripEdgeCharacters(calculatorData, "C:", null);
		ArrayList<String> parts = StringUtils.split(calculatorData, "->");
		String calculatorKey = parts.getFirst();
		String calculatorParamsStr = "";
		if (parts.size() > 1) {
			calculatorParamsStr = parts.get(1);
		}
		Params calculatorParams = LoadUtil.readParamsSafe(calculatorParamsStr);
		return this.calculate(calculatorKey, 0.0d, entity, calculatorParams);
	}





}
