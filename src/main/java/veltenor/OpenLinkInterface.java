/*
 * Declares one callback that receives a link string for a platform to open.
 */
package veltenor;

public interface OpenLinkInterface {

  public void openLink (String link);
}
