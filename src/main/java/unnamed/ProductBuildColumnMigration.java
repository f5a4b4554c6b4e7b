/*
 * Version 3 task that adds a TEXT column named productBuild to main.read_ranges, main.image_usage
 * and main.read_xrefs. It runs all three ALTER statements in one Execute call and returns the
 * boolean that Execute gives.
 */
package unnamed;

public class ProductBuildColumnMigration extends ComparableObject implements VersionedTask {
    public final int GetVersion(){
        return 3;
    }
    public final boolean Run(DatabaseConnection context){
        LazyValue columnFactoryA = ReadRangesRecord.factory;
        LazyValue columnFactoryB = ImageUsageRecord.imageUsageCache;
        LazyValue columnFactoryC = ReadXrefRecord.factory;
        String sql = String.format("            ALTER TABLE main.%1$s ADD COLUMN \"%4$s\" TEXT;             ALTER TABLE main.%2$s ADD COLUMN \"%4$s\" TEXT;             ALTER TABLE main.%3$s ADD COLUMN \"%4$s\" TEXT;","read_ranges", "image_usage", "read_xrefs", "productBuild");
        return context.Execute(sql);
    }



}
