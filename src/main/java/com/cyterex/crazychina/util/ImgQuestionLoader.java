/*
 * Hands out image questions from a list by index, with a cursor that starts at the checkpoint
 * number and moves one step per fetch. Callers check hasNextQt, then getNextQt. When that fails,
 * reasonForNoNextQt mixes the cursor state with Global.cpNum and Global.GOTO_LAST_GAME to return
 * 0, 1 or 2.
 */
package com.cyterex.crazychina.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.cyterex.crazychina.entity.ImgQuestion;

import java.util.List;

public class ImgQuestionLoader extends ContextWrapper {


	private static final String TAG = "ChallengeQuestionLoader";
	private Context context;
	private List<ImgQuestion> qtList ;
	private int nextPosition = 0;
	private boolean hasAnsweredAllQt = false;
	private QuestionLoaderReceiver receiver;
	private class QuestionLoaderReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
	
	public void close() {
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	
	
	public ImgQuestionLoader(Context base,List<ImgQuestion> questionList, int cpNum) {
		super(base);
		
		this.context = context;
		this.qtList = questionList;
		nextPosition = cpNum;
	}

	public boolean hasNextQt() {
		if (qtList != null && qtList.size() > 0
				&& nextPosition>= 0 && nextPosition < qtList.size())
			return true;
		else
			return false;
	}

	public ImgQuestion getNextQt(int cpNum) {
		ImgQuestion nextQt = null;
		if (hasNextQt()) {
			Log.i("sp", "\ufffd\ufffd\u0221\ufffd\ufffd" + nextPosition + "\ufffd\ufffd\ufffd\ufffd" );
			// The question comes from the cpNum argument, not the cursor. An out-of-range cpNum
			// falls back to the first: with 5 questions and cpNum 7 it returns item 0.
			if(cpNum >= qtList.size()) {
				nextQt = qtList.get(0);
			}else {
				nextQt = qtList.get(cpNum);
			}
			// Once the cursor reaches the list size, hasNextQt fails and later calls return null.
			nextPosition ++;
			if (nextPosition >= qtList.size())
				hasAnsweredAllQt = true;
		}

		return nextQt;
	}

	/* 重玩最后一关 */
	public ImgQuestion getLastQt() {
		// Fails on an empty list, as List.get(0) throws.
		return qtList.get(0);
	}

	public int reasonForNoNextQt() {
		UtilFunc.logI("GameMainActivity", "Global.cpNum=" + Global.cpNum + ",qtList.size()=" + qtList.size());
		// Returns 2 once all are answered or Global.cpNum reaches the list size. Otherwise it
		// returns 1 when GOTO_LAST_GAME is 1, else 0.
		if (hasAnsweredAllQt || (Global.cpNum >= qtList.size()))
			return 2;
		else {
			return Global.GOTO_LAST_GAME == 1 ? 1 : 0;
		}
	}
}
