/*
 * Declares what a host offers to the fragments it holds: stack-style push, pop, replace, peek and
 * count calls, plus access to the toolbar container, an anchor view, the focused fragment and a
 * volume handler.
 */
package quabevio.melvovio.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.interfaces.VolumeHandler;

public interface OTFragmentContainerInterface
{
   ToolBarContainer getToolBarContainter();

   View getAnchor();

   void setFocused(final Fragment fragment);

   Fragment getFocused();

   void popToRoot(Fragment fragment);

   void setVolumeHandler(VolumeHandler volumeHandler);

   void push(Class<?> cls, Bundle b, final Fragment current);

   void pop(Fragment current);

   void pop();

   void popAll();

   void popAllInWin1();

   void popAllInWin2();

   int numberElements();

   Fragment peek(int index);

   void replace(Fragment current, Class<?> cls, Bundle b);

}
