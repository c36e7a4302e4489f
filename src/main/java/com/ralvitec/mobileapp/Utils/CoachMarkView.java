/*
 * Shows a coach-mark image over a screen. The constructor makes the given ImageView visible and
 * copies the saved country into a shared static field. For the screen name "eventPPFF" it then
 * loads the drawable named coach_marks2 and fades it in to 90% opacity. For any other screen name
 * the view is still made visible, but its image and alpha are left as they were.
 */
package com.ralvitec.mobileapp.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

public class CoachMarkView {

	
	private ImageView imageView;
	private PreferenceStore prefStore;
	private SharedPreferences prefs;
	private Context context;
	/**
	 * When true, setCoachImage uses idAlt instead of id; the constructor sets it false, so the
	 * primary id is used.
	 */
	private boolean useAlternate;	

    int index;
    
    /**
     * Static, so each new instance overwrites it for every reader; it holds "" when no country is
     * saved, because getString returns "" for a missing key.
     */
    public static String countrySelected;
    
    public CoachMarkView(ImageView view, Context context,String screenName) {
        this.imageView = view;
        this.context = context;
        this.useAlternate = false;         
        this.imageView.setVisibility(View.VISIBLE);
        init(screenName);
    }
	
	private void init(String screenName) {
		prefStore = new PreferenceStore(context);
        prefs = prefStore.getPreferences();
    	index = 0;
    	countrySelected = prefStore.getString("CountrySelected");
        if (screenName.equals("eventPPFF")) {
            	setCoachImage(0, getDrawableId("coach_marks2"));                    	
        	fadeIn();
        }        
	}	
	
	private int getDrawableId(String drawableName) {
		String drawableString = "drawable/"+drawableName;
		// Looks the resource up by name at run time; getIdentifier returns 0 when no drawable has
		// that name.
		return context.getResources().getIdentifier(drawableString, "drawable", context.getPackageName());
	}
	
	private void setCoachImage(int idAlt, int id) {
        if (!useAlternate)
            imageView.setImageResource(id);
        else
            imageView.setImageResource(idAlt);
    }
	
	private void fadeIn() {
        imageView.setAlpha(0f);
        // Animates alpha from 0 to 0.9 over 1100 ms. The end listener pins alpha to 0.9, so the
        // view ends at that value even when the animation is cancelled, since cancellation also
        // calls onAnimationEnd.
        imageView.animate().alpha(0.9f)
            .setDuration(1100)
            .setStartDelay(0)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    imageView.setAlpha(0.9f);
                }
        });
    }
}
