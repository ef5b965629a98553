/*
 * Finishes a fragment animation effect when its animator ends. It releases the view from the
 * container's transition, and for a reversed animation it applies the operation's final state to
 * the view. It then marks the effect complete on the context holder's operation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.SpecialEffectsController;

import java.util.Objects;

public final class TransitionEndListener extends AnimatorListenerAdapter {
   public final ViewGroup container;
   public final View view;
   public final boolean isReverse;
   public final SpecialEffectsController.Operation transition;
   public final TransitionContext context;

   public TransitionEndListener(ViewGroup container, View view, boolean isReverse, SpecialEffectsController.Operation transition, TransitionContext context) {
      this.container = container;
      this.view = view;
      this.isReverse = isReverse;
      this.transition = transition;
      this.context = context;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      // The container's view transition ends first, so a view removed during the animation leaves
      // the container before any final state is applied.
      this.container.endViewTransition(this.view);
      if (this.isReverse) {
         SpecialEffectsController.Operation.State finalState = this.transition.getFinalState();
         View animatedView = this.view;
         finalState.applyState(animatedView, this.container);
      }

      ((SpecialEffectsController.Operation)this.context.holder.operation).completeEffect(this.context);
      if (FragmentManager.isLoggingEnabled(2)) {
         Objects.toString(this.transition);
      }

   }
}
