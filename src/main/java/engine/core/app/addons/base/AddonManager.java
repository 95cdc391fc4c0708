package engine.core.app.addons.base;

/**
 * Holds the game's add-ons; none is built in.
 */
public class AddonManager
{
}
