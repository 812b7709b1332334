/*
 * Toggles its card whenever the title panel is clicked, always through the animated path of
 * setExpanded.
 */
package com.dralemex.fuzhi.faq;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final FaqCardView card;

    TitleClickListener(FaqCardView card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        card.setExpanded(!card.isExpanded(), true);
    }
}
