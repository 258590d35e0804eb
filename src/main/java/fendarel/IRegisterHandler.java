/*
 * Declares one callback that receives a number and its new value.
 */
package fendarel;

public interface IRegisterHandler {
  
  public void ValueChanged( int nr, int newValue);
  
}
