/*
 * Predicate bound to a SplitPairRule that tests an android.util.Pair with EmbeddingAdapter.a for
 * kind 0, or EmbeddingAdapter.h for any other kind.
 */
package unnamed;

import android.util.Pair;

import androidx.window.embedding.EmbeddingAdapter;
import androidx.window.embedding.SplitPairRule;
import androidx.window.extensions.core.util.function.Predicate;

public final class SplitPairPredicate2 implements Predicate {
	public final int kind;

	public final SplitPairRule rule;

	public SplitPairPredicate2(SplitPairRule rule, int kind) {
		this.kind = kind;
		this.rule = rule;
	}

	@Override
	public final boolean test(Object param1) {
		switch (kind) {
			case 0:
				return EmbeddingAdapter.a(rule, (Pair) param1);
			default:
				return EmbeddingAdapter.h(rule, (Pair) param1);
		}
	}
}
