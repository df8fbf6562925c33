package testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * The phone's call log and contacts providers for tests: SQLite tables holding the columns the
 * app reads, so its own selections and sort orders run on them. {@link #install()} registers both.
 */
public final class FakePhone {
    private FakePhone() {}

    public static void install() {
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a call to the call log; returns its date. */
    public static long addCall(Context ctx, String number, int type, long date, String cachedName) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, 30);
        v.put(CallLog.Calls.CACHED_NAME, cachedName);
        ctx.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        return date;
    }

    /** Adds a contact with one phone number; returns its contact id. */
    public static long addContact(Context ctx, String name, String number) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("data1", number);
        Uri row = ctx.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
        return Long.parseLong(row.getLastPathSegment());
    }

    abstract static class Table extends ContentProvider {
        SQLiteDatabase db;

        abstract String schema();

        abstract String table(Uri uri);

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL(schema());
            return true;
        }

        String where(Uri uri, String selection) {
            return selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String limit = uri.getQueryParameter("limit");
            Cursor c = db.query(table(uri), projection, where(uri, selection), whereArgs(uri, args),
                    null, null, sort, limit);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        String[] whereArgs(Uri uri, String[] args) {
            return args;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = db.delete(table(uri), selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n = db.update(table(uri), values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** content://call_log/calls */
    public static class Calls extends Table {
        @Override
        String schema() {
            return "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                    + " type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, new INTEGER DEFAULT 1,"
                    + " countryiso TEXT, normalized_number TEXT, is_read INTEGER DEFAULT 0)";
        }

        @Override
        String table(Uri uri) {
            return "calls";
        }
    }

    /**
     * content://com.android.contacts: data/phones (also .../filter/q), phone_lookup/number and
     * contacts (also contacts/id/photo: data15), all over one table of phone rows (one number per
     * contact).
     */
    public static class Contacts extends Table {
        @Override
        String schema() {
            return "CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, lookup TEXT,"
                    + " display_name TEXT, data1 TEXT, data2 INTEGER DEFAULT 2, data3 TEXT, data4 TEXT,"
                    + " sort_key TEXT, in_visible_group INTEGER DEFAULT 1, photo_uri TEXT, photo_id INTEGER,"
                    + " photo_thumb_uri TEXT, starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 1,"
                    + " mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2', data15 BLOB)";
        }

        @Override
        String table(Uri uri) {
            return "phones";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("phones", null, values);
            ContentValues v = new ContentValues();
            v.put("contact_id", id);
            v.put("lookup", "lookup" + id);
            if (!values.containsKey("sort_key")) v.put("sort_key", values.getAsString("display_name"));
            db.update("phones", v, "_id = ?", new String[]{String.valueOf(id)});
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        String where(Uri uri, String selection) {
            List<String> p = uri.getPathSegments();
            String extra = null;
            if (p.size() >= 4 && p.get(2).equals("filter")) {
                extra = "(display_name LIKE ? OR data1 LIKE ?)";
            } else if (p.size() >= 2 && p.get(0).equals("contacts")) {
                extra = "contact_id = ?";
            }
            if (extra == null) return selection;
            return selection == null ? extra : "(" + selection + ") AND " + extra;
        }

        @Override
        String[] whereArgs(Uri uri, String[] args) {
            List<String> p = uri.getPathSegments();
            String[] mine;
            if (p.size() >= 4 && p.get(2).equals("filter")) {
                mine = new String[]{"%" + p.get(3) + "%", "%" + p.get(3) + "%"};
            } else if (p.size() >= 2 && p.get(0).equals("contacts")) {
                mine = new String[]{p.get(1)};
            } else {
                return args;
            }
            if (args == null) return mine;
            String[] all = new String[args.length + mine.length];
            System.arraycopy(args, 0, all, 0, args.length);
            System.arraycopy(mine, 0, all, args.length, mine.length);
            return all;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> p = uri.getPathSegments();
            if (p.size() >= 2 && p.get(0).equals("phone_lookup")) {
                // matched as the platform compares phone numbers
                String number = p.get(1);
                Cursor all = db.query("phones", null, selection, args, null, null, sort);
                android.database.MatrixCursor out = new android.database.MatrixCursor(
                        projection != null ? projection : all.getColumnNames());
                while (all.moveToNext()) {
                    if (!PhoneNumberUtils.compare(number, all.getString(all.getColumnIndexOrThrow("data1")))) continue;
                    Object[] row = new Object[out.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        int col = all.getColumnIndex(out.getColumnName(i));
                        row[i] = col < 0 ? null : all.getString(col);
                    }
                    out.addRow(row);
                }
                all.close();
                return out;
            }
            return super.query(uri, projection, selection, args, sort);
        }
    }
}
