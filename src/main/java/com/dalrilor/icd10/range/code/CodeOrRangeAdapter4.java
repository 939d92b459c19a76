/*
 * Supplies one row per CodeDetailData1 to a list, showing a title, a description and a badge
 * image, and reports taps on the forward arrow to a Handler. getView reuses recycled rows through
 * a ViewHolder stored as the view tag and rebinds every field on each call. It also attaches a new
 * click listener each time, so the message carries the row's current item. The list is kept by
 * reference, so later changes to it appear once the caller notifies the adapter.
 */
package com.dalrilor.icd10.range.code;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrilor.icd10.R;
import com.dalrilor.icd10.range.CodeDetailData1;

import java.util.ArrayList;

public class CodeOrRangeAdapter4 extends BaseAdapter{

	private Context context;
	private ArrayList<CodeDetailData1> codeData;
	private LayoutInflater inflater=null;
	private Handler mHandler1;
	

	//Constructor with context, the code data list & the handler notified on item clicks
	public CodeOrRangeAdapter4(Context context, ArrayList<CodeDetailData1> codeData, Handler mHandler1) {
		this.context = context;
		this.codeData = codeData;
		this.mHandler1 = mHandler1;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//Get the total size of array list
	@Override
	public int getCount() {
		return codeData.size();
	}

	//Get the SelectedItem
	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the data item, so callers of getItem receive an
		// Integer.
		return position;
	}

	//Get the SelectedPosition
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so the same item gets a new id if the list is reordered.
		return position;
	}

	//Inflate the list item layout
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		//Function to check if the View object exists. If exists, reuse the view
		if(convertView==null)
		{
			// A row is inflated only when no recycled view is offered; the holder caches the child
			// lookups so later binds skip findViewById.
			vi = inflater.inflate(R.layout.list_code_fragment, null);
			holder = new ViewHolder(); //Initialise the View
			holder.txtCodeTitle = vi.findViewById(R.id.tv_code_title); //Code Title
			holder.ivBadgename=vi.findViewById(R.id.iv_code_badgename); //Code Badge Name
			holder.txtCodeDiscription = vi.findViewById(R.id.tv_code_description); //Code Description
			holder.ivForward = vi.findViewById(R.id.iv_code_forward); //Code Forward Imageview
			
			vi.setTag(holder);
		}
		else
		{
			// Recycled rows always carry a holder, because every row first went through the
			// inflate branch, which sets the tag.
			holder = (ViewHolder) vi.getTag();
		}

	
		holder.txtCodeTitle.setText(codeData.get(position).codeDetailTitle);
		holder.txtCodeDiscription.setText(codeData.get(position).codeDetailDescription);
		// Reset to VISIBLE on every bind because a recycled row may have been hidden by the else
		// branch for an earlier item.
		holder.ivBadgename.setVisibility(View.VISIBLE);
		// Badge names are matched exactly and case-sensitively; "icd-07_blue" has its own
		// drawable, and any other value, such as "icd-08", hides the badge.
		if(codeData.get(position).codeBadgename.equals("icd-04"))
		{
			holder.ivBadgename.setImageResource(R.drawable.icd_04);
			
		}
		else if(codeData.get(position).codeBadgename.equals("icd-05"))
		{
			holder.ivBadgename.setImageResource(R.drawable.icd_05);
		}
		else if(codeData.get(position).codeBadgename.equals("icd-06"))
		{
			holder.ivBadgename.setImageResource(R.drawable.icd_06);
		}
		else if(codeData.get(position).codeBadgename.equals("icd-07"))
		{
			holder.ivBadgename.setImageResource(R.drawable.icd_07);
		}
		else if(codeData.get(position).codeBadgename.equals("icd-07_blue"))
		{
			holder.ivBadgename.setImageResource(R.drawable.icd_07_blue);
		}
		else
		{
			holder.ivBadgename.setVisibility(View.GONE);
		}
		
		

		// A new listener replaces the one from the row's previous item, so the message always
		// describes the item now at this position.
		holder.ivForward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				Message msgObj = mHandler1.obtainMessage();
				Bundle b = new Bundle();
				// The handler reads the keys "title", "url" and "description"; the url comes from
				// codeUrl, which the row itself never shows.
				b.putString("title", codeData.get(position).codeDetailTitle);
				b.putString("url", codeData.get(position).codeUrl);
				b.putString("description", codeData.get(position).codeDetailDescription);
				msgObj.setData(b);
				mHandler1.sendMessage(msgObj);
			}
		});

		return vi;
	}

	//View Holder Class
	class ViewHolder 
	{
		/**
		 * Caches the row's child views so a recycled row can be rebound without new lookups.
		 */
		TextView txtCodeTitle;
		ImageView ivBadgename;
		TextView txtCodeDiscription;
		TextView txtCodeHaveChild;
		ImageView ivForward;
	}

}
