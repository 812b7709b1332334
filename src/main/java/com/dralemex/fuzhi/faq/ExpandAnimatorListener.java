/*
 * Makes the card's description panel visible when the expand animation starts, so its growing
 * height can be drawn after being GONE while collapsed.
 */
package com.dralemex.fuzhi.faq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ExpandAnimatorListener extends AnimatorListenerAdapter {
    final FaqCardView card;

    ExpandAnimatorListener(FaqCardView card) {
        this.card = card;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        card.descriptionPanel.setVisibility(View.VISIBLE);
    }
}
