package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

public final class TransitionEndListener extends AnimatorListenerAdapter {
   public final ViewGroup container;
   public final View view;
   public final boolean isReverse;
   public final TransitionState transition;
   public final TransitionContext context;

   public TransitionEndListener(ViewGroup container, View view, boolean isReverse, TransitionState transition, TransitionContext context) {
      this.container = container;
      this.view = view;
      this.isReverse = isReverse;
      this.transition = transition;
      this.context = context;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      // Ends the transition first so the container releases the view before its final state is
      // applied.
      this.container.endViewTransition(this.view);
      if (this.isReverse) {
         int finalState = this.transition.finalState;
         View animatedView = this.view;
         // Only reverse runs reapply the final state to the view.
         HashCombiner.applyState(finalState, animatedView, this.container);
      }

      ((TransitionState)this.context.holder.operation).completeEffect(this.context);
      if (FragmentManager2.isLoggable(2)) {
         // Only evaluated when verbose logging is enabled.
         Objects.toString(this.transition);
      }

   }
}
