package unnamed;

/** A name of the frame counter and random helpers. */
public final class Clock extends RandomUtil {}
