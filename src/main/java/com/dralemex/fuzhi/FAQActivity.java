package com.dralemex.fuzhi;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralemex.fuzhi.faq.FaqCardView;

public class FAQActivity extends AppCompatActivity implements FaqCardView.ExpandListener {

	// The id used for the card which is automatically selected when the activity starts
	private final int initialCardId = 1;
	// The id of the current selected card
	private int selectedCardId = 1;
	private FaqCardView selectedCard;
	private int cardCount = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity);

		// Activating the toolbar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.faq_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Read saved state
		if (savedInstanceState != null) {
			// Without a saved value the first card is reopened.
			selectedCardId = savedInstanceState.getInt("KEY_SELECTED_CARD_ID", initialCardId);
		}

		// Initializing the cards programmatically
		LinearLayout root = (LinearLayout) findViewById(R.id.root);
		LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
				.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 10 dp is converted to pixels, so the card margin scales with screen density.
		int margin = AppUtils.dpToPx(this, 10);
		cardParams.setMargins(margin, margin, margin, margin);

		// Card ids come from the order of these addCard calls, 1 to 7; reordering them changes
		// which card a restored id reopens.
		addCard(root, R.string.faq_question_1_title, R.string.faq_question_1_text, cardParams);
		// A single listener instance is shared by the two cards that open accessibility settings.
		AccessibilityClickListener accessibilitySettingsListener = new AccessibilityClickListener(this);
		addCard(root, R.string.faq_question_2_title, R.string.faq_question_2_text, cardParams)
				.setButton(R.string.settings_popup_button, accessibilitySettingsListener);
		addCard(root, R.string.faq_question_3_title, R.string.faq_question_3_text, cardParams)
				.setButton(R.string.settings_popup_button, accessibilitySettingsListener);
		addCard(root, R.string.faq_question_4_title, R.string.faq_question_4_text, cardParams);
		addCard(root, R.string.faq_question_5_title, R.string.faq_question_5_text, cardParams);
		addCard(root, R.string.faq_question_6_title, R.string.faq_question_6_text, cardParams);
		addCard(root, R.string.faq_question_7_title, R.string.faq_question_7_text, cardParams).setButton(R.string
				.pref_contact_title, new ContactMailClickListener(this));
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Update the current id
		if (selectedCard != null) {
			// Nothing clears selectedCard on collapse, so the last expanded card is saved even if
			// it was closed since.
			outState.putInt("KEY_SELECTED_CARD_ID", selectedCard.getId());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onExpanded(FaqCardView card) {
		// If there was already an opened card, we close it
		if (selectedCard != null && !selectedCard.equals(card) && selectedCard.isExpanded()) {
			selectedCard.setExpanded(false, true);
		}
		selectedCard = card;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Add a card to the layout - shortcut to avoid repeating the same settings again and again
	 * @param container The view in which the new card should be added
	 * @param titleId The title of the card, as a string resource id
	 * @param textId The content of the card, as a string resource id
	 * @param layoutParams The layout parameters when adding the card
	 * @return The newly created FaqCardView, in case we need to do something else
	 */
	private FaqCardView addCard(ViewGroup container, int titleId, int textId, LinearLayout.LayoutParams
			layoutParams) {
		// Incremented before use, so the first card gets 1, matching initialCardId.
		cardCount++;
		FaqCardView card = new FaqCardView(this, titleId, textId, cardCount);
		// Expand the card whose id is the selected one
		if (cardCount == selectedCardId) {
			card.setExpanded(true, false);
			// Assigned here directly, so onSaveInstanceState has a card even if the user never
			// touches one.
			selectedCard = card;
		}
		container.addView(card, layoutParams);
		return card;
	}
}
