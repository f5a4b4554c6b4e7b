/*
 * Hands a Boolean result to a DRMDialogFragment: kind 0 passes the flag to
 * onRegistrationCompleted, and any other kind passes it to launchDocumentUpdate. A non-Boolean
 * argument throws ClassCastException at the cast, while null is passed through.
 */
package unnamed;

import quabevio.melvovio.dialogs.DRMDialogFragment;

public final class DrmDialogCallback implements Callback
{
  public final int kind;
  public final DRMDialogFragment fragment;

  public DrmDialogCallback(DRMDialogFragment frag, int i)
  {
    kind = i;
    fragment = frag;
  }

  @Override
  public final void invoke(Object p0)
  {
    DRMDialogFragment frag = fragment;
    Boolean flag = (Boolean)p0;

    switch(kind)
    {
    case 0:
      DRMDialogFragment.onRegistrationCompleted(frag, flag);
      break;

    default:
      DRMDialogFragment.launchDocumentUpdate(frag, flag);
      break;
    }
  }
}
