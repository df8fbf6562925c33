/*
 * Image-loader downloader that serves contact photos for URIs the base class hands to its
 * other-source hook.
 */
package app.callrecorder;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ContactPhotoFetcher extends BaseImageDownloader {
    public Context context;

    public ContactPhotoFetcher(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String contactId, Object extra) throws IOException {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
        return ContactsContract.Contacts.openContactPhotoInputStream(this.context.getContentResolver(), contactUri);
    }
}
