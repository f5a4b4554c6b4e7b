/*
 * A JUnit rule whose apply returns the Statement from b when kind is 0, and from c for every other
 * kind, passing base and description through unchanged.
 */
package unnamed;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public final class ComposeRuleSelector implements TestRule {
  public final int kind;

  @Override
  public final Statement apply(Statement base, Description description) {
    switch (kind) {
      case 0:
        return AndroidComposeTestRule_androidKt.b(base, description);

      default:
        return AndroidComposeTestRule_androidKt.c(base, description);
    }
  }

  public ComposeRuleSelector(int kind) {
    this.kind = kind;
  }
}
