/*
 * Shows annotation categories with a name and a summary line counting subcategories and
 * annotations. swapArray replaces an empty list with one blank Category, whose null category shows
 * the empty message instead. The summary is built as count and plural word for subcategories, the
 * localized "and", then count and plural word for annotations. Each part appears only when its
 * count is above zero, so the summary is empty when both counts are zero.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quabevio.melvovio.R;

import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoxMeasurePolicies;
import unnamed.AnnotationCategory;
import unnamed.ComposeSpacers;

public class CategoriesAdapter extends BetterArrayAdapter<Category> {

    public CategoriesAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    @Override
    public void bindView(View view, Context context, int position) {
        Category categoryModel = getItem(position);

        TextView tvFirstLine = (TextView) view.findViewById(R.id.firstLine);
        TextView tvSecondLine = (TextView) view.findViewById(R.id.secondLine);
        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        // A Category with no category object is the placeholder added by swapArray.
        if (categoryModel.otCategory == null) {
            tvFirstLine.setText(mContext.getString(R.string.annotations_empty));
            tvSecondLine.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        } else {
            TypedValue customImage = new TypedValue();
            // The icon background is resolved from a theme attribute, so it follows the current
            // theme.
            context.getTheme().resolveAttribute(R.attr.otCategoryIcon, customImage, true);
            iv.setBackgroundResource(customImage.resourceId);

            iv.setVisibility(View.VISIBLE);

            AnnotationCategory category = categoryModel.otCategory;
            tvFirstLine.setText(category.getStringAtColumnNamed("name"));
            tvSecondLine.setVisibility(View.VISIBLE);
            String subCatString = "";
            if (categoryModel.subCategoryCount > 0) {
                // When both counts are above zero, the localized "and" is appended here before the
                // annotation part.
                subCatString = "" + categoryModel.subCategoryCount + " " +
                        mContext.getResources().getQuantityString(R.plurals.subcategory, categoryModel.subCategoryCount);
                if (categoryModel.annotationCount > 0)
                    subCatString = ComposeSpacers.join(subCatString, " ").append(mContext.getString(R.string.sub_and)).append(" ").toString();
            }
            // With both counts zero the line is empty but stays visible.
            subCatString = (categoryModel.annotationCount > 0) ?
                    BoxMeasurePolicies.startBuilder(subCatString).append(categoryModel.annotationCount).append(" ")
                                .append(mContext.getResources().getQuantityString(R.plurals.annotation, categoryModel.annotationCount))
                            .toString() :
                    subCatString;
            tvSecondLine.setText(subCatString);
        }
    }

    @Override
    public void swapArray(List<Category> aArray) {
        // One blank Category stands in for an empty list so the empty message row is shown.
        if (aArray.size() == 0) {
            List<Category> list = new ArrayList<Category>();
            list.add(new Category());
            super.swapArray(list);
        } else {
            super.swapArray(aArray);
        }
    }
}
