/*
 * An adapter for a sticky-header list of strings. Each header shows the first character shared by
 * a run of adjacent rows, and the adapter also acts as a SectionIndexer for fast scrolling. judge
 * picks where layouts come from: 1 binds rows from a supplied layout and map list, 2 does the same
 * for headers, 3 does both, and any other value uses built-in TextView rows and headers. Section
 * starts and letters are computed in the constructor, so countries must be non-empty and every
 * string must have at least one character.
 */
package com.bribetia.comp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StickyBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer
{

	/**
	 * Row texts, which also supply the header letters and section starts. A letter whose strings
	 * are not adjacent forms more than one section.
	 */
	private String[] countries;
	private LayoutInflater inflater;
	private int[] sectionIndices;
	private Character[] sectionsLetters;
	private Context context;
	private int judge;
	private List<Map<String, Object>> headList;
	private int headLayoutID;
	private List<Map<String, Object>> subList;
	private int subLayoutID;
	private String[] headFlag;
	private String[] subFlag;
	private int[] headItemIDs;
	private int[] subItemIDs;

	public StickyBaseAdapter(Context context, String[] countries)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.countries = countries;
		sectionIndices = getSectionIndices();
		sectionsLetters = getStartingLetters();
	}

	/**
	 * judge 1 fills only the row set of fields and judge 2 only the header set. judge 3 reads both
	 * sets, and only the next constructor fills both.
	 */
	public StickyBaseAdapter(Context context, String[] countries, List<Map<String, Object>> list, int layoutID, String[] flag, int[] ItemIDs, int judge)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.countries = countries;
		this.sectionIndices = getSectionIndices();
		this.sectionsLetters = getStartingLetters();
		this.judge = judge;

		if (judge == 1)
		{
			this.subList = list;
			this.subLayoutID = layoutID;
			this.subFlag = flag;
			this.subItemIDs = ItemIDs;
		}
		else if (judge == 2)
		{
			this.headList = list;
			this.headLayoutID = layoutID;
			this.headFlag = flag;
			this.headItemIDs = ItemIDs;
		}
	}

	public StickyBaseAdapter(Context context, String[] countries, List<Map<String, Object>> subList, int subLayoutID, String[] subFlag, int[] subItemIDs, List<Map<String, Object>> headList, int headLayoutID, String[] headFlag, int[] headItemIDs, int judge)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.countries = countries;
		this.sectionIndices = getSectionIndices();
		this.sectionsLetters = getStartingLetters();
		this.judge = judge;

		this.subList = subList;
		this.subLayoutID = subLayoutID;
		this.subFlag = subFlag;
		this.subItemIDs = subItemIDs;

		this.headList = headList;
		this.headLayoutID = headLayoutID;
		this.headFlag = headFlag;
		this.headItemIDs = headItemIDs;

	}

	/**
	 * Takes the first character at each section start; the example below yields A, B, C.
	 */
	private Character[] getStartingLetters()
	{
		Character[] letters = new Character[sectionIndices.length];
		for (int i = 0; i < sectionIndices.length; i++)
		{
			letters[i] = countries[sectionIndices[i]].charAt(0);
		}
		return letters;
	}

	/**
	 * Records every index whose first character differs from that of the string before it. For
	 * Albania, Algeria, Brazil, Chad, Chile the result is 0, 2, 3.
	 */
	private int[] getSectionIndices()
	{
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar = countries[0].charAt(0);
		sectionIndices.add(0);
		for (int i = 1; i < countries.length; i++)
		{
			if (countries[i].charAt(0) != lastFirstChar)
			{
				lastFirstChar = countries[i].charAt(0);
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++)
		{
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	@Override
	public int getCount()
	{
		return countries.length;
	}

	@Override
	public Object getItem(int position)
	{
		return countries[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * One view per item id; slot 0 is the label that shows the string from countries.
	 */
	class ViewHolder
	{
		View[] view;

		public ViewHolder(int length)
		{
			view = new View[length];
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// For judge 1 or 3, the holder is sized by subItemIDs, which must not be empty since
			// bindItemViews fills slot 0.
			if (judge == 1 || judge == 3)
			{
				holder = new ViewHolder(subItemIDs.length);
				convertView = inflater.inflate(subLayoutID, parent, false);
				convertView.setTag(holder);
			}
			else
			{
				// The built-in row is a padded layout holding one blue TextView, which becomes
				// slot 0.
				holder = new ViewHolder(1);
				LinearLayout ly = new LinearLayout(context);
				TextView tv = new TextView(context);
				ly.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				ly.setGravity(Gravity.CENTER_VERTICAL);
				ly.setPadding(5, 15, 0, 15);
				tv.setTextColor(Color.BLUE);
				ly.addView(tv);
				convertView = ly;
				holder.view[0] = tv;
				convertView.setTag(holder);
			}
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (judge == 1 || judge == 3)
		{
			// bindItemViews fills holder slot 0 from the first item id, so the string from countries
			// overwrites any mapped value for that slot.
			convertView = bindItemViews(position, convertView, parent, subList, subLayoutID, subFlag, subItemIDs, holder);
			((TextView) holder.view[0]).setText(countries[position]);
		}
		else
		{
			((TextView) holder.view[0]).setText(countries[position]);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			if (judge == 2 || judge == 3)
			{
				holder = new ViewHolder(headItemIDs.length);
				convertView = inflater.inflate(headLayoutID, parent, false);
				convertView.setTag(holder);
			}
			else
			{
				// The built-in header is a vertical layout with a fixed background color, a
				// size-20 TextView in slot 0 and a 5-pixel white strip below it.
				holder = new ViewHolder(1);
				LinearLayout ly = new LinearLayout(context);
				TextView tv = new TextView(context);
				ly.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				ly.setOrientation(LinearLayout.VERTICAL);
				ly.setGravity(Gravity.CENTER_VERTICAL);
				ly.setBackgroundColor(Color.parseColor("#AC002B"));
				tv.setTextSize(20);
				tv.setPadding(5, 5, 0, 5);
				tv.setTextColor(Color.parseColor("#00A1FD"));
				holder.view[0] = tv;
				convertView = ly;
				View v = new View(context);
				v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
				v.setBackgroundColor(Color.WHITE);
				ly.addView(tv);
				ly.addView(v);
				convertView.setTag(holder);
			}
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Same character that getHeaderId uses for this row.
		char headerChar = countries[position].subSequence(0, 1).charAt(0);
		String headerText = "" + headerChar;
		if (judge == 2 || judge == 3)
		{
			convertView = bindItemViews(position, convertView, parent, headList, headLayoutID, headFlag, headItemIDs, holder);
			((TextView) holder.view[0]).setText(headerText);
		}
		else
		{
			((TextView) holder.view[0]).setText(headerText);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position)
	{
		// The character code is the header id, so rows that share a first character share a
		// header; 'A' gives 65.
		return countries[position].subSequence(0, 1).charAt(0);
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Out-of-range sections are clamped. With starts 0, 2, 3, section 7 becomes 2 and maps to
		// position 3, and -1 becomes 0.
		if (section >= sectionIndices.length)
		{
			section = sectionIndices.length - 1;
		}
		else if (section < 0)
		{
			section = 0;
		}
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Finds the first section start past the position and returns the section before it. With
		// starts 0, 2, 3, position 2 stops at index 2 and returns 1; position 4 passes every start
		// and gets the last section, 2.
		for (int i = 0; i < sectionIndices.length; i++)
		{
			if (position < sectionIndices[i])
			{
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}

	@Override
	public Object[] getSections()
	{
		return sectionsLetters;
	}

	public void clear()
	{
		// Empties the strings and both section tables together so counts and sections agree, then
		// refreshes the list.
		sectionIndices = new int[0];
		sectionsLetters = new Character[0];
		countries = new String[0];
		notifyDataSetChanged();
	}

	/**
	 * Looks the views up on every call and stores them in the holder. flag and ItemIDs are
	 * parallel, and flag.length must not exceed the holder size. Entry 0 is only located, because
	 * callers set its text from countries. For the map at this position, image views take an
	 * Integer resource id as their background and text views take a String, so list needs an entry
	 * for every row.
	 */
	private View bindItemViews(int position, View convertView, ViewGroup parent, List<Map<String, Object>> list, int layoutID, String[] flag, int[] ItemIDs, ViewHolder holder)
	{
		holder.view[0] = (TextView) convertView.findViewById(ItemIDs[0]);
		for (int i = 1; i < flag.length; i++)
		{
			if (convertView.findViewById(ItemIDs[i]) instanceof ImageView)
			{
				holder.view[i] = convertView.findViewById(ItemIDs[i]);
				((ImageView) holder.view[i]).setBackgroundResource((Integer) list.get(position).get(flag[i]));
			}
			else if (convertView.findViewById(ItemIDs[i]) instanceof TextView)
			{
				holder.view[i] = convertView.findViewById(ItemIDs[i]);
				((TextView) holder.view[i]).setText((String) list.get(position).get(flag[i]));
			}
		}
		return convertView;
	}
}
