// Stand-in for the rating dialog library (not served): stars; a rating at or above the threshold
// opens the store page, a lower one asks for feedback and hands it to the feedback listener.
package ratingdialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

public class RatingDialog extends Dialog {

    private final Builder builder;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(builder.icon);
        content.addView(icon, new LinearLayout.LayoutParams(4 * pad, 4 * pad));

        TextView title = new TextView(context);
        title.setId(R.id.my_title);
        title.setText(builder.title);
        title.setTextSize(18);
        content.addView(title);

        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        }
        if (builder.ratingBarBackgroundColor != 0) {
            ratingBar.setProgressBackgroundTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarBackgroundColor)));
        }
        content.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        EditText feedback = new EditText(context);
        feedback.setHint(R.string.rating_dialog_feedback);
        feedback.setVisibility(View.GONE);
        content.addView(feedback);

        LinearLayout buttons = new LinearLayout(context);
        Button negative = new Button(context);
        negative.setText(builder.noThanksText);
        negative.setOnClickListener(v -> dismiss());
        buttons.addView(negative);
        Button submit = new Button(context);
        submit.setText("Submit");
        submit.setVisibility(View.GONE);
        submit.setOnClickListener(v -> {
            String text = feedback.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                feedback.requestFocus();
                return;
            }
            if (builder.feedbackListener != null) {
                builder.feedbackListener.onFeedbackSubmitted(text);
            }
            dismiss();
        });
        buttons.addView(submit);
        content.addView(buttons);

        if (builder.textColor != 0) {
            int color = ContextCompat.getColor(context, builder.textColor);
            title.setTextColor(color);
            feedback.setTextColor(color);
        }

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (!fromUser) {
                return;
            }
            boolean thresholdCleared = rating >= builder.threshold;
            if (builder.ratingListener != null) {
                builder.ratingListener.onRatingSelected(rating, thresholdCleared);
            }
            if (thresholdCleared) {
                openPlayStore();
                dismiss();
            } else {
                feedback.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                negative.setText(builder.cancelText);
            }
        });
        setContentView(content);
    }

    private void openPlayStore() {
        if (TextUtils.isEmpty(builder.playStoreUrl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playStoreUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no store or browser to open it
        }
    }

    public static class Builder {

        public interface RatingListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface FeedbackListener {
            void onFeedbackSubmitted(String feedback);
        }

        private final Context context;
        private Drawable icon;
        private float threshold = 1;
        private String title;
        private String noThanksText;
        private String cancelText;
        private int textColor;
        private int ratingBarColor;
        private int ratingBarBackgroundColor;
        private String playStoreUrl;
        private RatingListener ratingListener;
        private FeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** Ratings at or above it count as positive. */
        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNoThanksText(String noThanksText) {
            this.noThanksText = noThanksText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /** A colour resource. */
        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** A colour resource. */
        public Builder setRatingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        /** A colour resource. */
        public Builder setRatingBarBackgroundColor(int ratingBarBackgroundColor) {
            this.ratingBarBackgroundColor = ratingBarBackgroundColor;
            return this;
        }

        public Builder setPlayStoreUrl(String playStoreUrl) {
            this.playStoreUrl = playStoreUrl;
            return this;
        }

        public Builder setOnRatingSelectedListener(RatingListener ratingListener) {
            this.ratingListener = ratingListener;
            return this;
        }

        public Builder setOnFeedbackSubmittedListener(FeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
