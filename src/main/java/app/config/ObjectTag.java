package app.config;

/**
 * this is the tag of an object
 */
public class ObjectTag {
	/**
	 * Every new tag starts as "unmanaged"; setValue also accepts null.
	 */
	public String value = "unmanaged";
	
	/**
	 * crafts a new tag, marking object as unmanaged
	 */
	public ObjectTag(){
		
	}
	
	/**
	 * get objects associated value
	 * @return
	 */
	public String getValue(){
		return value;
	}
	
	/**
	 * set objects associated value
	 * 
	 * @param value
	 */
	public void setValue(String value){
		this.value = value;
	}
}
