/*
 * Binds annotations to two-line rows with an icon, and a null item shows the empty message
 * instead. The second line is the content cut to 200 characters, or for annotation type 4096 the
 * title of the document it belongs to. The icon gets a resource chosen from the type and icon
 * name, plus a background colour and alpha from the annotation's highlighter style, which is
 * loaded once and cached on the annotation itself.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ImageUtils;

import com.melvovio.bible.adapters.BetterArrayAdapter;

import core.otBook.library.otLibrary;

import unnamed.Annotation;
import unnamed.OtString;
import unnamed.LibraryProduct;
import unnamed.Highlighter;

public class AnnotationsAdapter extends BetterArrayAdapter<Annotation> {

    public AnnotationsAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    @Override
    public void bindView(View view, Context context, int position) {
        Annotation annotation = getItem(position);

        TextView tvFirstLine = (TextView) view.findViewById(R.id.firstLine);
        TextView tvSecondLine = (TextView) view.findViewById(R.id.secondLine);
        ImageView iv = (ImageView) view.findViewById(R.id.icon);

        // A null item hides the second line and the icon.
        if (annotation == null) {
            tvFirstLine.setText(R.string.annotations_empty);
            tvSecondLine.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        } else {
            tvFirstLine.setText(annotation.getTitle());
            OtString content = annotation.getStringAtColumnNamed("content");
            CharSequence secondLine = "";
            if (content != null) {
                if (content.value.length() > 200)
                    content = content.substring(0, 200);
                // notes show the title of the document they belong to
                if (annotation.getAnnotationType() == 4096) {
                    LibraryProduct document = otLibrary.Instance().getDocument(annotation.GetProductId());
                    // If the document is not found, the second line stays empty instead of falling
                    // back to the content.
                    if (document != null) {
                        secondLine = document.GetTitle();
                        if (secondLine == null) {
                            secondLine = document.GetTitle();
                            if (secondLine == null)
                                secondLine = content;
                        }
                    }
                } else {
                    secondLine = content;
                }
            }
            tvSecondLine.setText(secondLine);

            iv.setVisibility(View.VISIBLE);
            int imageRes = ImageUtils.getResourceForAnnotation(annotation.getAnnotationType(), annotation.getIconName(1).value);
            iv.setImageResource(imageRes);

            Highlighter hl = annotation.highlighter;
            // The first bind fetches the style and stores it on the annotation for later binds;
            // notifyEnabled is off around the first getColor call and set back to true after.
            if (hl == null) {
                hl = annotation.getStyle();
                annotation.highlighter = hl;
                if (hl != null) {
                    hl.notifyEnabled = false;
                    hl.getColor();
                    hl.notifyEnabled = true;
                }
            }
            if (hl != null) {
                iv.setBackgroundColor(hl.getColor().toColorInt());
                long alpha = hl.getInt64AtColumnNamed("intensity");
                // An intensity of zero or less is raised to 1 before it becomes the alpha.
                if (alpha <= 0) alpha = 1;
                iv.setAlpha(alpha);
            } else {
                // Clears any colour left on a recycled row.
                iv.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
