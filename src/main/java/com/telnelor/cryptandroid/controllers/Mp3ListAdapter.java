/*
 * Turns a list of Mp3Model items into list rows, each showing the item's title and a zero-based
 * track label. Tapping a row opens AudioPlayerInSDCardActivity, passing the row position as
 * MP3_LIST_POSITION. The adapter keeps the caller's list rather than a copy, so its count and rows
 * follow that list.
 */
package com.telnelor.cryptandroid.controllers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnelor.cryptandroid.R;
import com.telnelor.cryptandroid.models.Mp3Model;
import com.telnelor.cryptandroid.views.AudioPlayerInSDCardActivity;

import java.util.ArrayList;

public class Mp3ListAdapter extends BaseAdapter {
	ArrayList<Mp3Model> arrayMp3List = null;
    Context context = null;
    private LayoutInflater inflater = null;
    private int layout = 0;

    public Mp3ListAdapter(Context context, ArrayList<Mp3Model> arrayMp3List) {
            this.context = context;
            this.arrayMp3List = arrayMp3List;
            // The inflater is looked up once and reused for every new row.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = R.layout.mp3_list_cell;
    }

    public int getCount() {
            return arrayMp3List.size();
    }

    public Object getItem(int position) {
            return arrayMp3List.get(position);
    }

    public long getItemId(int position) {
            return 0;
    }   

    public View getView(final int pos, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are, so a new view is inflated only when none is
            // offered.
            if (convertView == null) {
                    // Passing false lets the ListView attach the row itself while still applying
                    // the parent's layout parameters.
                    convertView = inflater.inflate(layout, parent, false);
            }

            TextView mTitleText = (TextView) convertView.findViewById(R.id.mp3_list_title);// 제목(앨범+곡이름)
            TextView mDetailText = (TextView) convertView.findViewById(R.id.mp3_cell_detail_text);// 디테일(트랙정보)

            mTitleText.setText(arrayMp3List.get(pos).getTitle());
            // Positions start at zero, so the first row reads "Track 0".
            mDetailText.setText("Track " + pos);

            // 리스트 아이템 누르면 실행되는 리스너.
            convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent audioPlayer = new Intent(context, AudioPlayerInSDCardActivity.class);
                            // If the player activity is already in the task, the activities above
                            // it are cleared instead of stacking a second copy.
                            audioPlayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The player reads this key with getIntExtra and defaults to 0 when it
                            // is absent.
                            audioPlayer.putExtra("MP3_LIST_POSITION", pos);
                            context.startActivity(audioPlayer);
                    }
            });

            return convertView;
    }

}
