/*
 * Routes back-gesture callbacks to either a fragment manager or a Flutter fragment, switching on
 * `kind` in every override. For the fragment manager, `onStart` finishes any pending transition
 * record, and `handleOnBackProgressed` passes the gesture event to the special-effects controllers
 * of containers in that transition. `onStop` runs each collected controller's pending work. The
 * Flutter branch reacts only to a completed back press.
 */
package unnamed;

import android.view.ViewGroup;

import io.flutter.embedding.android.FlutterFragment;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Kind 0 drives back handling for a FragmentManagerImpl, and kind 1 only forwards a completed back to
 * a FlutterFragment. The super flags differ: false for kind 0, true for kind 1.
 */
public final class FragmentBackCallback extends BackPressedCallback {
    /**
     * Fixed by the constructor that ran. `target`'s runtime type must match it for the casts in
     * each branch.
     */
    public final int kind;
    public final Object target;

    public FragmentBackCallback(FragmentManagerImpl fragmentManager) {
        super(false);
        this.kind = 0;
        this.target = fragmentManager;
    }

    public FragmentBackCallback(FlutterFragment flutterFragment) {
        super(true);
        this.kind = 1;
        this.target = flutterFragment;
    }

    @Override
    public void onStart() {
        switch (this.kind) {
            case 0: {
                // Debug-level check (3). When it passes, only the manager's `toString` runs and
                // its result is not used.
                boolean loggable = FragmentManagerImpl.isLoggable(3);
                FragmentManagerImpl fragmentManager = (FragmentManagerImpl) this.target;
                if (loggable) {
                    Objects.toString(fragmentManager);
                }
                TransitionRecord transitionRecord = fragmentManager.pendingTransition;
                if (transitionRecord != null) {
                    transitionRecord.dirty = false;
                    transitionRecord.finish(false);
                    fragmentManager.cancelPending();
                    throw null;
                }
                fragmentManager.pendingTransition = null;
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 0: {
                boolean loggable = FragmentManagerImpl.isLoggable(3);
                FragmentManagerImpl fragmentManager = (FragmentManagerImpl) this.target;
                if (loggable) {
                    Objects.toString(fragmentManager);
                }
                fragmentManager.cancelPending();
                throw null;
            }
            // Kind 1 hands the completed back press to the Flutter fragment. Start, progress and
            // stop do nothing for it.
            default:
                ((FlutterFragment) this.target).onBackPressed();
                return;
        }
    }

    @Override
    public void handleOnBackProgressed(BackEventCompat backEventCompat) {
        switch (this.kind) {
            case 0: {
                // Progress uses verbose level 2, while the other callbacks check level 3.
                boolean loggable = FragmentManagerImpl.isLoggable(2);
                FragmentManagerImpl fragmentManager = (FragmentManagerImpl) this.target;
                if (loggable) {
                    Objects.toString(fragmentManager);
                }
                // Without a pending transition, the progress event is ignored.
                if (fragmentManager.pendingTransition != null) {
                    // Wraps the single pending record in a list and reads element 0, so only that
                    // record's entries are visited.
                    ArrayList arrayList = new ArrayList(Collections.singletonList(fragmentManager.pendingTransition));
                    HashSet hashSet = new HashSet();
                    for (TransitionInfo transitionInfo : (ArrayList<TransitionInfo>) ((TransitionRecord) arrayList.get(0)).entries) {
                        Fragment fragment = transitionInfo.fragment;
                        // An entry without a fragment, or whose fragment has no container view,
                        // contributes no controller.
                        if (fragment != null) {
                            ViewGroup viewGroup = fragment.mContainer;
                            if (viewGroup != null) {
                                // The `HashSet` means a controller returned for several entries is
                                // visited once.
                                hashSet.add(SpecialEffectsController.getOrCreate(viewGroup, fragmentManager));
                            }
                        }
                    }
                    for (SpecialEffectsController specialEffectsController : (HashSet<SpecialEffectsController>) hashSet) {
                        specialEffectsController.getClass();
                        FragmentManagerImpl.isLoggable(2);
                        ArrayList operations = specialEffectsController.operations;
                        // Pools the effects of every operation in this controller. `toSet` then
                        // `toList` removes repeats while keeping first-seen order, so an effect
                        // shared by several operations runs once.
                        ArrayList allEffects = new ArrayList();
                        for (TransitionState transitionState : (ArrayList<TransitionState>) operations) {
                            CollectionsKt.addAll(allEffects, transitionState.effects);
                        }
                        List effects = CollectionsKt.toList(CollectionsKt.toSet(allEffects));
                        int count = effects.size();
                        // Every distinct effect receives the same `backEventCompat`.
                        for (int i = 0; i < count; i++) {
                            ((Operation) effects.get(i)).execute(backEventCompat);
                        }
                    }
                    Iterator it = fragmentManager.pendingQueue.iterator();
                    if (it.hasNext()) {
                        it.next().getClass();
                        throw new ClassCastException();
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onStop() {
        switch (this.kind) {
            case 0: {
                boolean loggable = FragmentManagerImpl.isLoggable(3);
                FragmentManagerImpl fragmentManager = (FragmentManagerImpl) this.target;
                if (loggable) {
                    Objects.toString(fragmentManager);
                }
                // Pending work runs on every controller from `collectControllers` before the
                // manager's state checks below.
                for (SpecialEffectsController specialEffectsController : (HashSet<SpecialEffectsController>) fragmentManager.collectControllers()) {
                    specialEffectsController.executePending();
                }
                // The message distinguishes a destroyed manager from one never attached to a host.
                if (fragmentManager.destroyed) {
                    throw new IllegalStateException("FragmentManager has been destroyed");
                }
                throw new IllegalStateException("FragmentManager has not been attached to a host.");
            }
            default:
                return;
        }
    }
}
