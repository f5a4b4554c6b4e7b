/*
 * Holds an experiment number and a variant number, set once in the constructor and read back
 * through two getters.
 */
package core.otFoundation.analytics;

import unnamed.ComparableObject;

public class otExperimentVariantChangedEventArgs extends ComparableObject {

    private int _experiment;
    private int _variant;

    public otExperimentVariantChangedEventArgs(int experiment, int variant) {
        _experiment = experiment;
        _variant = variant;
    }

    public int GetExperiment() {
        return _experiment;
    }

    public int GetVariant() {
        return _variant;
    }
}
