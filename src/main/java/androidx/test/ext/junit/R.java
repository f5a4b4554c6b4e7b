package androidx.test.ext.junit;

public final class R {
  private R() {
  }

  public static final class id {
    public static final int view_tree_lifecycle_owner = 0x7f0a0610;

    private id() {
    }
  }

  public static final class style {
    public static final int WhiteBackgroundDialogTheme = 0x7f15034c;

    public static final int WhiteBackgroundTheme = 0x7f15034d;

    private style() {
    }
  }
}
