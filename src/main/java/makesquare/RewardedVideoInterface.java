/*
 * Declares one callback, displayVideo, that takes nothing and returns nothing, for a platform to
 * implement.
 */
package makesquare;

public interface RewardedVideoInterface {
  
  public void displayVideo ();
}
