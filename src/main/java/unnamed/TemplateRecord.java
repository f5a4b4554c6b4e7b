/*
 * Settings backed by a JSON source that identify a template by its template_id and title, used to
 * decide when two records refer to the same template.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public class TemplateRecord extends SourceBackedSettings
{
    public final boolean isSameTemplate(final TemplateRecord templateRecord) {
        // Null is never the same template. Otherwise identity counts as a match, as does an equal
        // template_id together with equal "title" values, where two null titles count as equal.
        return templateRecord != null && (templateRecord == this || (templateRecord.getTemplateId() == this.getTemplateId() && (templateRecord.resolvePath("title") == this.resolvePath("title") || StringUtils.equals(templateRecord.resolvePath("title"), this.resolvePath("title")))));
    }
    
    public final long getTemplateId() {
        long long1;
        // Without a source, the id is 0.
        if (this.source == null) {
            long1 = 0L;
        }
        else {
            long1 = ((JsonObjectWrapper)this.source).getLong("template_id");
        }
        return long1;
    }
    
    @Override
    public final boolean IsEqual(final ComparableObject comparableObject) {
        return this.isSameTemplate(asType(comparableObject, TemplateRecord.class));
    }
    
    public TemplateRecord(final Listener listener) {
        super(listener);
    }
}
