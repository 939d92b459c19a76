/*
 * Binds a list of CodeFragment8.CodeData8 records to list rows, reading the caller's list by
 * reference on every call. Each row shows codeTitle7, codeDescription7, a badge picked from
 * codeBadgename7 and a forward icon. Tapping that icon sends the row's title, url and description
 * in a Message to the Handler given to the constructor.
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

import java.util.ArrayList;

public class CodeAdapter8 extends BaseAdapter{
	
	/**
	 * The caller's list held by reference; getCount returns its current size, so an empty list
	 * shows no rows.
	 */
	private ArrayList<CodeFragment8.CodeData8> codeData;
	private LayoutInflater inflater;
	private Context context;
	private Handler mHandler1;

	public CodeAdapter8(Context context,ArrayList<CodeFragment8.CodeData8> codeData,Handler mHandler1) {
		this.context = context;
		this.codeData = codeData;
		this.mHandler1 = mHandler1;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	@Override
	public int getCount() {
		return codeData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; the record for that row is codeData.get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View vi;
		vi = convertView;

		// No view to recycle: inflate the row, cache its child views in a ViewHolder and store it
		// as the tag for later binds.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_code_fragment, null);

			holder = new ViewHolder();
			holder.txtCodeTitle = vi.findViewById(R.id.tv_code_title);
			holder.ivBadgename = vi.findViewById(R.id.iv_code_badgename);
			holder.ivForward = vi.findViewById(R.id.iv_code_forward);
			holder.txtCodeDiscription = vi.findViewById(R.id.tv_code_description);

			vi.setTag(holder);
		}else{

			holder = (ViewHolder) vi.getTag();
		}

		holder.txtCodeTitle.setText(codeData.get(position).codeTitle7);
		holder.txtCodeDiscription.setText(codeData.get(position).codeDescription7);
		
		// recycled rows may have had the badge hidden
		holder.ivBadgename.setVisibility(View.VISIBLE);
		// Only exact, case-sensitive matches choose a drawable, e.g. "icd-04" gives icd_04; any
		// other value, including an empty one, hides the badge, and a null value throws.
		if (codeData.get(position).codeBadgename7.equals ("icd-04")) {
			holder.ivBadgename.setImageResource(R.drawable.icd_04);
		} else if (codeData.get(position).codeBadgename7.equals ("icd-05")){
			holder.ivBadgename.setImageResource(R.drawable.icd_05);
		} else if (codeData.get(position).codeBadgename7.equals ("icd-06")){
			holder.ivBadgename.setImageResource(R.drawable.icd_06);
		} else if (codeData.get(position).codeBadgename7.equals ("icd-07")){
			holder.ivBadgename.setImageResource(R.drawable.icd_07);
		} else if (codeData.get(position).codeBadgename7.equals ("icd-07_blue")){
			holder.ivBadgename.setImageResource(R.drawable.icd_07_blue);
		} else {
			holder.ivBadgename.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind so a recycled row reports its current position;
		// codeData is read when the tap happens.
		holder.ivForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// mHandler1 supplies a pooled Message already targeted at itself; the receiver
				// reads "title", "url" and "description" from its data.
				Message msgObj = mHandler1.obtainMessage();
				Bundle b = new Bundle();
				b.putString("title", codeData.get(position).codeTitle7);
				b.putString("url", codeData.get(position).codeurl7);
				b.putString("description", codeData.get(position).codeDescription7);
				msgObj.setData(b);
				mHandler1.sendMessage(msgObj);
			}
		});

		return vi;
	}

	class ViewHolder{
		TextView txtCodeTitle,txtCodeHaveChild,txtCodeDiscription;
		ImageView ivBadgename,ivForward;

	}
}
