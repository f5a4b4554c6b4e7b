package unnamed;

import quabevio.melvovio.databaseOptimization.viewModels.MigrationStepCallback;

import core.otFoundation.analytics.AnalyticsParam;

// Shared implementation of several single-method interfaces; `kind` selects the call that invoke makes:
//   0        analytics parameter
//   other    migration progress, halved when arg > 0
public final class CallbackDispatcher
		implements Callback {

	public final int kind;
	public final int arg;
    public final Object target;

    public CallbackDispatcher(int arg, MigrationStepCallback target) {
		// This constructor always selects the default migration branch.
		this.kind = 6;
		this.arg = arg;
		this.target = target;
	}

	public CallbackDispatcher(Object target, int arg, int kind) {
        this.kind = kind;
		this.target = target;
		this.arg = arg;
	}

	@Override
	public void invoke(Object obj) {
        int arg = this.arg;
		Object s = target;
		switch (kind) {
			case 0:
				// Kind 0 falls through no further because of the break.
				AnalyticsParam.addIntParam((String)s, (int)arg, (JsonObjectWrapper)obj);
			break;
			default: {
				Double progress = (Double)obj;
				// This read has no effect on the result.
				String ss = DailyReadingManager.dailyReadingTitle;
				MigrationStepCallback cb = (MigrationStepCallback)s;
			    // A positive arg halves the progress value, for example 0.8 becomes 0.4.
			    if (arg > 0)
				    cb.invoke(progress / 2);
				else
                    cb.invoke(progress);
			}
		}
	}
}
