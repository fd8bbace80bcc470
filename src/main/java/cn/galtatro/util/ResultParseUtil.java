/*
 * Parses text made of newline-separated key/value lines into a map queried by GetValue.
 */
package cn.galtatro.util;

import java.util.HashMap;

public class ResultParseUtil {	
	

	
	HashMap<String, String> map = new HashMap<String, String>();
	
	public ResultParseUtil(String results , String split)
	{
		// Null, empty or newline-free input leaves the map empty, even when it is a single valid
		// line.
		if (checkResult(results))
		{
		    String [] str = results.split("\n");// 按行分割 
		    if (str.length > 0)
		    {
		    	for (int i = 0; i < str.length; i++)
		    	{
		    		int pos = str[i].indexOf(split);
		    		if (pos >= 0)
		    		{
		    			String key = str[i].substring(0, pos);
		    			// With split "=", the line "a=1" stores key a with value 1; a repeated key
		    			// keeps its last value.
		    			String value = str[i].substring(pos + 1, str[i].length());
		    			map.put(key, value);
		    		}		    		
		    	}
		    }
		}
	}	
	
    public String GetValue(String key){
    	return map.get(key);
    }
	
	private boolean checkResult(String results)
	{
		if (results == null || results.length() == 0 || results.indexOf("\n")== -1 )
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	
	
}
