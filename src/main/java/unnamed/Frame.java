package unnamed;

/** A frame that FrameCallback is told of; unidentified. */
public class Frame {
}
