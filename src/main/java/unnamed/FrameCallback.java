/*
 * Declares two abstract hooks that subclasses implement, each receiving a Frame.
 */
package unnamed;

public abstract class FrameCallback {
   public abstract void onAttach(Frame frame);

   public abstract void onDetach(Frame frame);
}
