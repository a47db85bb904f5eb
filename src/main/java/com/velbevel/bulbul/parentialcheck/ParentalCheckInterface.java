package com.velbevel.bulbul.parentialcheck;

/**
 * Parent Gate listener interface
 * 
 */
public interface ParentalCheckInterface {

    /**
     * Parent gate status
     * 
     * @param verified should either be true or false
     * 
     */
    public void parentalCheckStatus(boolean verified);

}
