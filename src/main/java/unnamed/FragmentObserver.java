/*
 * Routes observed changes to one of three fragment handlers, chosen by a kind fixed at
 * construction. Kind 0 passes a ReadingPlan to the reading-plan status fragment, and kind 1 passes
 * an Integer to the store fragment's wish-list badge handler. Any other kind passes StoreHomeData
 * to the store home fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import quabevio.melvovio.fragments.nrp.ReadingPlan;
import quabevio.melvovio.fragments.nrp.ReadingPlanStatusFragment;
import quabevio.melvovio.store.data.StoreHomeData;
import quabevio.melvovio.store.fragments.StoreFragment;
import quabevio.melvovio.store.fragments.StoreHomeFragment;

public final class FragmentObserver
  implements Observer
{
  public final int kind;
  public final Fragment owner;
  
  public FragmentObserver(Fragment owner, int kind)
  {
    this.kind = kind;
    this.owner = owner;
  }
  
  @Override
  public final void onChanged(Object obj)
  {
    int kind = this.kind;
    Fragment fragment = this.owner;
    
    switch (kind) {
      default: 
        StoreHomeFragment.onDataLoaded((StoreHomeFragment)fragment, (StoreHomeData)obj);
        return;
      case 1: 
        ((StoreFragment)fragment).handleWishListBadgeChanged((Integer)obj);
        return;
      case 0: 
        ReadingPlanStatusFragment.onPlanLoaded((ReadingPlanStatusFragment)fragment, (ReadingPlan)obj);
    }
  }
}
