/*
 * A list adapter that inflates the same row layout for each position and binds one map per row
 * through AQuery. An ExecuteListener does the binding when one is set. Otherwise the default
 * execute copies each value named in from into the view whose id sits at the same index in to.
 */
package com.bribetia.comp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;
import java.util.Map;

public class GlobalAdapter extends BaseAdapter
{

	private Context context;                      
	private LayoutInflater layoutInflater;             
	private List<Map<String, Object>> data;              
	private int parentId;
	private String[] from;
	private int[] to;
	private ExecuteListener exec;

	public GlobalAdapter()
	{

	}

	/**
	 * Leaves from and to unset, so rows built from this constructor need an ExecuteListener.
	 */
	public GlobalAdapter(Context context, int parentId, List<Map<String, Object>> data)
	{
		this.context = context;
		this.parentId = parentId;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	public GlobalAdapter(Context context, List<Map<String, Object>> data, int parentId, String[] from, int[] to)
	{
		this.context = context;
		this.data = data;
		this.parentId = parentId;
		layoutInflater = LayoutInflater.from(context);
		this.from = from;
		this.to = to;
	}

	public void setExecuteListener(ExecuteListener exec)
	{
		this.exec = exec;
		// Refreshing makes the visible rows rebuild with the new binder.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call; convertView is ignored and no parent is attached.
		View view = layoutInflater.inflate(parentId, null);
		AQuery aq = new AQuery(view);
		if (exec == null)
		{
			execute(aq, position, view, parent);
		}
		else
		{
			exec.execute(aq, position, view, parent);
		}
		return view;
	}

	public void execute(AQuery aq, int position, View convertView, ViewGroup parent)
	{
		// from and to are parallel, so to needs at least from.length entries, and each key must
		// map to a non-null value. Image views load the value as an image source, text views
		// display it, and other views are skipped.
		for (int i = 0; i < from.length; i++)
		{
			String value = data.get(position).get(from[i]).toString();
			if (aq.id(to[i]).getView() instanceof ImageView)
			{
				aq.id(to[i]).image(value);
			}
			else if (aq.id(to[i]).getView() instanceof TextView)
			{
				aq.id(to[i]).text(value);
			}
		}
	}

	public interface ExecuteListener
	{
		public void execute(AQuery aq, int position, View view, ViewGroup parent);
	}
}
