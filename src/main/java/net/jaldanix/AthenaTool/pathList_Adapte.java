package net.jaldanix.AthenaTool;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for folder rows with a single radio selection. The selected row index is kept in the
 * static selectedPosition, which every instance shares.
 */
public class pathList_Adapte extends ArrayAdapter<PathItem> {
	Context context;
	
	/*所有選項的路徑名稱和大小的項目*/
	List<PathItem> pathList;
	
	/*新增新檔名的listview的位置設定*/
	public static int listviewSelectPostotion;
	
	/*目前選取項目的位置*/
	public static int selectedPosition = -1;
	
	/**
	 * One-shot name: the first row drawn with this name gets checked, and the field is then reset
	 * to "".
	 */
	public static String addfolderName2 = "";
	
	public boolean newList = false;
	
    int ResourceId;
    
	/*儲存位置與View之間的HashMap*/
    HashMap<Integer, View> PosViewMap = new HashMap<Integer, View>();
	
    /*取得Pathlist_Adapte中的setOnCheckedChangeListener()內的傳值*/
    private Activity activity;
    
    public pathList_Adapte(Activity _context ,int textViewResourceId , List<PathItem> objects ) {
        super(_context , textViewResourceId , objects);
        activity = _context;
        ResourceId = textViewResourceId;
        pathList = objects;
        
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    
    View row;
    DeviceHolder2 holder;
    
    // Rows are cached per position instead of reusing convertView. The cache is emptied in
    // notifyDataSetChanged so rows follow changed data.
    if (PosViewMap.get(position) == null ) {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(ResourceId,parent,false);
        holder = new DeviceHolder2();
        holder.name = row.findViewById(R.id.tv_name);
        holder.size = row.findViewById(R.id.tv_size);
        holder.status = row.findViewById(R.id.cb_state);
        holder.status.setChecked(false);
        holder._position = position;
        newList =true;
        PosViewMap.put(position, row);     
        PosViewMap.get(position).setTag(holder);
        Log.i("list view問題","newList=true");
    }
    else 
    {
    	newList =false;
    	row = PosViewMap.get(position);
    	holder = (DeviceHolder2)row.getTag();
    	Log.i("list view問題","newList=false");
    }
        PathItem item = getItem(position);
        
        	// The ".." row at position 0 has no radio button.
        	if( holder._position == 0 )
        	{
        		holder.status.setVisibility(View.GONE);
        	}
        	else 
        	{
        		holder.status.setVisibility(View.VISIBLE);
        	}
        
        holder.size.setText(item.getsize());
        holder.name.setText(item.getname() );
        
        // A cached row still holds its previous listener; it is detached so the stale flag below
        // does not move selectedPosition.
        holder.status.setOnCheckedChangeListener(null);
        if( item.getselected() == true )
        {
        	holder.status.setChecked( true );	
        }	
        else
        {
        	holder.status.setChecked( false );	
        }
        	
        
        // The radio id equals the row position. This lets the listener find the previously checked
        // button with findViewById(selectedPosition) and uncheck it.
        holder.status.setId( position );
        
        // The listener is attached before the checks below, so the setChecked(true) there also
        // sets selectedPosition to this position.
        holder.status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  
        {    
  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	
            	if(isChecked){
            		
            		if(selectedPosition != -1)
            		{
            			RadioButton selected_status = activity.findViewById(selectedPosition); //更改顯示模式      
            			// A previously checked row with no view on screen gives null. It is shown
            			// unchecked when redrawn, because its position no longer equals
            			// selectedPosition.
            			if(selected_status!=null)selected_status.setChecked(false);
                		selectedPosition = buttonView.getId();
            		}
            		else
            		{
            			selectedPosition = buttonView.getId();
            		}
            	}
            }  
        }); 
        
        Log.i("list view問題","item.getname()="+item.getname()+",position="+position+",addfolderName2="+addfolderName2);
        if(item.getname().equals(addfolderName2)){
            holder.status.setChecked(true);
            item.selected(true);
            addfolderName2 = "";
            Log.i("list view問題","listviewSelectPostotion="+listviewSelectPostotion );
            // Records the row where the newly created folder was found.
            listviewSelectPostotion=position;
        }else if(position==selectedPosition){
            holder.status.setChecked(true);
            item.selected(true);
        }else{
            holder.status.setChecked(false);
            item.selected(false);
        }
        
        holder._position = position;
        return row;
    }

  @Override
  public void notifyDataSetChanged(){
	  PosViewMap.clear();
	  super.notifyDataSetChanged();
  }

   /**
    * Makes position the only selected item. If it was already selected, only the refresh runs.
    */
   public void select( int position ) {
    	
    	
    	if ( pathList.get(position).getselected() == false )
    	{
    	    pathList.get(position).selected( true );
    	    for( int i=0 ; i<pathList.size() ; i++ )
    		{
    			if ( i != position )
    			{
    				pathList.get(i).selected( false );
    			}
    		}
    	}
    	selectedPosition = position;
    	
    	notifyDataSetChanged();
    }
    
    public static class DeviceHolder2
    {
        TextView name;
        TextView size;
        RadioButton status;
        int _position;
    }
}
