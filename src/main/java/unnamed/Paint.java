package unnamed;

/** GameMenu's name for the drawing helpers. */
public final class Paint extends GraphicsUtil {}
