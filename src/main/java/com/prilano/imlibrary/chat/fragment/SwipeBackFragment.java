/*
 * Serves as a base for fragments that wrap their view in a SwipeBackLayout and report a completed
 * swipe through the abstract onSwipeBack. onCreate builds the layout, so attachSwipeBack can only
 * be called after it, and the wrapped view gets the theme's window background if it has none.
 * Hidden state is saved and reapplied on re-creation, and useNoAnim replaces fragment transitions
 * with the no_anim animation.
 */
package com.prilano.imlibrary.chat.fragment;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.view.swipeback.SwipeBackLayout;

public abstract class SwipeBackFragment extends Fragment {
	private SwipeBackLayout swipeBackLayout;
	/**
	 * When true, onCreateAnimation returns the preloaded no_anim animation for every transition.
	 */
	public boolean useNoAnim = false;
	private Animation noAnim;

	public abstract void onSwipeBack();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		View view = getView ();
		setBackground (view);

		if (view != null) {
			// The view is made clickable so that its touches are consumed and do not fall through
			// to what lies underneath.
			view.setClickable (true);
		}
	}

	/**
	 * A view that already has a background is kept as it is. For a SwipeBackLayout, only its first
	 * child gets the theme background, and only when that child has none.
	 */
	private void setBackground(View view) {
		if (view == null)
			return;
		if (view instanceof SwipeBackLayout || view.getBackground () != null) {
			if (view instanceof SwipeBackLayout) {
				view = ((SwipeBackLayout) view).getChildAt (0);
				if (view != null) {
					if (view.getBackground () == null) {
						view.setBackgroundResource (getWindowBackgroundRes ());
					}
				}
			}
			return;
		}
		view.setBackgroundResource (getWindowBackgroundRes ());
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		if (savedInstanceState != null) {
			// The hidden flag written by onSaveInstanceState is reapplied in a transaction, so a
			// restored fragment returns to the same visibility.
			boolean isSupportHidden = savedInstanceState.getBoolean ("SWIPEBACKFRAGMENT_STATE_SAVE_IS_HIDDEN");

			FragmentTransaction ft = getFragmentManager ().beginTransaction ();
			if (isSupportHidden) {
				ft.hide (this);
			} else {
				ft.show (this);
			}
			ft.commit ();
		}
		noAnim = AnimationUtils.loadAnimation (getActivity (), R.anim.no_anim);
		initSwipeBackLayout ();
	}

	private void initSwipeBackLayout() {
		swipeBackLayout = new SwipeBackLayout (getActivity ());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		swipeBackLayout.setLayoutParams (lp);
		swipeBackLayout.setBackgroundColor (Color.TRANSPARENT);
	}

	/**
	 * The layout is created in onCreate, so this must be called later, from onCreateView. The
	 * caller must return the wrapper instead of the original view.
	 */
	protected View attachSwipeBack(View view) {
		swipeBackLayout.attachToFragment (this, view);
		swipeBackLayout.setISwipeBackListener (new SwipeBackLayout.SwipeBackListener () {
			@Override
			public void onSwipeBack() {
				SwipeBackFragment.this.onSwipeBack ();
			}
		});
		return swipeBackLayout;
	}

	/**
	 * Reads windowBackground from the activity theme and returns 0 when the attribute is not set.
	 */
	protected int getWindowBackgroundRes() {
		int res = 0;
		TypedArray a = getActivity ().getTheme ().obtainStyledAttributes (new int[] { android.R.attr.windowBackground });
		res = a.getResourceId (0, 0);
		a.recycle ();
		return res;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		if (useNoAnim) {
			return noAnim;
		}
		return super.onCreateAnimation (transit, enter, nextAnim);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged (hidden);
		if(hidden){
			if(swipeBackLayout != null){
				// The swipe layout is reset whenever the fragment is hidden.
				swipeBackLayout.reset ();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState (outState);
		outState.putBoolean ("SWIPEBACKFRAGMENT_STATE_SAVE_IS_HIDDEN", isHidden ());
	}
}
