/*
 * Finds a contact id in the phone-number table of the contacts provider, either by exact display
 * name or by phone number. Both methods request the single contact_id column and sort by display
 * name. A limit of 1 is appended to the sort clause, so only the first match comes back. They
 * return an empty string when the input is empty, nothing matches, the cursor is null or the query
 * throws.
 */
package app.callrecorder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.logging.Logger;

public class ContactLookup {
    public static String lookupContactId(Context context, String displayName) {
        String contactId = "";
        if (!TextUtils.isEmpty(displayName)) {
            try {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] projection = new String[1];
                projection[0] = "contact_id";
                String[] selectionArgs = new String[1];
                selectionArgs[0] = displayName;
                Cursor cursor = context.getContentResolver().query(uri, projection, "display_name = ?", selectionArgs, "display_name asc limit 1");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        contactId = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return contactId;
    }

    /**
     * Prefers the national form from CallUtils. The LIKE pattern with a leading % matches any
     * stored number that ends with those digits once spaces are removed, so a national form of
     * 5550100 would match a stored +1 555 0100. When no national form is found, the space-stripped
     * stored number must equal the input exactly.
     */
    public static String lookupContactIdByNumber(Context context, String number) {
        String contactId = "";
        if (!TextUtils.isEmpty(number)) {
            try {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] projection = new String[1];
                projection[0] = "contact_id";
                String nationalNumber = CallUtils.getNationalNumber(context, number);
                String[] selectionArgs = new String[1];
                String selection;
                if (!TextUtils.isEmpty(nationalNumber)) {
                    selectionArgs[0] = "%" + nationalNumber;
                    selection = "REPLACE (data1, ' ', '') LIKE ?";
                } else {
                    selectionArgs[0] = number;
                    selection = "REPLACE (data1, ' ', '') = ?";
                }
                Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                        selectionArgs, "display_name asc limit 1");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        contactId = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return contactId;
    }
}
