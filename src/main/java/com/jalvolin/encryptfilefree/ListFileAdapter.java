/*
 * Shows each entry map from ListFile as one simple text row that holds its name.
 */
package com.jalvolin.encryptfilefree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;

public class ListFileAdapter extends ArrayAdapter<HashMap<String,Object>> {

public ListFileAdapter(Context context,LinkedList<HashMap<String,Object>> data){
	super(context,android.R.layout.simple_list_item_1,data);
}

@Override
public View getView(int position,View convertView,ViewGroup parent){
	TextView row=(TextView)super.getView(position,convertView,parent);
	// ArrayAdapter would otherwise put the whole map's toString in the row, so the name replaces
	// it.
	row.setText(getItem(position).get("name").toString());
	return row;
}
}
