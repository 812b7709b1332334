/*
 * Drives the collapse animation of a FaqCardView: each frame shrinks the card's description panel
 * to the animated height and turns the toggle icon from 90 back toward 0 degrees.
 */
package com.dralemex.fuzhi.faq;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FaqCardView card;

    CollapseUpdateListener(FaqCardView card) {
        this.card = card;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator is built with ValueAnimator.ofInt, so the animated value is an Integer
        // pixel height.
        Integer value = (Integer) animation.getAnimatedValue();
        // set description panel height to current animation height
        ViewGroup.LayoutParams params = card.descriptionPanel.getLayoutParams();
        params.height = value;
        card.descriptionPanel.setLayoutParams(params);
        // rotate toggle icon back
        card.toggleIcon.setRotation(90 - animation.getAnimatedFraction() * 90);
    }
}
