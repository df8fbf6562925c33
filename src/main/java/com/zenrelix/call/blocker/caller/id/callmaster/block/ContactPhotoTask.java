/*
 * Resolves a phone number to an image URI off the main thread through ContactLookup, then loads
 * that image into a list row's avatar with the shared ImageLoader. The row holder and its position
 * are captured at construction, and the number arrives as the first execute argument.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;

import app.callrecorder.CommonUtils;
import app.callrecorder.ContactLookup;

import java.lang.ref.WeakReference;

public class ContactPhotoTask extends AsyncTask<String, Void, String> {

    public WeakReference<Context> contextRef;
    public ContactSearchAdapter.ContactItemHolder viewHolder;
    public int position;

    public ContactPhotoTask(Context context, ContactSearchAdapter.ContactItemHolder holder, int pos) {
        contextRef = new WeakReference<>(context);
        viewHolder = holder;
        position = pos;
    }

    @Override
    public String doInBackground(String... params) {
        String number = params[0];
        String result = null;

        if (!TextUtils.isEmpty(number)) {
            Context context = contextRef.get();
            // If the caller's context has been collected, the application instance stands in so
            // the lookup can still run.
            if (context == null) {
                context = CallMasterApp.getInstance();
            }
            if (context != null) {
                result = ContactLookup.lookupContactId(context, number);
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(String imageUri) {
        ImageView imageView = viewHolder.avatarImage;
        if (imageView != null) {
            // The holder may have been recycled for another row while the lookup ran; if its
            // position no longer matches the one captured at construction, the image is dropped
            // rather than shown on the wrong contact.
            if (    !TextUtils.isEmpty(imageUri) &&
                    viewHolder.position == position) {
                ImageLoader.getInstance().displayImage(imageUri, imageView, CommonUtils.getResizedOptions());
            }
        }
    }
}
