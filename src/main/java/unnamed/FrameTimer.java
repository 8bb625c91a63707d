package unnamed;

/** A name of the frame counter and random helpers. */
public final class FrameTimer extends RandomUtil {}
