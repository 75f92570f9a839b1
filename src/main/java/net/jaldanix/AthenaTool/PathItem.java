/*
 * Holds one path entry's name, location, type and size as strings, plus a selection flag and a
 * done counter. The flag and counter start at false and 0 and can be changed later through
 * selected and done.
 */
package net.jaldanix.AthenaTool;

public class PathItem {

	private String str_name;
	private String str_path;
	private String str_type;
	private String str_size;
	private boolean b_selected;
	private int n_done;
	
	public PathItem(String name, String path, String type,String size)
	{
		str_name = name;
		str_path = path;
		str_type = type;
		str_size = size;
		b_selected = false;
		n_done= 0;
	}
	
	public String getname()
	{ 
		return str_name;
	}
	
	public String getsize()
	{ 
		return str_size;
	}
	public String getpath()
	{ 
		return str_path;
	}
	public String gettype()
	{ 
		return str_type;
	}
	public boolean getselected()
	{
		return b_selected;
	}
	public int getdone()
	{
		return n_done;
	}
	
	public void selected(boolean selected)
	{
		b_selected= selected;
	}

	public void done(int done)
	{
		n_done = done;
	}	

}
