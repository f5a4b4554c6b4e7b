/*
 * Keeps CSS rules in two places: a list in the order they were added and a map keyed by selector.
 * AddRule writes to both. When a selector repeats, the map keeps only the newest rule, so
 * GetRuleWithSelector returns that one. ToOTString renders from the list.
 */
package core.otFoundation.css;

import core.otFoundation.logging.otLogger;

import java.util.ArrayList;

import unnamed.MutableText;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.TypedMap;
import unnamed.ComparableObject;

public class otStylesheet extends ComparableObject {

	protected ObjectList2 mRules = new ObjectList2(otCSSRule.class);
	protected TypedMap mRuleDict = new TypedMap(otCSSRule.class);

	public otCSSRule GetRuleWithSelector(OtString selector) {
		return (otCSSRule) mRuleDict.getValue(selector);
	}

	public otCSSRule GetRuleWithSelector(String selector) {
		return GetRuleWithSelector(new OtString(selector));
	}

	public static OtString GetBodySelector() {
		return new OtString("body article");
	}

	public static OtString GetFontSelector() {
		return new OtString("body");
	}

	/**
	 * The list gets the rule before the map entry is checked or replaced.
	 */
	public void AddRule(otCSSRule rule) {

		mRules.addItem(rule);

		otCSSRule existingRule = (otCSSRule) mRuleDict.getValue(rule.GetSelector());
		// A warning is logged only if the rule being replaced has properties. An empty rule is
		// replaced without a warning.
		if (existingRule != null && existingRule.GetNumberOfProperties() > 0) {

			otLogger.Instance().LogWarning("Replacing CSS rule: " + existingRule.ToOTString().value);
			otLogger.Instance().LogWarning("With rule: " + rule.ToOTString().value);

		}

		mRuleDict.put(rule.GetSelector(), rule);
	}

	@Override
	public OtString ToOTString() {

		MutableText output = new MutableText();

		// Rules appear in the order they were added, each followed by a blank line.
		for (otCSSRule rule : (ArrayList<otCSSRule>) mRules.items) {
			output.appendOTString(rule.ToOTString());
			output.appendString("\n\n");
		}

		return new OtString(output);

	}


}
