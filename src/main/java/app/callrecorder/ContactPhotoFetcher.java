package app.callrecorder;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

import imageloader.ImageDownloader;

public class ContactPhotoFetcher extends ImageDownloader {
    public Context context;

    public ContactPhotoFetcher(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public InputStream openStream(String contactId, Object extra) throws IOException {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
        return ContactsContract.Contacts.openContactPhotoInputStream(this.context.getContentResolver(), contactUri);
    }
}
