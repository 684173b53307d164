package fenrovio.edu.studio4;

/**
 * pcNone comes first, so its ordinal is 0 and the six colours take ordinals 1 to 6.
 */
enum PinColor { pcNone, pcRed, pcDarkBlue, pcYellow, pcGreen, pcLightBlue, pcOrange};
