/*
 * Checked exception carrying either a fixed default message or the message the caller passes.
 */
package app.config;

/**
 * exception for Cyririx
 */
public class CyririxException extends Exception{
	public static final long serialVersionUID = -5978220347938749999L;
	
	public CyririxException(){
    	super("Cyririx exception!");
    }
    
    public CyririxException(String message){
    	super(message);
    }
}
