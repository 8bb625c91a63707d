package unnamed;

/** BattleScene's name for the drawing helpers. */
public final class DrawUtil extends GraphicsUtil {}
