/*
 * Plays the .mp3 files found in an mp3 folder on external storage, lists them by name, and starts
 * at the position passed as MP3_LIST_POSITION. onCreate scans the folder, fills mList with full
 * paths, and wires the buttons, seek bar and MediaPlayer listeners before loading the chosen
 * track. A missing card, an empty folder or an unloadable first file closes the activity. Every
 * track change follows the same steps: reset, then LoadMedia (setDataSource and a blocking
 * prepare), then an optional start. Two handler loops, one every 200 ms for the seek bar and one
 * every second for the time label, keep rescheduling while mPlayer is non-null.
 */
package com.telnelor.cryptandroid.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelor.cryptandroid.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class AudioPlayerInSDCardActivity extends Activity implements SurfaceHolder.Callback{
	MediaPlayer mPlayer;
	ArrayList<String> mList;
	TextView mFileName;
	int mIdx;
	ListView list;

	TelephonyManager mTelManager;

	private TextView audioCurrentTime;
	private TextView audioDurationTime;
	/**
	 * Track length in milliseconds, read when playback starts and formatted into
	 * audioDurationTime.
	 */
	private long audioDuration;
	
    ImageView mPlayBtn,
    mPauseBtn;
    ImageView _imageView;
	public ImageView rewindButton;
	public ImageView forwardButton;
	
	/**
	 * Background images for the file list; track changes pick one by a random index.
	 */
	private int[] mImageIds = {
			R.drawable.suli,
			R.drawable.suli2,
			R.drawable.suli3,
			R.drawable.suli4,
			R.drawable.suli5,
			R.drawable.suli6,
			R.drawable.suli7,
			R.drawable.suli8,
			R.drawable.suli9,
			R.drawable.suli10,
			R.drawable.suli11,
			R.drawable.suli12,
			R.drawable.suli13,
			R.drawable.suli14,
			R.drawable.suli15,
			R.drawable.suli16,
			R.drawable.suli17,
			R.drawable.suli18,
			R.drawable.suli19,
			R.drawable.suli20,
			R.drawable.suli21,
			R.drawable.suli22
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		
		mList = new ArrayList<String>();
		
		mPlayer = new MediaPlayer(); // 미디어플레이어 생성
		
		// finish() only schedules the close, which is why the rest of setup sits in the else
		// branch.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, R.string.need_sdcard, Toast.LENGTH_LONG).show();
			finish();
		} else {
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			sdPath = sdPath + "/mp3";
			
			File sdRoot = new File(sdPath);
			
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".mp3");
				}
			};
			String[] mplist = sdRoot.list(filter);
			// File.list returns null when the folder does not exist or cannot be read, so both
			// that case and an empty folder end here.
			if(mplist == null || mplist.length == 0){ // 지정된 폴더에 파일이 없습니다.
				Toast.makeText(this, R.string.no_file, Toast.LENGTH_LONG).show();
				finish();
			} else {
				// ListView에 파일이름 보여주기 위한 코드
				for(String s : mplist){
					// Full paths are added in the same order as the names shown in the list, so
					// one position indexes both.
					mList.add(sdPath+"/"+s);
				}
				mIdx = getIntent().getIntExtra("MP3_LIST_POSITION", 0);
				
				ArrayList<String> _AudioList = new ArrayList<String>();
				for (int i = 0; i < mplist.length; i++) {
					_AudioList.add(mplist[i]);
				}
				
				ArrayAdapter<String> Adapter = new ArrayAdapter<String>(
						AudioPlayerInSDCardActivity.this, android.R.layout.simple_list_item_single_choice,
						_AudioList);
				
				ListView list = (ListView) findViewById(R.id.list);
				list.setAdapter(Adapter);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {

						Toast.makeText(AudioPlayerInSDCardActivity.this, mList.get(position),
								Toast.LENGTH_SHORT).show();
						// reset returns the player to its idle state, which setDataSource
						// requires.
						mIdx = position;
						mPlayer.reset();
						LoadMedia(mIdx);
						mPlayBtn.setVisibility(View.INVISIBLE);
						mPlayer.start();
						mPauseBtn.setVisibility(View.VISIBLE);
					}

				});
				//Text
				mFileName = (TextView)findViewById(R.id.text);
				//버튼 타입
				mPlayBtn = (ImageView)findViewById(R.id.audioPlayButton); // 미디어플레이어가 정지일때는 플레이 버튼만 보여지도록
				mPauseBtn = (ImageView)findViewById(R.id.audioPlayPauseButton); // 미디어플레이어가 재생일때는 정지버튼만 보여지도록
				//TextView 타입
				audioCurrentTime = (TextView)findViewById(R.id.audioCurrentFrameTime); // 오디오 현재 진행되는 시간 보여줌
				audioDurationTime = (TextView)findViewById(R.id.audioTotalDuration); // 오디오 총 재생시간 보여줌 
				
				//버튼 리스너
				
				mPauseBtn.setOnClickListener(mClickPlay);
				mPlayBtn.setOnClickListener(mClickPlay);
				
				findViewById(R.id.audioRewindButton).setOnClickListener(mClickPrevNext); // 이전음악
				findViewById(R.id.audioForwardButton).setOnClickListener(mClickPrevNext); // 다음음악
				mPlayer.setOnCompletionListener(mOnComplete); // 미디어 플레이어에서 끝나서 정지후 종료될때
				mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
				mPlayer.setOnErrorListener(mOnError);
				
				//Time bar handler 작동시킨다.
				
				mProgress = (SeekBar)findViewById(R.id.SeekBar);
				mProgress.setOnSeekBarChangeListener(mOnSeek); // 미디어플레이어 타임바 동작시 발생하는 이벤트를 정의한.
				// Starts the 200 ms seek bar loop. The loop keeps rescheduling until onDestroy
				// nulls mPlayer.
				mProgressHandler.sendEmptyMessageDelayed(0, 200);
				
				// This runs after mProgress is found because LoadMedia sets the seek bar's maximum
				// from the track length.
				if(LoadMedia(mIdx) == false){
					Toast.makeText(this, "파일을 읽을 수 없습니다.", Toast.LENGTH_LONG).show();
					finish();
					return;
				}

			}
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();

		if(mPlayer != null){ // 다른곳으로 이동하면 멈추게 된다.
			mPlayer.release();
			// Nulling the player stops the mProgressHandler and onEverySecond loops.
			mPlayer = null;
		}
	}


	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	int previousStatus = 0;

	/**
	 * Returns false if setDataSource throws or prepare fails. On success it shows the path and
	 * sets the seek bar maximum to the duration in milliseconds. On a player that has been used
	 * before, callers must call reset() first.
	 */
	boolean LoadMedia(int idx){ // 오디오 플레이어가 준비되지 않으면 Load해주는 메서드
		boolean bResult = true;
		try{
			mPlayer.setDataSource(mList.get(idx));
		}catch (IllegalArgumentException e){
			return false;
		}catch(IllegalStateException e){
			return false;
		}catch (IOException e){
			return false;
		}
		
		if(Prepare() == false){
			bResult = false;
		}else{
			mFileName.setText("File : " +mList.get(idx));
			mProgress.setMax(mPlayer.getDuration());
		}
		return bResult;
	}

	View.OnClickListener mClickPlay = new View.OnClickListener(){ 
		//플레이어 재생시 재생버튼 클릭버튼 실행시. onCliek(View v)
		public void onClick(View v){
			// Toggles playback: a stopped or paused player starts, and a playing one pauses, with
			// only the matching button left visible.
			if(mPlayer.isPlaying() == false){

				mPlayBtn.setVisibility(View.INVISIBLE);
				mPlayBtn.setImageResource(R.drawable.player_play_button_selector);
				mPlayer.start();
				audioDuration = mPlayer.getDuration();
				// After one second, mPlayerHandler starts the onEverySecond loop that updates the
				// current-time label.
				mPlayerHandler.sendEmptyMessageDelayed(0, 1000);
				audioDurationTime.setText(getAudioDuration(audioDuration));
				mPauseBtn.setVisibility(View.VISIBLE);

			}else{
				
				mPauseBtn.setVisibility(View.INVISIBLE);
				mPauseBtn.setImageResource(R.drawable.player_pause_button_selector);
				mPlayer.pause();
				mPlayBtn.setVisibility(View.VISIBLE);
			}

		}
	};
	
	Handler mPlayerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(mPlayer != null){
				if(mPlayer.isPlaying() == true){
					audioCurrentTime.postDelayed(onEverySecond,1000);
				}
				audioCurrentTime.postDelayed(onEverySecond,1000);
			}
		}
	};

	View.OnClickListener mClickPrevNext = new View.OnClickListener(){
		public void onClick(View v){
			// Read before reset() stops playback, so the new track starts only if the old one was
			// playing.
			boolean isPlaying = mPlayer.isPlaying();

			if(v.getId() == R.id.audioRewindButton){ // 이전음악 onClickEvent
				// Wraps around at both ends; with 3 files, rewind from 0 goes to 2 and forward
				// from 2 goes to 0.
				mIdx = (mIdx == 0 ? mList.size() - 1: mIdx - 1);
			}else{
				mIdx = ( mIdx == mList.size() - 1 ? 0 : mIdx + 1);
			}
			audioCurrentTime.setText("00:00");

			mPlayer.reset(); // 현재 재생중인 음악 종료
			
			LoadMedia(mIdx);

			// Math.random() is below 1, so multiplying by 21 and truncating gives 0 to 20; for
			// example, 0.5 gives 10.5 and so index 10.
			int ranNum = (int)((Math.random())*((21-1)+1)) + 0;
			findViewById(R.id.list).setBackgroundResource(mImageIds[ranNum]);
			
			if(isPlaying){
				mPlayer.start();
			}
		}
	};

	MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener(){
		public void onCompletion (MediaPlayer mp) {

			// Auto-advance wraps to the first file after the last and always starts playing the
			// next track.
			mIdx = (mIdx == mList.size() - 1? 0 : mIdx + 1);
			mPlayer.reset();
			LoadMedia(mIdx);
			mPlayer.start();
			audioCurrentTime.setText("00:00"); // 다음음악으로 넘어갔을때, 0초로 시간 초기화하기 위해서

			int ranNum = (int)((Math.random())*((21-1)+1)) + 0;
			findViewById(R.id.list).setBackgroundResource(mImageIds[ranNum]);
		}
	};

	MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener(){
		public boolean onError(MediaPlayer mp, int what, int extra){
			String err = "OnError occured. what = " + what +" ,extra = " +  extra;
			Toast.makeText(AudioPlayerInSDCardActivity.this,err,Toast.LENGTH_LONG).show();
			// Returning false makes MediaPlayer call the completion listener next, which moves on
			// to the following track.
			return false;
		}
	};

	MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener(){
		public void onSeekComplete(MediaPlayer mp){
		}
	};

	boolean Prepare(){
		boolean bResult;
		bResult = true;
		try{
			// prepare() blocks until the file is ready, so duration and start are valid right
			// after a true result.
			mPlayer.prepare();
		}catch( IllegalStateException e){
			bResult = false;
		} catch(IOException e){
			bResult = false;
		}
		return bResult;
	}

	SeekBar mProgress;
	boolean wasPlaying;

	Handler mProgressHandler 
	= new Handler(){
		@Override

		public void handleMessage(Message msg){

			if(mPlayer != null){

				// The seek bar moves only while playing, but the loop reschedules even when
				// paused.
				if(mPlayer.isPlaying() == true){
					mProgress.setProgress(mPlayer.getCurrentPosition());
				}
				mProgressHandler.sendEmptyMessageDelayed(0, 200);
			}
		}

	};


	//Seek바를 움직여도 이벤트는 발생함
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
		//중단
		public void onStopTrackingTouch(SeekBar seekBar){
			if(wasPlaying){
				mPlayer.start();
			}
		}


		//시작
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The player pauses while the thumb is dragged. wasPlaying carries that state to
			// onStopTrackingTouch so playback resumes only if it was on.
			wasPlaying = mPlayer.isPlaying();
			if(wasPlaying){
				mPlayer.pause();
			}
		}

		//변경
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only drags by the user seek; the setProgress calls from the handler loops also land
			// here and must not move playback.
			if(fromUser){
				mPlayer.seekTo(progress);	
			}
		}
	};

	private Runnable onEverySecond = new Runnable() {

		public void run(){

			// Exceptions are printed, and the loop still reschedules below while mPlayer is
			// non-null.
			try{
				if(mPlayer != null){
					if(audioCurrentTime != null){
						if(mPlayer.isPlaying()){
							audioCurrentTime.setText(getAudioDuration(mPlayer.getCurrentPosition()));
						}else if(mPlayer.getCurrentPosition() == 0){
							audioCurrentTime.setText("00:00");
						}
					}

					// In milliseconds, like the maximum set in LoadMedia.
					mProgress.setProgress(mPlayer.getCurrentPosition());
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			if(mPlayer != null){
				audioCurrentTime.postDelayed(onEverySecond, 1000);
			}
		}
	};

	/**
	 * Converts milliseconds to "mm:ss": 125000 becomes 125 seconds, which is 2 minutes and 5
	 * seconds, so "02:05". Minutes are not capped, so 100 minutes shows as "100".
	 */
	private String getAudioDuration(long duration) {
		//Function to Convert milliseconds time to Timer Format 
		//minutes + sec
		int durationInSeconds = (int)duration/1000;
		int minutes = (durationInSeconds/60);
		int sec_int = (durationInSeconds - (minutes*60));
		String durationTime = (minutes>=10? minutes:"0"+minutes) +":" + (sec_int>=10? sec_int:"0"+sec_int); 
		return durationTime;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
