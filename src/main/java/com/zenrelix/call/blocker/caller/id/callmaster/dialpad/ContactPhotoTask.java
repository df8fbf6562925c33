/*
 * Background task that finds a contact's photo for a phone number and shows it as a rounded
 * drawable. One constructor targets a single ImageView held weakly; the others target a list row
 * holder together with the position the row had when the task started. doInBackground looks up the
 * contact id, loads the bitmap synchronously and rounds it; onPostExecute applies it only if the
 * target still fits.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.block.CallHistoryAdapter.CallItemHolder;

import app.callrecorder.CommonUtils;
import app.callrecorder.ContactLookup;

import java.lang.ref.WeakReference;

public class ContactPhotoTask extends AsyncTask<String, Void, RoundedBitmapDrawable> {

    /**
     * Weak, so the task does not keep an activity alive; the application instance is used when it
     * is gone.
     */
    public final WeakReference<Context> contextRef;
    public WeakReference<ImageView> imageRef;
    public CallItemHolder blockItem;
    /**
     * Row position at start, compared against the holder's current position before the photo is
     * applied.
     */
    public int position;
    public CallHistoryAdapter.CallHistoryViewHolder dialpadItem;

    public ContactPhotoTask(Context context, ImageView imageView) {
        contextRef = new WeakReference<>(context);
        imageRef = new WeakReference<>(imageView);
    }

    public ContactPhotoTask(Context context, CallItemHolder item, int pos) {
        contextRef = new WeakReference<>(context);
        blockItem = item;
        position = pos;
    }

    public ContactPhotoTask(Context context, CallHistoryAdapter.CallHistoryViewHolder item, int pos) {
        contextRef = new WeakReference<>(context);
        dialpadItem = item;
        position = pos;
    }

    @Override
    public RoundedBitmapDrawable doInBackground(String... strings) {
        String number = strings[0];
        RoundedBitmapDrawable roundedDrawable = null;
        // Empty or null numbers, unknown contacts and failed image loads all yield null, which
        // leaves the view as it is.
        if (!TextUtils.isEmpty(number)) {
            Context context = contextRef.get();
            if (context == null) {
                context = CallMasterApp.getInstance();
            }
            if (context != null) {
                String contactId = ContactLookup.lookupContactId(context, number);
                if (!TextUtils.isEmpty(contactId)) {
                    // The contact id is passed to the image loader as the image key, and the load
                    // blocks, which this background method allows.
                    Bitmap contactPhoto = ImageLoader.getInstance().loadImageSync(contactId,
                            CommonUtils.getDefaultOptions());
                    if (contactPhoto != null) {
                        Resources res = context.getResources();
                        roundedDrawable = RoundedBitmapDrawableFactory.create(res, contactPhoto);
                        // A large fixed radius so typical avatar sizes are drawn fully rounded
                        // rather than with small corners.
                        roundedDrawable.setCornerRadius(500.0F);
                    }
                }
            }
        }

        return roundedDrawable;
    }

    @Override
    public void onPostExecute(RoundedBitmapDrawable drawable) {
        // Holder branch, taken when no ImageView was given or it was collected. Rows are recycled,
        // so a task started for position 3 whose holder now shows position 12 leaves the row
        // untouched. If neither holder is set, viewPosition stays -1 and never matches.
        if (imageRef == null || imageRef.get() == null) {
            // Only update the row if it still shows the item this task was started for.
            int viewPosition = -1;
            ImageView image = null;
            View placeholder = null;
            if (dialpadItem != null){
                viewPosition = dialpadItem.position;
                image = dialpadItem.avatarImage;
                placeholder = dialpadItem.lettersBack;
            } else if (blockItem != null) {
                viewPosition = blockItem.position;
                image = blockItem.avatarImage;
                placeholder = blockItem.lettersBack;
            }
            if (viewPosition == position && drawable != null && image != null && placeholder != null) {
                image.setImageDrawable(drawable);
                // The letters placeholder is hidden only once a photo is actually set.
                placeholder.setVisibility(View.GONE);
            }
        } else {
            if (drawable != null) {
                imageRef.get().setImageDrawable(drawable);
            }
        }


    }

}
