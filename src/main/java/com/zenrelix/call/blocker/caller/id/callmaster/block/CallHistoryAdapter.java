/*
 * Binds a call-log cursor to a list whose rows are either date headers or call entries, and shows
 * which calls the user has selected. Column 7 of each row picks the kind of row. newView inflates
 * the matching layout and keeps its views in a CallItemHolder set as the view tag, which bindView
 * then fills from the cursor. Selection lives in the shared entry list of BlockedContactRegistry,
 * keyed by number plus date: selectEntry toggles membership, removeSelection drops a match, and
 * applySelectionState restyles a row from the list. A new selection also posts a runnable from
 * createSelectRunnable on the handler after 100 ms.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.ContactPhotoTask;

import androidx.cursoradapter.widget.CursorAdapter;
import app.audio2.AnalyticsLogger;
import app.callblock.BlockedContactRegistry;
import app.callblock.CallBlockProcessTask;
import app.logging.Logger;
import androidx.core.content.ContextCompat;
import app.callrecorder.CallUtils;
import app.callrecorder.LocaleUtils;

public class CallHistoryAdapter extends CursorAdapter {
    /**
     * Receives the click of every call row; each row carries its CallItemHolder as tag, so the
     * listener can tell which call was tapped.
     */
    public SettingsCallHistorySelectActivity activity;
    /**
     * Created on the thread that builds the adapter and bound to that thread's Looper; selectEntry
     * posts its delayed runnables here.
     */
    public Handler handler = new Handler();
    public LayoutInflater inflater;

    /**
     * Starts with no cursor and flag 0, so CursorAdapter neither requeries nor watches for content
     * changes; rows appear only once a cursor is swapped or changed in.
     */
    public CallHistoryAdapter(Context context, SettingsCallHistorySelectActivity activity) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The holder was stored as tag by newView; because getViewTypeCount reports two types, a
        // recycled view comes from the same kind of row, so header and call holders are not mixed.
        final CallItemHolder itemHolder = (CallItemHolder) view.getTag();

        // getItemViewType moves the adapter's cursor, which is this same cursor, to this position,
        // so the reads below still see this row.
        int position = cursor.getPosition();

        int itemViewType = getItemViewType(position);
        itemHolder.position = position;

        if (itemViewType == 1) {
            // date item
            String title =  cursor.getString(8);
            itemHolder.nameText.setText(title);
        } else {


            // regular history entry
            long date = cursor.getLong(1);
            String number = cursor.getString(2);
            String name = cursor.getString(3);
            int numberType = cursor.getInt(4);
            String numberLabel = cursor.getString(5);

            final int callType = cursor.getInt(6);
            // Kept on the holder because applySelectionState and applyColors later style the row
            // by it.
            itemHolder.callType = callType;

            // The raw name, possibly null or empty, is what applySelectionState passes to
            // ContactPhotoTask, not the fallback shown below.
            itemHolder.name = name;

            String numberCS = CallUtils.sanitizeNumber(number);
            // The shown name falls back to the sanitized number, then to the unknown string; for
            // example, a null name with a number that sanitizes to empty shows unknown.
            if (TextUtils.isEmpty(name)) {
                if (TextUtils.isEmpty(numberCS)) {
                    name = context.getString(R.string.unknown);
                } else {
                    name = numberCS;
                }
            }
            itemHolder.nameText.setText(name);

            String numberType2 = "";
            // Type 0 with no label is shown as unsaved; otherwise Phone.getTypeLabel gives the
            // standard or custom label, and an empty result also falls back to unsaved.
            if (numberType == 0 && TextUtils.isEmpty(numberLabel)) {
                numberType2 = context.getString(R.string.unsaved);
            } else {
                CharSequence numberType3 = Phone.getTypeLabel(context.getResources(), numberType, numberLabel);
                if (!TextUtils.isEmpty(numberType3)) {
                    numberType2 = numberType3.toString();
                }
            }
            if (TextUtils.isEmpty(numberType2)) {
                numberType2 = context.getString(R.string.unsaved);
            }
            // Some languages leave out the word "at" before the time, others only on narrow screens
            String lang = LocaleUtils.getLanguage2();
            boolean isTablet = context.getResources().getBoolean(R.bool.sw360dp);

            // The at word is appended unless the language is tr or de, or is one of the listed
            // languages on a device where sw360dp is false. For example, es with sw360dp true
            // gives label, at, time, while es with sw360dp false gives label and time only.
            if (!(lang.equalsIgnoreCase("tr")
                    ||lang.equalsIgnoreCase("de")
                    ||(lang.equalsIgnoreCase("es") && isTablet == false)
                    ||(lang.equalsIgnoreCase("fr") && isTablet == false)
                    ||(lang.equalsIgnoreCase("it") && isTablet == false)
                    ||(lang.equalsIgnoreCase("ko") && isTablet == false)
                    ||(lang.equalsIgnoreCase("ms") && isTablet == false)
                    ||(lang.equalsIgnoreCase("nl") && isTablet == false)
                    ||(lang.equalsIgnoreCase("pt") && isTablet == false)
                    ||(lang.equalsIgnoreCase("ru") && isTablet == false))) {
                numberType2 += " " + context.getString(R.string.at);
            }

            // The separator before the time is added in every case, so the label never runs into
            // it.
            numberType2 += " ";

            // FORMAT_SHOW_TIME renders only the time of day from the millisecond timestamp, with
            // no date.
            CharSequence numberCS2 = DateUtils.formatDateTime(context,
                    date, DateUtils.FORMAT_SHOW_TIME);

            String outString = numberType2+ numberCS2;
            itemHolder.typeLabelAndDate.setText(outString);

            // hide everything
            itemHolder.callReceived.setVisibility(View.GONE);
            itemHolder.callMade.setVisibility(View.GONE);
            itemHolder.callMissed.setVisibility(View.GONE);
            itemHolder.callVoicemail.setVisibility(View.GONE);
            itemHolder.callRejected.setVisibility(View.GONE);
            itemHolder.callBlocked.setVisibility(View.GONE);

            // Recycled rows may still show another type's badge, so all six badges are hidden
            // first and at most one is shown below. A call type outside these six leaves every
            // badge hidden and keeps the circle background from the previous binding.
            switch (callType) {
                case Calls.INCOMING_TYPE:
                    showCallIcon(context, itemHolder.callReceived,
                            itemHolder.callTypeCircle, R.drawable.avatar_back_call_received);
                    break;
                case Calls.OUTGOING_TYPE:
                    showCallIcon(context, itemHolder.callMade,
                            itemHolder.callTypeCircle, R.drawable.avatar_back_call_made);
                    break;
                case Calls.MISSED_TYPE:
                    showCallIcon(context, itemHolder.callMissed,
                            itemHolder.callTypeCircle, R.drawable.avatar_back_call_missed);
                    break;
                case Calls.VOICEMAIL_TYPE:
                    showCallIcon(context, itemHolder.callVoicemail,
                            itemHolder.callTypeCircle, R.drawable.avatar_back_call_voicemail);
                    break;
                case Calls.REJECTED_TYPE:
                    showCallIcon(context, itemHolder.callRejected,
                            itemHolder.callTypeCircle, R.drawable.avatar_back_call_rejected);
                    break;
                case Calls.BLOCKED_TYPE:
                    showCallIcon(context, itemHolder.callBlocked,
                            itemHolder.callTypeCircle, R.drawable.call_blocked_circle);
                    break;
            }

            // The activity handles the click and reads this holder back from the tag.
            itemHolder.itemLayout.setOnClickListener(activity);
            itemHolder.itemLayout.setTag(itemHolder);

            // This call must come after callType and name are stored, since the selection styling
            // and the photo lookup read them from the holder.
            applySelectionState(context, itemHolder, number, date);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view;
        CallItemHolder holder = new CallItemHolder();

        final int position = cursor.getPosition();
        // This is the same view-type test as in bindView; header rows and call rows need different
        // layouts.
        int itemViewType = getItemViewType(position);

        if (itemViewType == 1) {
            // divider item
            view = inflater.inflate(R.layout.call_history_header, parent, false);
            // Headers are disabled, have no click listener and fill only nameText. Their other
            // holder fields stay null, and bindView never runs selection styling on them.
            view.setEnabled(false);
            view.setOnClickListener(null);

            holder.nameText = view.findViewById(R.id.date);


        } else {
            view = inflater.inflate(R.layout.call_history_item, parent, false);

            // Call rows look up every view that bindView, applyColors and applySelectionState
            // touch.
            holder.rootView = view;
            holder.nameText = view.findViewById(R.id.name);
            holder.typeLabelAndDate = view.findViewById(R.id.type_label_and_date);
            holder.avatarImage = view.findViewById(R.id.avatar_image);  // circle logo image
            holder.lettersBack = view.findViewById(R.id.letters_back);
            holder.itemLayout = view.findViewById(R.id.item_holder);
            holder.checkHolder = view.findViewById(R.id.check_holder);
            holder.callMade = view.findViewById(R.id.call_made);
            holder.callMadeIcon = view.findViewById(R.id.call_made_icon);
            holder.callReceived = view.findViewById(R.id.call_received);
            holder.callReceivedIcon = view.findViewById(R.id.call_received_icon);
            holder.callMissed = view.findViewById(R.id.call_missed);
            holder.callMissedIcon = view.findViewById(R.id.call_missed_icon);
            holder.callVoicemail = view.findViewById(R.id.call_voicemail);
            holder.callVoicemailIcon = view.findViewById(R.id.call_voicemail_icon);
            holder.callRejected = view.findViewById(R.id.call_rejected);
            holder.callRejectedIcon = view.findViewById(R.id.call_rejected_icon);
            holder.callBlocked = view.findViewById(R.id.call_blocked);
            holder.callBlockedIcon = view.findViewById(R.id.call_blocked_icon);
            holder.avatarLineTop = view.findViewById(R.id.avatar_line_top);
            holder.avatarLineBottom = view.findViewById(R.id.avatar_line_bottom);
            holder.selectDelimiterTop = view.findViewById(R.id.select_delimiter_top);
            holder.selectDelimiterBottom = view.findViewById(R.id.select_delimiter_bottom);
            holder.callTypeCircle = view.findViewById(R.id.call_log_type_circle);
        }

        view.setTag(holder);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Moves the shared cursor as a side effect. A nonzero column 7 marks a header (type 1);
        // any other value, or no cursor, gives a call row (type 0).
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            boolean isDate = cursor.getInt(7) != 0;
            if (isDate) {
                return 1;
            }

        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list recycles headers and call
        // rows separately.
        return 2;
    }

    /**
     * Caches one row's views plus the call type, name and position of its last binding; as an
     * inner class, each holder keeps a reference to its adapter.
     */
    public class CallItemHolder {
        public View rootView;
        public TextView nameText;
        public TextView typeLabelAndDate;
        public ImageView avatarImage;
        public RelativeLayout lettersBack;
        public LinearLayout itemLayout;
        public FrameLayout checkHolder;
        public FrameLayout callMade;
        public ImageView callMadeIcon;
        public FrameLayout callReceived;
        public ImageView callReceivedIcon;
        public FrameLayout callMissed;
        public ImageView callMissedIcon;
        public FrameLayout callVoicemail;
        public ImageView callVoicemailIcon;
        public FrameLayout callRejected;
        public ImageView callRejectedIcon;
        public FrameLayout callBlocked;
        public ImageView callBlockedIcon;
        public View avatarLineTop;
        public View avatarLineBottom;
        public View selectDelimiterTop;
        public View selectDelimiterBottom;
        public FrameLayout callTypeCircle;
        /**
         * Cursor position of the last binding, handed to ContactPhotoTask and written to the
         * failure log.
         */
        public int position;
        public int callType;
        public String name;

        /**
         * Selected rows get a highlight name colour and a white label and icon tint. Unselected
         * rows use a transparent name colour for missed and blocked calls, a separate label colour
         * for blocked calls, and a cleared tint. Only the icon of the given call type changes,
         * which is enough because bindView shows only that one.
         */
        public void applyColors(Context context, boolean selected, int callType) {
            if (selected) {
                // set selected colors on text and icon
                nameText.setTextColor(ContextCompat.getColor(context, R.color.history_selected_name));
                typeLabelAndDate.setTextColor(Color.WHITE);

                switch (callType) {
                    case Calls.INCOMING_TYPE:
                        callReceivedIcon.setColorFilter(Color.WHITE);
                        break;
                    case Calls.OUTGOING_TYPE:
                        callMadeIcon.setColorFilter(Color.WHITE);
                        break;
                    case Calls.MISSED_TYPE:
                        callMissedIcon.setColorFilter(Color.WHITE);
                        break;
                    case Calls.VOICEMAIL_TYPE:
                        callVoicemailIcon.setColorFilter(Color.WHITE);
                        break;
                    case Calls.REJECTED_TYPE:
                        callRejectedIcon.setColorFilter(Color.WHITE);
                        break;
                    case Calls.BLOCKED_TYPE:
                        callBlockedIcon.setColorFilter(Color.WHITE);
                        break;
                }

            }
            else {
                if (callType == Calls.MISSED_TYPE || callType == Calls.BLOCKED_TYPE) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.contactsNameText2Transparent));
                }
                else
                {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.contactsNameText2));
                }
                // set regular colors on text and icon
                if (callType == Calls.BLOCKED_TYPE) {
                    typeLabelAndDate.setTextColor(ContextCompat.getColor(context, R.color.call_text_blocked));
                }
                else {
                    typeLabelAndDate.setTextColor(ContextCompat.getColor(context, R.color.call_history_type_label2));
                }

                switch (callType) {
                    case Calls.INCOMING_TYPE:
                        callReceivedIcon.clearColorFilter();
                        break;
                    case Calls.OUTGOING_TYPE:
                        callMadeIcon.clearColorFilter();
                        break;
                    case Calls.MISSED_TYPE:
                        callMissedIcon.clearColorFilter();
                        break;
                    case Calls.VOICEMAIL_TYPE:
                        callVoicemailIcon.clearColorFilter();
                        break;
                    case Calls.REJECTED_TYPE:
                        callRejectedIcon.clearColorFilter();
                        break;
                    case Calls.BLOCKED_TYPE:
                        callBlockedIcon.clearColorFilter();
                        break;
                }
            }
        }
    }

    /**
     * Builds the delayed select step for an entry; selectEntry posts it on the handler.
     */
    public final Runnable createSelectRunnable(Context context, CallEntry entry) {
        return new CallBlockProcessTask(this, context, entry);
    }

    /**
     * Restyles the entry's row from the current selection list, then fades in its check holder
     * over 300 ms.
     */
    private void showEntry(Context context, CallEntry entry) {
        applySelectionState(context, entry.getHolder(),  entry.getNumber(), entry.getDate());
        YoYo.with(Techniques.FadeIn)
                .duration(300)
                .playOn(entry.getHolder().checkHolder);
    }

    /**
     * Empties the shared list and rebinds the visible rows, so every row returns to its unselected
     * look.
     */
    public void clearSelection() {
        BlockedContactRegistry.getInstance().getEntries().clear();
        notifyDataSetChanged();
    }

    /**
     * Scans the shared list in order. A match needs an equal non-null number and exactly the same
     * timestamp, so the same number at another time is a separate selection, and a null number
     * never matches.
     */
    public final boolean isSelected(String number, long date) {

        boolean isFound = false;
        int listSize = BlockedContactRegistry.getInstance().getEntries().size();
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                CallEntry entry = BlockedContactRegistry.getInstance().getEntries().get(i);
                if (entry.getNumber() != null &&
                        entry.getNumber().equals(number) &&
                        entry.getDate() == date ) {
                    isFound = true;
                    break;
                }
            }

        }

        return isFound;
    }

    // wrapper for the fade-in refresh of an entry
    public static void refreshEntry(CallHistoryAdapter adapter,
                                    Context context, CallEntry entry) {
        adapter.showEntry(context, entry);
    }

    // toggles the selection of the given entry
    public void selectEntry(Context context, CallEntry newEntry) {

        // Tapping an already selected call deselects it and stops here.
        boolean isDeselect = removeSelection(context, newEntry);
        if (isDeselect) {
            return;
        }

        // create a select run with a little delay
        try {

            // Reached only when no entry with this number and date is in the list, so after the
            // add exactly one entry matches, and the loop finds the one just added.
            BlockedContactRegistry.getInstance().getEntries().add(newEntry);
            int listSize = BlockedContactRegistry.getInstance().getEntries().size();
            if (listSize > 0) {
                for (int i = 0; i < listSize; i++) {
                    CallEntry entry = BlockedContactRegistry.getInstance().getEntries().get(i);
                    if (entry.getNumber() != null &&
                            entry.getNumber().equals(newEntry.getNumber()) &&
                            entry.getDate() == newEntry.getDate()) {
                        // found it
                        if (entry.getHolder().itemLayout != null) {
                            // The select step runs 100 ms later on the handler, and only when the
                            // row holder has its item layout.
                            Runnable runnable = createSelectRunnable(context, entry);
                            handler.postDelayed(runnable, 100);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure is logged and swallowed; an entry already added stays in the list.
            Logger.logException(e);
        }

    }

    /**
     * Shows one badge frame and sets the matching circle background behind it.
     */
    public final void showCallIcon(Context context, FrameLayout holder, FrameLayout back, int iconId) {
        holder.setVisibility(View.VISIBLE);
        back.setBackground(ContextCompat.getDrawable(context, iconId));
    }

    /**
     * Restyles a call row from the shared list. Selected rows get the blue background, check mark
     * and delimiters, with avatar lines, letters and the type circle hidden; unselected rows
     * reverse that and reload the photo. Any exception is logged along with the position, layout
     * and list size, and a failure of that logging is ignored.
     */
    public final void applySelectionState(Context context, CallItemHolder itemHolder, String number, long date) {

        try {

            if (isSelected(number, date)) {
                itemHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.call_history_blue));
                itemHolder.applyColors(context, true, itemHolder.callType);
                itemHolder.checkHolder.setVisibility(View.VISIBLE);
                itemHolder.avatarLineTop.setVisibility(View.GONE);
                itemHolder.avatarLineBottom.setVisibility(View.GONE);
                itemHolder.lettersBack.setVisibility(View.GONE);
                itemHolder.selectDelimiterTop.setVisibility(View.VISIBLE);
                itemHolder.selectDelimiterBottom.setVisibility(View.VISIBLE);
                itemHolder.callTypeCircle.setVisibility(View.GONE);
            } else {
                itemHolder.itemLayout.setBackgroundResource(R.drawable.selectable_item_bg);
                itemHolder.applyColors(context, false, itemHolder.callType);
                itemHolder.checkHolder.setVisibility(View.GONE);
                itemHolder.avatarLineTop.setVisibility(View.VISIBLE);
                itemHolder.avatarLineBottom.setVisibility(View.VISIBLE);
                itemHolder.selectDelimiterTop.setVisibility(View.GONE);
                itemHolder.selectDelimiterBottom.setVisibility(View.GONE);

                itemHolder.callTypeCircle.setVisibility(View.VISIBLE);

                itemHolder.lettersBack.setVisibility(View.GONE);
                // Clears the recycled avatar, so the previous row's photo is not shown while
                // ContactPhotoTask loads one for the stored name.
                itemHolder.avatarImage.setImageDrawable(null);

                ContactPhotoTask task = new ContactPhotoTask(context, itemHolder, itemHolder.position);
                task.execute(itemHolder.name);
            }

        } catch (Exception  e) {


            try {
                int listSize = BlockedContactRegistry.getInstance().getEntries().size();
                String logStr = "position: " + itemHolder.position + ", itemHolder: " +
                        itemHolder.itemLayout + ", listsize: " + listSize;

                AnalyticsLogger.logMessage(logStr);
            } catch (Exception e2)
            {

            }

            Logger.logException(e);
        }
    }

    /**
     * Removes the first entry with the same number and date, then restyles the row as unselected
     * through newEntry's holder. Returns true in that case, and false when nothing matches or an
     * exception is logged.
     */
    public final boolean removeSelection(Context context, CallEntry newEntry) {
        // if this is a select item, remove the selection
        try {

            int listSize = BlockedContactRegistry.getInstance().getEntries().size();
            for (int i = 0; i < listSize; i++) {
                CallEntry entry = BlockedContactRegistry.getInstance().getEntries().get(i);
                if (entry.getNumber() != null &&
                        entry.getNumber().equals(newEntry.getNumber()) &&
                        entry.getDate() == newEntry.getDate()) {
                    // found it

                    BlockedContactRegistry.getInstance().getEntries().remove(i);
                    applySelectionState(context, newEntry.getHolder(), newEntry.getNumber(),
                            newEntry.getDate());
                    // Returning right after the removal keeps the loop from reading the list with
                    // the now stale listSize.
                    return true;
                }
            }

        } catch (Exception e) {


            Logger.logException(e);
        }
        return false;
    }

}
