/*
 * Declares what each fragment in this package provides to its host: binding to a container, a
 * title and optional toolbar, back handling, show and hide, configuration changes, its target
 * container, and which kind of host it sits in.
 */
package quabevio.melvovio.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public interface OTFragmentInterface
{
   // Interface methods.
   void setContainer(OTFragmentContainerInterface oi);
   OTFragmentContainerInterface getContainer();
   String getTitle();
   RelativeLayout getOverrideToolBar();
   void onBackPressed();
   int getTargetContainer();
   View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
   void reset();
   void configurationChanged(Configuration c);
   void onShow();
   void onHide();
   Rect getMeasuredSize();

   int getType();
   boolean getStackVisibility();

   boolean inPopup();
   boolean inActivity();
   boolean inDialog();
}
