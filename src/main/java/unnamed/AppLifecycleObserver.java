/*
 * Process-wide observer that relays the app's resume and stop lifecycle events to registered
 * ResumeSuspendListener objects held through weak references. The single instance is created
 * lazily through getInstance; its constructor builds the listener list and then schedules, on the
 * main thread, an AddObserverTask carrying the process lifecycle and itself. One lock guards the
 * list: addListener writes under it, and each event gathers the live listeners under it and calls
 * them after releasing it.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import core.otFoundation.application.android.IoC;

import java.util.ArrayList;

public class AppLifecycleObserver extends ComparableObject implements DefaultLifecycleObserver
{
  public final WeakReferenceList listeners;
  public final Object lock = new Object();
  
  public static AppLifecycleObserver getInstance()
  {
    return (AppLifecycleObserver) instance.get();
  }

  public static final LazyValue instance;

  static
  {
    instance = new LazyValue(new ObjectFactory2(14));
  }

  public final void addListener(ResumeSuspendListener listener)
  {
    synchronized (this.lock)
    {
      this.listeners.addReference(listener);
    }
  }

  @Override
  public final void onResume(LifecycleOwner owner)
  {
    ObjectList2 list;
    synchronized (this.lock)
    {
      list = this.listeners.getLiveObjects();
    }
    for (ResumeSuspendListener listener : (ArrayList<ResumeSuspendListener>) list.items)
    {
      listener.OnResume();
    }
  }

  @Override
  public final void onStop(LifecycleOwner owner)
  {
    // Every listener gets the same shared CancelToken.INSTANCE rather than a fresh token.
    CancelToken token = CancelToken.INSTANCE;
    ObjectList2 list;
    synchronized (this.lock)
    {
      list = this.listeners.getLiveObjects();
    }
    for (ResumeSuspendListener listener : (ArrayList<ResumeSuspendListener>) list.items)
    {
      listener.OnSuspend(token);
    }
  }

  public AppLifecycleObserver()
  {
    this.listeners = new WeakReferenceList(ResumeSuspendListener.class);
    Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
    IoC.Graph().ThreadDelegate().runInMainThread(new AddObserverTask(lifecycle, this));
  }
}
