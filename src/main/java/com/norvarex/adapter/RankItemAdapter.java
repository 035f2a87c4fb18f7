/*
 * Fills a leaderboard list with one row per RankInfo in list order, showing the place, the user
 * name and the total score. Rows are recycled through the holder kept in each view's tag.
 */
package com.norvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.bean.RankInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RankItemAdapter extends BaseAdapter {
	
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd HH:mm:ss");
	private Context mContext;
	private ArrayList<RankInfo> mItems;
	
	
	public RankItemAdapter(Context context, ArrayList<RankInfo> arraylist) {
		this.mContext = context;
		this.mItems = arraylist;	
	}
	
	public int getCount() {
		return mItems.size();
	}
	
	public Object getItem(int i) {
		return mItems.get(i);
	}
	
	public long getItemId(int i) {
		return i;
	}
	
	public View getView(int i, View view, ViewGroup viewgroup) {
		RankViewHolder viewholder = null;
		final RankInfo curItem = mItems.get(i);
		if(view == null){
			viewholder = new RankViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.rankitem, null);
			viewholder.mTextViewRank = (TextView) view.findViewById(R.id.user_rank);
			viewholder.mImageViewFace = (ImageView) view.findViewById(R.id.img_face);
			viewholder.mTextViewName = (TextView) view.findViewById(R.id.username);
			viewholder.mTextViewScore = (TextView) view.findViewById(R.id.user_score);
			view.setTag(viewholder);
		}else{
            viewholder = (RankViewHolder)view.getTag();
		}
		// Positions 0 to 2 show medal backgrounds with no text. From position 3 on, the 1-based
		// place is drawn on a shared background; for example, position 3 shows 4.
		if(i == 0){
			viewholder.mTextViewRank.setText("");
			viewholder.mTextViewRank.setBackgroundResource(R.drawable.phb_1);
		}else if(i == 1){
			viewholder.mTextViewRank.setText("");
			viewholder.mTextViewRank.setBackgroundResource(R.drawable.phb_2);
		}else if(i == 2){
			viewholder.mTextViewRank.setText("");
			viewholder.mTextViewRank.setBackgroundResource(R.drawable.phb_3);
		}else{
			viewholder.mTextViewRank.setText(Integer.toString(i+1));
			viewholder.mTextViewRank.setBackgroundResource(R.drawable.phb_4);
		}
		// Integral and SpeakScore are integer strings added into the total shown; for example,
		// "120" and "35" give 155. A string that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		int nTotleScore = Integer.parseInt(curItem.Integral) + Integer.parseInt(curItem.SpeakScore);
		// Each run of spaces that matches the literal collapses to one space, scanning left to
		// right, so a longer run can keep some leftover spaces.
		String strShow = curItem.UserName.replace("     "," ");
		viewholder.mTextViewName.setText(strShow);
		viewholder.mTextViewScore.setText(Integer.toString(nTotleScore));
		
		return view;
	}
	
	private class RankViewHolder {
		TextView mTextViewRank;
		ImageView mImageViewFace;
		TextView mTextViewName;
		TextView mTextViewScore;		
	}
}
