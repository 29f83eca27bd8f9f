/*
 * Shows each stored Friend as a list row with its name in the bundled dream.ttf font. Tapping a
 * row opens ListDreams for that friend when the device is online, and otherwise shows a connection
 * message. Tapping the row's delete icon opens a confirmation dialog. Confirming removes the
 * friend from the local database and from the list this adapter displays.
 */
package com.renrenix.rememberdreams.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenix.rememberdreams.ListDreams;
import com.renrenix.rememberdreams.MainActivity;
import com.renrenix.rememberdreams.R;
import com.renrenix.rememberdreams.localDB.DbHandler;
import com.renrenix.rememberdreams.localDB.Friend;

import java.util.ArrayList;

public class AdapterFriends extends ArrayAdapter<Friend> {

    String tag = MainActivity.tag;
    private Typeface typeface;
	private Typeface tf;
	private final Activity activity;
	/**
	 * This is the same list object handed to the ArrayAdapter superclass, so removing from it also
	 * changes what the adapter counts and shows.
	 */
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	LayoutInflater inflater;
	SharedPreferences sp;

	public AdapterFriends(Activity activity, ArrayList<Friend> friends) {
		super(activity, R.layout.list_image, friends);
		this.activity = activity;
		this.friends = friends;
		// The font is loaded from assets once per adapter and shared by every row and dialog;
		// typeface and tf refer to the same instance.
		tf = Typeface.createFromAsset(activity.getAssets(), "dream.ttf");
		typeface = tf;
		sp = PreferenceManager.getDefaultSharedPreferences(activity);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and convertView is not reused, so each row's
        // listeners capture the position the row was built for.
        View rowView = inflater.inflate(R.layout.list_friends, null);
        rowView.setBackgroundColor(Color.WHITE);
		
		// Layout information
		TextView name = (TextView) rowView.findViewById(R.id.tv_user);
		name.setText(String.valueOf(friends.get(position).name));
		name.setTypeface(typeface);
		
		// Set a listener to open the friend's dreams
		RelativeLayout fl = (RelativeLayout) rowView.findViewById(R.id.list_item);
		fl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When offline, the activity is cast to MainActivity to show the message, so an
				// adapter built on another Activity type would throw ClassCastException here.
				if(CallPhpServer.isOnline(activity)){
					Intent i = new Intent(activity, ListDreams.class);
					Bundle b = new Bundle();
					// Passes the friend's user_id, not the local row key _id, together with its
					// name and typeView 1 under these extra keys.
					b.putInt("typeView", 1);
					b.putInt("friend_id", friends.get(position).user_id);
					b.putString("friend_name", friends.get(position).name);
					i.putExtras(b);
					activity.startActivity(i);
				}else{
					((MainActivity)activity).showMessage(activity.getResources().getString(R.string.checkConex));
				}

			}
		});
		
		// Set listener to delete friend from ListView
		ImageView imgDelete = (ImageView) rowView.findViewById(R.id.img_delete);
		imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.custom_dialog_del_dream);
				// Touching outside the dialog closes it without deleting anything, just as Cancel
				// does.
				dialog.setCanceledOnTouchOutside(true);
				// set the custom dialog components - text, image and button
				
				
				final TextView question = (TextView) dialog.findViewById(R.id.dialogDeleteTitle);
				question.setText(activity.getResources().getString(R.string.del_friend));
				question.setTypeface(tf);
				
				ImageView iconHint = (ImageView) dialog
						.findViewById(R.id.icon_hint);
				iconHint.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.trash));
				iconHint.setVisibility(View.VISIBLE);
						
				TextView q = (TextView) dialog.findViewById(R.id.dialogDeleteAreYouSure);
				q.setText(activity.getResources().getString(R.string.del_friend2));
				q.setTypeface(tf);
		
				Button dialogButtonOK = (Button) dialog
						.findViewById(R.id.dialogButtonOK);
				// if button is clicked, delete the friend and close the custom dialog
				dialogButtonOK.setTypeface(tf);
				dialogButtonOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The database row is deleted by its _id, then the list entry is removed
						// at the captured position; notifyDataSetChanged after the removal
						// rebuilds the rows so their positions match the shortened list.
						Friend f1 = friends.get(position);
						DbHandler db = new DbHandler(activity);
						db.deleteFriend(f1);
						friends.remove(position);
						
						MainActivity.showCustomToast(activity.getResources().getString(R.string.friendDeleted), activity);
						Log.d(tag, "Friend deleted");
						
						dialog.dismiss();
						notifyDataSetChanged();

					}
				});

				Button dialogButtonCancel = (Button) dialog
						.findViewById(R.id.dialogButtonCancel);
				// if button is clicked, close the custom dialog
				dialogButtonCancel.setTypeface(tf);
				dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});
		
		return rowView;
	}
	
	

}
