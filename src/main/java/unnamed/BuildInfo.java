package unnamed;

public class BuildInfo extends ComparableObject {
  public final OtString buildId;
  public OtString version;

  public BuildInfo() {
    new OtString("ff41716\u0000".toCharArray());
    this.buildId = new OtString("3d9b36e\u0000".toCharArray());
    this.version = new OtString("7.18.6.0\u0000".toCharArray());
    new OtString("1\u0000".toCharArray());
    new OtString("Tuesday, July 22, 2025 at 14:12:50\u0000".toCharArray());
    new OtString("?\u0000".toCharArray());
  }

  @Override
  public final void finalize() {
    this.version = null;
  }
}
