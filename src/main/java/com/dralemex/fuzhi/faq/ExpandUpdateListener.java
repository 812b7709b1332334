/*
 * Drives the expand animation of a FaqCardView: each frame sets the description panel's height to
 * the animated value, which grows from 0 to the card's measured height, and turns the toggle icon
 * toward 90 degrees.
 */
package com.dralemex.fuzhi.faq;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FaqCardView card;

    ExpandUpdateListener(FaqCardView card) {
        this.card = card;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The icon angle follows the animated fraction, so halfway through the 300 ms run it sits
        // at 45 degrees.
        Integer value = (Integer) animation.getAnimatedValue();
        // set description panel height to current animation height
        ViewGroup.LayoutParams params = card.descriptionPanel.getLayoutParams();
        params.height = value;
        card.descriptionPanel.setLayoutParams(params);
        // rotate toggle icon
        card.toggleIcon.setRotation(animation.getAnimatedFraction() * 90);
    }
}
