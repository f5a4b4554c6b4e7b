/*
 * Source of the build id and bundled product ids that otAndroidApplication reports.
 */
package core.otFoundation.application.android;

import java.util.List;

public interface IAppIdProvider
{
    public List<Long> getBundledProductIds();

    public String getBuildID();
}
