/*
 * Provides a start method whose body is empty, so calling it does nothing.
 */
package veltenor;

public class VBApp {

  public void start () {
  }
}
