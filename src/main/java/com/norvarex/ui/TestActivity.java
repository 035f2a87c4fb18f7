/*
 * A ten-question placement quiz. Each question shows four picture choices. A tap records the
 * chosen letter, marks the choice right or wrong, reveals the correct choice after one second, and
 * loads the next question after two. Questions at index 4 to 9 add an audio clip that can be
 * played at most twice. State is shared through mIndex, mUserAnswer, mPlayTime, the single
 * mediaPlayer and the handler's pending callbacks. After the tenth answer, CountScore turns the
 * letters into a score, and a level of 0, 1 or 2 is saved through UserInfoMgr before a dialog
 * leads on to LevelActivity.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvarex.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;

@NBSInstrumented
public class TestActivity extends Activity implements View.OnClickListener{

	private TextView mTitleView;
	private TextView mTextViewProgress;
	private ImageView mAnswerA;
	private ImageView mAnswerB;
	private ImageView mAnswerC;
	private ImageView mAnswerD;
	private TextView  mSubjectView;
	private ImageView mBtnPlay;
	private Button mBtnStart;
	private TextView  mTipView;
	private ProgressBar mProgressbar;
	private AnimationDrawable mAnimPlay;
	
	private TestActivity mCurContext;
	/**
	 * Zero-based index of the current question, which is also the count already answered.
	 * showResult increments it before the delayed ShowQuestion runs, and 10 means the quiz is
	 * over.
	 */
	private int mIndex = 0;
	/**
	 * Holds one letter per answered question, in order. CountScore compares it position by
	 * position with mAnswer.
	 */
	private String mUserAnswer = "";
	/**
	 * Counts plays of the current clip. ShowQuestion resets it, and the completion listener
	 * re-enables the play button only while it is below 2.
	 */
	private int mPlayTime = 0;
	
	/**
	 * Holds the delayed reveal and advance callbacks. onDestroy removes them so none of them
	 * touches views after the activity is gone.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Indexed by mIndex, so ShowQuestion reads entries 0 through 9 before mIndex reaches 10.
	 */
	private String[] allTitle = 
		{
			"1. I am going to see a movie tonight.",
			"2.  My younger sister is getting married next week.",
			"3. Making a good first impression starts with your resume.  ",
			"4. Engineers are people who design and build things that we use every day. ",
			"5.听句子，选择相应图片。",
			"6.听句子，选择相应图片。",
			"7.听句子，选择相应图片。",
			"8.听句子，选择相应图片。",
			"9.听句子，选择相应图片。",
			"10.听句子，选择相应图片。"
		};
	//正确答案
	private String mAnswer = "DDCBADDACB";
	
	private MediaPlayer mediaPlayer;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mCurContext = this;
        
        init();
	}
	
	@Override
	public void onDestroy()
	{
		// Drops pending reveal and advance callbacks first, so a ShowQuestion queued two seconds
		// earlier cannot run on a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		
		super.onDestroy();
	}
	
	private void init(){
		mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("等级测试");
		
		mTextViewProgress = (TextView)findViewById(R.id.text_progress);
		
		mAnswerA = (ImageView)findViewById(R.id.answer_a);
		mAnswerB = (ImageView)findViewById(R.id.answer_b);
		mAnswerC = (ImageView)findViewById(R.id.answer_c);
		mAnswerD = (ImageView)findViewById(R.id.answer_d);	
		mSubjectView = (TextView) findViewById(R.id.label_question);
		mBtnPlay = (ImageView)findViewById(R.id.button_play);
		mTipView = (TextView) findViewById(R.id.tip);
		
		mAnswerA.setOnClickListener(this);
		mAnswerB.setOnClickListener(this);
		mAnswerC.setOnClickListener(this);
		mAnswerD.setOnClickListener(this);
		
		mBtnPlay.setOnClickListener(this);
		
		mProgressbar = (ProgressBar)findViewById(R.id.progressBar_test);
		// With setProgress(mIndex*100) in ShowQuestion, the bar fills in tenths. For example,
		// three answers show 300 of 1000.
		mProgressbar.setMax(1000);
		
		// A looping three-frame animation at 300 ms per frame. playmp3 puts it on the play button
		// while a clip plays, and it is stopped on completion or on the next question.
		mAnimPlay = new AnimationDrawable();
		
		mAnimPlay.addFrame(getResources().getDrawable(R.drawable.anmi_play1), 300);
		mAnimPlay.addFrame(getResources().getDrawable(R.drawable.anmi_play2), 300);
		mAnimPlay.addFrame(getResources().getDrawable(R.drawable.anmi_play3), 300);
		
		mAnimPlay.setOneShot(false);
		
		// mIndex is 0 here, so this loads question 1 and its pictures.
		ShowQuestion();
		
	}

	@Override
	public void onClick(View v) {
		// Each answer view appends its letter and passes its position 0 to 3, which picks the
		// matching marker view. The play button only starts audio.
		int curId = v.getId();
		if(curId == R.id.answer_a)
		{
			mUserAnswer += "A";
			showResult("A", 0);
		}
		else if(curId == R.id.answer_b)
		{
			mUserAnswer += "B";
			showResult("B", 1);
		}
		else if(curId == R.id.answer_c)
		{
			mUserAnswer += "C";
			showResult("C", 2);
		}
		else if(curId == R.id.answer_d)
		{
			mUserAnswer += "D";
			showResult("D", 3);
		}
		else if(curId == R.id.button_play)
		{
			playmp3();
		}
	}
	
	//计算分数
	public int CountScore() {
		int curScore = 0;
		
		for(int i=0; i<mUserAnswer.length(); i++)
		{
			if(mUserAnswer.substring(i, i+1).equals(mAnswer.substring(i, i+1)) )
			{
				curScore += 10;
			}
		}
		
		return curScore;
	}
	
	public void showResult(String select, int index)
	{
		// Releases the clip so audio stops as soon as an answer is tapped.
		if(mediaPlayer != null)
    	{
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
		
		// Makes the marker under the tapped choice visible. index maps 0 to 3 onto markers a to d.
		ImageView right = (ImageView)findViewById(R.id.right_a);
		if(index == 0)
		{
			right = (ImageView)findViewById(R.id.right_a);
			right.setVisibility(View.VISIBLE);
		}
		else if(index == 1)
		{
			right = (ImageView)findViewById(R.id.right_b);
			right.setVisibility(View.VISIBLE);
		}
		else if(index == 2)
		{
			right = (ImageView)findViewById(R.id.right_c);
			right.setVisibility(View.VISIBLE);
		}
		else if(index == 3)
		{
			right = (ImageView)findViewById(R.id.right_d);
			right.setVisibility(View.VISIBLE);
		}
		
		// Reads the correct letter before mIndex is incremented below, so it belongs to the
		// question just answered.
		final String strAnswer = mAnswer.substring(mIndex, mIndex+1);
		// After one second, also shows the correct choice's marker. On a wrong answer, the right
		// one appears a second after the error mark.
		mHandler.postDelayed(
				new Runnable() {  
					 @Override
					 public void run() {
					 	 ImageView view = (ImageView)findViewById(R.id.right_a);
					 	 if(strAnswer.equals("A"))
						 {
						 	ImageView myRight = (ImageView)findViewById(R.id.right_a);
						 	myRight.setVisibility(View.VISIBLE);
						 }
					 	 else if(strAnswer.equals("B"))
						 {
							ImageView myRight = (ImageView)findViewById(R.id.right_b);
						 	myRight.setVisibility(View.VISIBLE);
						 }
						 else if(strAnswer.equals("C"))
						 {
							ImageView myRight = (ImageView)findViewById(R.id.right_c);
						 	myRight.setVisibility(View.VISIBLE);
						 }
						 else if(strAnswer.equals("D"))
						 {
							ImageView myRight = (ImageView)findViewById(R.id.right_d);
						 	myRight.setVisibility(View.VISIBLE);
						 }
					 }
				}, 1000);
		
		// Resolves the correct choice's marker so its background can be set now, while it may
		// still be hidden until the one-second reveal.
		ImageView myRight = (ImageView)findViewById(R.id.right_a);
		if(strAnswer.equals("A"))
		{
			myRight = (ImageView)findViewById(R.id.right_a);
		}
		else if(strAnswer.equals("B"))
		{
			myRight = (ImageView)findViewById(R.id.right_b);
		}
		else if(strAnswer.equals("C"))
		{
			myRight = (ImageView)findViewById(R.id.right_c);
		}
		else if(strAnswer.equals("D"))
		{
			myRight = (ImageView)findViewById(R.id.right_d);
		}
		
		// A correct tap marks the tapped choice as right. A wrong tap marks it as an error and
		// gives the correct choice the right background.
		if(select.equals(strAnswer))
		{
			right.setBackgroundResource(R.drawable.example_right);
		}
		else
		{
			right.setBackgroundResource(R.drawable.example_error);
			myRight.setBackgroundResource(R.drawable.example_right);
		}
		
		// Disabling the choices during the two-second wait blocks a second tap, which would add an
		// extra letter to mUserAnswer.
		mAnswerA.setEnabled(false);
		mAnswerB.setEnabled(false);
		mAnswerC.setEnabled(false);
		mAnswerD.setEnabled(false);
		
		mIndex++;
		
		// Runs after the one-second reveal, so both markers are seen before the next question
		// hides them.
		mHandler.postDelayed(
		   new Runnable() {  
		      @Override
		      public void run() {
		    	  ShowQuestion();
		    }
		}, 2000);  
	}
	
	public void ShowQuestion()
	{
		// Clears every marker left from the previous answer, then resets the play count and
		// re-enables the choices.
		ImageView right = (ImageView)findViewById(R.id.right_a);
		right.setVisibility(View.GONE);
		right = (ImageView)findViewById(R.id.right_b);
		right.setVisibility(View.GONE);
		right = (ImageView)findViewById(R.id.right_c);
		right.setVisibility(View.GONE);
		right = (ImageView)findViewById(R.id.right_d);
		right.setVisibility(View.GONE);
		
		mPlayTime = 0;
		mAnswerA.setEnabled(true);
		mAnswerB.setEnabled(true);
		mAnswerC.setEnabled(true);
		mAnswerD.setEnabled(true);
		
		// Stops the animation in case a clip's animation was still running when the answer was
		// tapped.
		mAnimPlay.stop();
		mBtnPlay.setImageResource(R.drawable.btn_play_n);
		
		mProgressbar.setProgress(mIndex*100);
		String strProgress = String.format("当前完成: %d/10", mIndex);
		mTextViewProgress.setText(strProgress);
		
		if(mIndex == 10)
		{
			int nScore = CountScore();
			String strLevel;
			// Scores are multiples of 10. 100 saves level 2, 80 or 90 saves level 1, and 70 or
			// less saves level 0.
			if(nScore == 100)
			{
				strLevel = "高级";
				UserInfoMgr.getInstance().saveEnglishLevel(2);
			}
				
			else if(nScore > 70)
			{
				strLevel = "中级";
				UserInfoMgr.getInstance().saveEnglishLevel(1);
			}
			else
			{
				strLevel = "初级";
				UserInfoMgr.getInstance().saveEnglishLevel(0);
			}
				
			
			// The text is parsed with Html.fromHtml, so the score and level show in colored bold
			// in the dialog.
			String strText = "亲，您的测试结果为  <font color='red'><b>";
			strText += nScore;
			strText += "分</b></font>, 建议您从<font color='green'><b>";
			strText += strLevel;
			strText += "</b></font>开始学习!";
			Spanned strTip = Html.fromHtml(strText);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setTitle(null);  
	        builder.setPositiveButton("确定",  
	                new DialogInterface.OnClickListener() {  
	                    @Override  
	                    public void onClick(DialogInterface dialog, int whichButton) {  
	                    	// Finishes this activity and starts LevelActivity, using the stored
	                    	// context because this runs inside the listener.
	                    	TestActivity.this.finish();
	                    	Intent intent = new Intent(mCurContext, LevelActivity.class);
	                    	startActivity(intent);
	                    }  
	                });  
	      
	        builder.setMessage(strTip);  
	        builder.create();  
	        builder.show(); 
	        
		}
		else
		{
			// Builds drawable names from the one-based question number. For example, mIndex 2
			// gives answer3a to answer3d, which getImageByReflect resolves.
			String strName = String.format("answer%da", mIndex+1);
			mAnswerA.setImageResource(getImageByReflect(strName));
			strName = String.format("answer%db", mIndex+1);
			mAnswerB.setImageResource(getImageByReflect(strName));
			strName = String.format("answer%dc", mIndex+1);
			mAnswerC.setImageResource(getImageByReflect(strName));
			strName = String.format("answer%dd", mIndex+1);
			mAnswerD.setImageResource(getImageByReflect(strName));
			
			mSubjectView.setText(allTitle[mIndex]);
			// From question 5 onward the play area and tip are shown. Nothing hides them again,
			// because every later question has audio.
			if(mIndex>=4)
			{
				LinearLayout playLayout = (LinearLayout)findViewById(R.id.layout_play);
				playLayout.setVisibility(View.VISIBLE);
				
				TextView viewTip = (TextView)findViewById(R.id.tip);
				viewTip.setVisibility(View.VISIBLE);
				mTipView.setText("提示: 每题只能播放两次哦");
			}
			// Re-enables play for the new question, since a second play may have left it disabled.
			mBtnPlay.setEnabled(true);
			mBtnPlay.setImageResource(R.drawable.btn_play_n);
		}
		
	}
	
	/**
	 * Releases any earlier clip, starts the play animation, and loads the clip for mIndex 4 to 9.
	 */
	public void playmp3()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		mBtnPlay.setImageDrawable(mAnimPlay);
		
		mAnimPlay.start();
		
		if(mIndex == 4)
		{
			mediaPlayer = MediaPlayer.create(this,R.raw.question5);
		}
		else if(mIndex == 5)
		{
			mediaPlayer = MediaPlayer.create(this,R.raw.question6);
		}
		else if(mIndex == 6)
		{
			mediaPlayer = MediaPlayer.create(this,R.raw.question7);
		}
		else if(mIndex == 7)
		{
			mediaPlayer = MediaPlayer.create(this,R.raw.question8);
		}
		else if(mIndex == 8)
		{
			mediaPlayer = MediaPlayer.create(this,R.raw.question9);
		}
		else if(mIndex == 9)
		{
			mediaPlayer = MediaPlayer.create(this,R.raw.question10);
		}
		
		// no audio for this question (e.g. play tapped after the last answer)
		if(mediaPlayer == null)
		{
			mAnimPlay.stop();
			mBtnPlay.setImageResource(R.drawable.btn_play_n);
			return;
		}
		
		// Counts the play and disables the button during playback. The first play leaves mPlayTime
		// at 1, so completion re-enables the button. After the second play it stays disabled until
		// the next question.
		mPlayTime++;
		mBtnPlay.setEnabled(false);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	        {
	        	@Override
	        	public void onCompletion(MediaPlayer mp)
	        	{
	        		mp.release();
	        		mAnimPlay.stop();
	        		mBtnPlay.setImageResource(R.drawable.btn_play_n);
	        		if(mPlayTime<2)
	        		{
	        			mBtnPlay.setEnabled(true);
	        		}
	        	}
	        });
		
		// If start throws IllegalStateException, it is only printed.
		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Looks up a static int field by name on the app's R$drawable class. Because the field is
	 * static, the argument to getInt is ignored. Any failure, such as an unknown name, leaves the
	 * default drawable ad1.
	 */
	private int getImageByReflect(String imageName){
		int resID = R.drawable.ad1;
		try{
			
			Class drawable = Class.forName("com.norvarex.R$drawable");
			Field field = drawable.getField(imageName);
			resID = field.getInt(field);
		}catch(Exception e){}      
		
		return resID;  
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports the activity start to the NBSApplicationStateMonitor singleton after the
		// framework's own onStart.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reports the activity stop to the same monitor, pairing with the start call in onStart.
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
