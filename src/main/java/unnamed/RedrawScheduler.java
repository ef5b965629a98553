/*
 * Tracks whether Flutter UI is on screen for one FlutterJNI and forwards memory-trim signals. The
 * constructor registers its own FrameBudget as a display listener and a process lifecycle
 * observer, so events arrive as soon as it is built. Trim listeners are held by weak reference and
 * pruned once cleared, and detachFromSurface tears down the surface and resets the display flag.
 */
package unnamed;

import android.os.Handler;
import android.view.Surface;

import androidx.lifecycle.ProcessLifecycleOwner;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.TextureRegistry.OnTrimMemoryListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public final class RedrawScheduler
{
	public final ArrayList surfaceListeners;
	public final HashSet weakListeners;
	public final FrameBudget uiListener;
	public final FlutterJNI flutterJNI;
	public Surface surface;
	public final Handler handler;
	/** Whether Flutter UI is currently believed to be displayed. */
	public boolean isDisplayingFlutterUi = false;

	public RedrawScheduler(FlutterJNI flutterJNI)
	{
		new AtomicLong(0L);
		HashSet<WeakReference<OnTrimMemoryListener>> listeners = new HashSet<>();
		// The no-argument Handler binds to the constructing thread's looper, so construction needs
		// a thread that has one.
		this.handler = new Handler();
		this.weakListeners = listeners;
		this.surfaceListeners = new ArrayList();
		this.uiListener = new FrameBudget(1, this);
		this.flutterJNI = flutterJNI;
		flutterJNI.addIsDisplayingFlutterUiListener(uiListener);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new RendererLifecycleObserver(this));
	}

	/**
	 * Adds an {@code isDisplayingFlutterUiListener} to {@code flutterJNI} and notifies it right away
	 * when Flutter UI is already displayed.
	 */
	public final void addIsDisplayingListener(FlutterUiListener listener)
	{
		flutterJNI.addIsDisplayingFlutterUiListener(listener);
		// A listener added while the UI is already shown is told at once, since it would not see
		// the earlier event.
		if (isDisplayingFlutterUi)
		{
			listener.onFlutterUiDisplayed();
		}
	}

	/** Forwards the trim level to every live listener and drops cleared references. */
	public final void onTrimMemory(int level)
	{
		Iterator<WeakReference<OnTrimMemoryListener>> iterator = weakListeners.iterator();
		while (iterator.hasNext())
		{
			OnTrimMemoryListener trimMemoryListener = (OnTrimMemoryListener) ((WeakReference) iterator.next()).get();
			if (trimMemoryListener != null)
			{
				trimMemoryListener.onTrimMemory(level);
			}
			else
			{
				iterator.remove();
			}
		}
	}

	public final void removeIsDisplayingListener(FlutterUiListener listener)
	{
		flutterJNI.removeIsDisplayingFlutterUiListener(listener);
	}

	public final void detachFromSurface()
	{
		// Without a surface the call does nothing, so a second detach does not call
		// onSurfaceDestroyed again.
		if (surface != null)
		{
			flutterJNI.onSurfaceDestroyed();
			if (isDisplayingFlutterUi)
			{
				uiListener.onFlutterUiNoLongerDisplayed();
			}
			isDisplayingFlutterUi = false;
			surface = null;
		}
	}
}
