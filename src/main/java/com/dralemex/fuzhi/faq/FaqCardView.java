/*
 * A card shows a title and a description panel that folds open or shut when the title is tapped,
 * with an optional action button. The code-based constructor inflates the layout and then wires
 * the child views through onFinishInflate. The first completed layout records the panel's full
 * height and applies the initial visibility. setExpanded runs ValueAnimators between 0 and that
 * height through the listener classes. On an animated expand it notifies the hosting Context,
 * which must implement ExpandListener.
 */
package com.dralemex.fuzhi.faq;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralemex.fuzhi.R;

public class FaqCardView extends CardView {
    private int titleRes;
    private int descriptionRes;
    private int cardId;
    ImageView toggleIcon;
    private AppCompatButton button;
    LinearLayout descriptionPanel;
    private boolean hasButton;
    private boolean expanded;
    /**
     * Full height of the description panel, measured on the first layout. It is 0 until measured,
     * and it is the end value of expand animations and the start value of collapse animations.
     */
    private int collapsedHeight;

    public interface ExpandListener {
        void onExpanded(FaqCardView cardView);
    }

    public FaqCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first argument must be both an ExpandListener and a Context, since it is cast to Context
     * here and the context is later cast back to ExpandListener.
     */
    public FaqCardView(ExpandListener context,
                       int titleRes, int descriptionRes, int cardId) {
        super((Context)context);
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.cardId = cardId;
        this.hasButton = false;
        this.collapsedHeight = 0;
        this.expanded = false;
        inflateLayout((Context)context);
    }

    /**
     * Must be called after construction, because the button view is only found during inflation.
     * Setting hasButton keeps the button's height counted when the height is first measured.
     */
    public void setButton(int textId, OnClickListener listener) {
        this.hasButton = true;
        button.setText(textId);
        button.setVisibility(VISIBLE);
        button.setOnClickListener(listener);
    }

    @Override
    public int getId() {
        return cardId;
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.faq_cardview, this);
        // call manually, since the view is created in code and not inflated from XML
        onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Set collapsed height once the layout is complete
        if (collapsedHeight <= 0) {
            collapsedHeight = descriptionPanel.getHeight();
            if (!hasButton) {
                // just remove the button panel
                collapsedHeight -= button.getHeight();
            }
            // set collapsed/expanded state
            descriptionPanel.setVisibility(expanded ? VISIBLE : GONE);
            button.setVisibility(hasButton ? VISIBLE : GONE);
            if (expanded)
                toggleIcon.setRotation(90);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void animateExpand() {
        ValueAnimator animator = ValueAnimator.ofInt(0, collapsedHeight);
        animator.addUpdateListener(new ExpandUpdateListener(this));
        animator.addListener(new ExpandAnimatorListener(this));
        animator.setDuration(300);
        animator.start();
    }

    private void animateCollapse() {
        ValueAnimator animator = ValueAnimator.ofInt(collapsedHeight, 0);
        animator.addUpdateListener(new CollapseUpdateListener(this));
        animator.setDuration(300);
        animator.start();
    }

    /**
     * With async false, only the flag changes, with no animation or callback. With async true, the
     * animation starts, an expand is reported to the hosting Context, and the flag is updated at
     * once rather than when the animation ends.
     */
    public void setExpanded(boolean expanded, boolean async) {
        if (async) {
            if (expanded) {
                animateExpand();
            } else {
                animateCollapse();
            }
        }
        if (expanded && async) {
            ((ExpandListener)getContext()).onExpanded(this);
        }

        this.expanded = expanded;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView description = (TextView)findViewById(R.id.description);
        description.setText(descriptionRes);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionPanel = (LinearLayout)findViewById(R.id.descriptionPanel);
        toggleIcon = (ImageView)findViewById(R.id.toggle);
        button = (AppCompatButton)findViewById(R.id.button);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(titleRes);

        // A tap anywhere on the title panel flips the expanded state through the animated path.
        findViewById(R.id.titlePanel).setOnClickListener(
                new TitleClickListener(this));
    }
}
