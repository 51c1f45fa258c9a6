/*
 * Inflates the third tab's layout, sets its title, and turns its three rows into buttons that each
 * open one screen: the post list, the chat list or the friend-request list. The fragment itself is
 * the click listener, so a single onClick tells the rows apart by view id.
 */
package com.fendato.magicwand_X.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.MagicWandPostAddRequest;
import com.fendato.magicwand_X.activity.post.MagicWandPostChatList;
import com.fendato.magicwand_X.activity.post.MagicWandTouchPost;

/**
 * The home screen's third tab: the community of bars, the messages, and the friend requests.
 */
public class MagicWandTouchFragment extends Fragment implements View.OnClickListener {

	/**
	 * Takes no arguments and sets no Bundle, so it is the same as calling the constructor.
	 */
	public static MagicWandTouchFragment newInstance() {
		return new MagicWandTouchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_ attributes on the XML root are not applied
		// against the container.
		View view = inflater.inflate(R.layout.magicwand_touch_fragment, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.radiobutton_touch);
		view.findViewById(R.id.rl_touch_post).setOnClickListener(this);
		view.findViewById(R.id.rl_touch_chat).setOnClickListener(this);
		view.findViewById(R.id.rl_touch_request).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_touch_post:
			ActivityTools.startActivity(getActivity(), MagicWandTouchPost.class);
			break;
		case R.id.rl_touch_chat:
			ActivityTools.startActivity(getActivity(), MagicWandPostChatList.class);
			break;
		case R.id.rl_touch_request:
			ActivityTools.startActivity(getActivity(), MagicWandPostAddRequest.class);
			break;
		}
	}
}
